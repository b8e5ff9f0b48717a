package model;

import app.action.Action;

/** Handed to the controller's emojiListener. */
public final class ScoreSource implements Action {
    public static final ScoreSource INSTANCE = new ScoreSource();

    private ScoreSource() {
    }
}
