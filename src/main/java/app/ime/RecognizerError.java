/*
 * Six kinds of recognizer error that callers can report.
 */
package app.ime;

public enum RecognizerError {
    NOT_HERE,
    NO_PACK,
    NO_MIC,
    SYSTEM,
    OFFLINE,
    BLOCKED,
}
