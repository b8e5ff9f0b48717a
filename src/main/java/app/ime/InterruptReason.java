/*
 * Names four interruption causes: CALL, OTHER_APP, SWITCHED_OFF and UNKNOWN.
 */
package app.ime;

public enum InterruptReason {
    CALL,
    OTHER_APP,
    SWITCHED_OFF,
    UNKNOWN
}
