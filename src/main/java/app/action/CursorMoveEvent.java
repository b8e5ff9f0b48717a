package app.action;

/** Translates the whole field: handed to the controller's clearListener. */
public final class CursorMoveEvent implements Action {
    public static final CursorMoveEvent INSTANCE = new CursorMoveEvent();

    private CursorMoveEvent() {
    }
}
