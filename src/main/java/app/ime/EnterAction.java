/*
 * Names three choices for the Enter key: NEWLINE, ACTION and ENTER_KEY.
 */
package app.ime;

public enum EnterAction {
    NEWLINE,
    ACTION,
    ENTER_KEY
}
