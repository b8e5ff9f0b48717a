/*
 * Enumerates the install states an item can report, with UNKNOWN as a catch-all.
 */
package app.crypto;

public enum InstallState {
    INSTALLED,
    DOWNLOADING,
    FAILED,
    NONE,
    UNAVAILABLE,
    UNKNOWN;
}
