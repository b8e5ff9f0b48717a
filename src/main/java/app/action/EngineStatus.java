/*
 * Immutable snapshot of a load state, an optional load time in milliseconds and two optional error
 * texts. The no-argument constructor starts at LOADING with the other three fields null. copy
 * builds a changed snapshot and takes from the old one each field whose mask bit is set. equals
 * and hashCode cover all four fields, with null equal to null and hashed as 0.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

public final class EngineStatus {
    public final LoadState state;
    public final Long loadMs;
    public final String error;
    public final String lastThreadError;
    public EngineStatus() {
        this(LoadState.LOADING, null, null, null);
    }

    public EngineStatus(LoadState state, Long loadMs, String error, String lastThreadError) {
        this.state = state;
        this.loadMs = loadMs;
        this.error = error;
        this.lastThreadError = lastThreadError;
    }

    // Each set bit in mask keeps the corresponding value of other instead of the argument.
    public static EngineStatus copy(EngineStatus other, LoadState state, Long loadMs, String error,
            String lastThreadError, int mask) {
        // Bits 1, 2, 4 and 8 map to state, loadMs, error and lastThreadError. For example, copy(s,
        // x, 120L, "e", null, 1) keeps s.state and gives loadMs 120, error "e" and lastThreadError
        // null.
        if ((mask & 1) != 0) {
            state = other.state;
        }
        Long newLoadMs = (mask & 2) != 0 ? other.loadMs : loadMs;
        String newError = (mask & 4) != 0 ? other.error : error;
        String newLastThreadError = (mask & 8) != 0 ? other.lastThreadError : lastThreadError;
        // This runs after the mask choice. A null state argument is therefore accepted when bit 1
        // is set, but a null resolved state throws.
        Intrinsics.checkNotNullParameter(state, "state");
        return new EngineStatus(state, newLoadMs, newError, newLastThreadError);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EngineStatus)) {
            return false;
        }
        EngineStatus rhs = (EngineStatus) obj;
        if (state != rhs.state) {
            return false;
        }
        if (!Intrinsics.areEqual(loadMs, rhs.loadMs)) {
            return false;
        }
        if (!Intrinsics.areEqual(error, rhs.error)) {
            return false;
        }
        if (!Intrinsics.areEqual(lastThreadError, rhs.lastThreadError)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // state is an enum, so its identity hash can differ between runs, though it stays
        // consistent within one run. The fold follows the field order of equals, and the last
        // field is added without a trailing multiply.
        int result = state.hashCode() * 31;
        Long loadMsValue = loadMs;
        result = (result + (loadMsValue == null ? 0 : loadMsValue.hashCode())) * 31;
        String errorValue = error;
        result = (result + (errorValue == null ? 0 : errorValue.hashCode())) * 31;
        String threadError = lastThreadError;
        return result + (threadError != null ? threadError.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "EngineStatus(state=" + state + ", loadMs=" + loadMs + ", error=" + error + ", lastThreadError=" + lastThreadError + ")";
    }
}
