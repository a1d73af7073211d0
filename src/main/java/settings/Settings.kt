package settings

/** One settings entry. */
class SettingsItem

/** A group of settings entries. */
class SettingsGroup
