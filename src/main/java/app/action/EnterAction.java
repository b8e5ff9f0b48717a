package app.action;

/**
 * Six constants for KeyboardState.enterAction, whose two-argument constructor picks DEFAULT.
 */
public enum EnterAction {
    DEFAULT,
    SEARCH,
    SEND,
    NEXT,
    DONE,
    GO,
}
