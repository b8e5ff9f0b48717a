/*
 * Holds one emoji category as plain data: an id, a display name, the tab it belongs to and its
 * emoji strings in an ArrayList. equals and hashCode cover all four fields and compare the list
 * element by element, in order.
 */
package app.action;

/**
 * 表情分类：id、名称、标签页与表情列表。
 */
public final class EmojiCategory {
    public final String id;
    public final String name;
    public final String tab;
    public final java.util.ArrayList<String> emojis;

    public EmojiCategory(String id, String name, String tab, java.util.ArrayList<String> emojis) {
        this.id = id;
        this.name = name;
        this.tab = tab;
        this.emojis = emojis;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmojiCategory)) return false;
        EmojiCategory that = (EmojiCategory) o;
        // Calls equals on this object's fields directly, so a null id, name, tab or list here
        // throws NullPointerException instead of returning false; hashCode fails the same way.
        if (!this.id.equals(that.id)) return false;
        if (!this.name.equals(that.name)) return false;
        if (!this.tab.equals(that.tab)) return false;
        if (!this.emojis.equals(that.emojis)) return false;
        return true;
    }

    @Override public int hashCode() {
        int result = this.id.hashCode();
        result = 31 * result + this.name.hashCode();
        result = 31 * result + this.tab.hashCode();
        result = 31 * result + this.emojis.hashCode();
        return result;
    }

    @Override public String toString() {
        return "EmojiCategory(id=" + this.id + ", name=" + this.name + ", tab=" + this.tab + ", emojis=" + this.emojis + ")";
    }
}
