package app.action;

/** Marker for everything the keyboard dispatches to InputController.handleAction. */
public interface Action {
}
