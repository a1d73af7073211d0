/*
 * Holds one SettingsItem and one SettingsGroup as final fields, each set once by the constructor.
 */
package app.pair;

import settings.SettingsGroup;
import settings.SettingsItem;

public final class PairHolder {
    public final SettingsItem primary;
    public final SettingsGroup secondary;

    public PairHolder(SettingsItem first, SettingsGroup second) {
        primary = first;
        secondary = second;
    }
}
