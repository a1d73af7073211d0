/*
 * A process-wide flag that is not persisted, so it is false again on every app start.
 */
package config;

/**
 * Set when the app may not connect from where it runs: a connect tap then exits the app.
 */
public final class PrefsState {
    public static boolean restricted = false;
}
