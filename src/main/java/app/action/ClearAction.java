/*
 * Stateless singleton action; the private constructor stops other classes creating more instances.
 */
package app.action;

/** Backspace. */
public final class ClearAction implements Action {
    public static final ClearAction INSTANCE = new ClearAction();

    private ClearAction() {
    }
}
