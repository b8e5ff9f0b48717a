/*
 * Carries a card index and a generation number as an action, so showing the same index in two
 * different batches gives two unequal actions.
 */
package app.action;

/**
 * 展示卡片动作：index 为卡片序号，generation 区分同一序号的不同批次。
 */
public final class ShowCard
        implements Action {
    public final int index;
    public final int generation;

    public ShowCard(int index, int generation) {
        this.index = index;
        this.generation = generation;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShowCard)) return false;
        ShowCard that = (ShowCard) o;
        if (this.index != that.index) return false;
        if (this.generation != that.generation) return false;
        return true;
    }

    @Override public int hashCode() {
        // Combines index, then generation: ShowCard(2, 5) hashes to 31 * 2 + 5 = 67.
        int result = Integer.hashCode(this.index);
        result = 31 * result + Integer.hashCode(this.generation);
        return result;
    }

    @Override public String toString() {
        return "ShowCard(index=" + this.index + ", generation=" + this.generation + ")";
    }
}
