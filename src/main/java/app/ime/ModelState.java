/*
 * Four states a model can be in: checking, broken, killed or unsupported.
 */
package app.ime;

public enum ModelState {
    CHECKING,
    BROKEN,
    KILLED,
    UNSUPPORTED,
}
