/*
 * Names three service states: BROKEN, KILLED and UNSUPPORTED.
 */
package app.ime;

public enum ServiceState {
    BROKEN,
    KILLED,
    UNSUPPORTED
}
