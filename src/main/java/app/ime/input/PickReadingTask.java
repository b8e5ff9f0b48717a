package app.ime.input;

import java.util.List;
import kotlin.Pair;
import kotlin.Unit;

/**
 * Picks a T9 reading on the worker: the readings shown for [generation] (kept in candidateMeta
 * with the segments fixed then) gain the one at [index] as the next fixed segment, and the
 * candidates are filtered by it. A generation no longer kept (the input changed) picks nothing.
 */
public final class PickReadingTask implements C.a_2 {
    public final ZhInputMethod session;
    public final int index;
    public final int generation;

    public PickReadingTask(ZhInputMethod zhInputMethod, int index, int generation) {
        this.session = zhInputMethod;
        this.index = index;
        this.generation = generation;
    }

    @Override
    public final Object get() {
        ZhInputMethod zhInputMethod = this.session;
        Pair meta = (Pair) zhInputMethod.candidateMeta.get(Integer.valueOf(this.generation));
        if (meta != null) {
            List segments = (List) meta.getFirst();
            List readings = (List) meta.getSecond();
            if (this.index >= 0 && this.index < readings.size()) {
                String reading = (String) readings.get(this.index);
                zhInputMethod.learnedLine.clear();
                zhInputMethod.learnedLine.addAll(segments);
                zhInputMethod.learnedLine.add(reading);
                zhInputMethod.updateCandidates();
            }
        }
        return Unit.INSTANCE;
    }
}
