/*
 * Pairs a title with a list of items; both references are stored as passed.
 */
package app.client;

import java.util.ArrayList;

public final class TitledList {
    public final String title;
    public final ArrayList items;

    public TitledList(String title, ArrayList items) {
        this.title = title;
        this.items = items;
    }
}
