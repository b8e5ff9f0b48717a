/*
 * Stateless singleton action; the private constructor leaves INSTANCE as its only instance.
 */
package app.action;

/** Space. */
public final class ActionObject implements Action {
    public static final ActionObject INSTANCE = new ActionObject();

    private ActionObject() {
    }
}
