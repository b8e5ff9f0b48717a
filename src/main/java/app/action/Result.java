/*
 * Immutable result bundle. It holds the composing text, candidate and reading lists, a generation
 * number, candidate readings, a composing cursor, a firstCoversInput flag, T9 picks and ink,
 * mostly under the same names as KeyboardState fields. Its single constructor takes a mask that
 * swaps selected arguments for defaults. equals and hashCode compare all nine fields in
 * declaration order.
 */
package app.action;

import app.bridge.HashUtils;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class Result {
    public final String composing;
    public final List candidates;
    public final List readings;
    public final int generation;
    public final List candidateReadings;
    public final int composingCursor;
    public final boolean firstCoversInput;
    public final List t9Picked;
    public final List ink;

    // Set bits in mask replace the matching arguments with their defaults (empty lists, -1, false).
    public Result(
            String composing,
            List candidates,
            List readings,
            int generation,
            List candidateReadings,
            int composingCursor,
            boolean firstCoversInput,
            List t9Picked,
            List ink,
            int mask) {
        // Readings is defaulted before the null checks, so with bit 4 set a null readings argument
        // is accepted. For example, mask 0x24 gives empty readings and a cursor of -1.
        if ((mask & 4) != 0) {
            readings = EmptyList.INSTANCE;
        }
        // Only these three lists and texts are checked. composing, candidates and generation have
        // no default bit, so callers always supply them.
        Intrinsics.checkNotNullParameter(composing, "composing");
        Intrinsics.checkNotNullParameter(candidates, "candidates");
        Intrinsics.checkNotNullParameter(readings, "readings");
        this.composing = composing;
        this.candidates = candidates;
        this.readings = readings;
        this.generation = generation;
        // Bits map as 0x10 candidateReadings, 0x20 composingCursor, 0x40 firstCoversInput, 0x80
        // t9Picked and 0x100 ink. Bits 1, 2 and 8 are never read. For example, mask 0x1F4 defaults
        // everything except composing, candidates and generation.
        this.candidateReadings = (mask & 0x10) != 0 ? EmptyList.INSTANCE : candidateReadings;
        this.composingCursor = (mask & 0x20) != 0 ? -1 : composingCursor;
        this.firstCoversInput = (mask & 0x40) != 0 ? false : firstCoversInput;
        this.t9Picked = (mask & 0x80) != 0 ? EmptyList.INSTANCE : t9Picked;
        this.ink = (mask & 0x100) != 0 ? EmptyList.INSTANCE : ink;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Result)) {
            return false;
        }
        Result rhs = (Result) obj;
        if (!Intrinsics.areEqual(composing, rhs.composing)) {
            return false;
        }
        if (!Intrinsics.areEqual(candidates, rhs.candidates)) {
            return false;
        }
        if (!Intrinsics.areEqual(readings, rhs.readings)) {
            return false;
        }
        if (generation != rhs.generation) {
            return false;
        }
        if (!Intrinsics.areEqual(candidateReadings, rhs.candidateReadings)) {
            return false;
        }
        if (composingCursor != rhs.composingCursor) {
            return false;
        }
        if (firstCoversInput != rhs.firstCoversInput) {
            return false;
        }
        if (!Intrinsics.areEqual(t9Picked, rhs.t9Picked)) {
            return false;
        }
        if (!Intrinsics.areEqual(ink, rhs.ink)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Follows the field order of equals with multiplier 31. ink ends the fold without a
        // trailing multiply.
        int result = composing.hashCode() * 31;
        result = (result + candidates.hashCode()) * 31;
        result = (result + readings.hashCode()) * 31;
        result = HashUtils.combineIntHash(generation, result, 31);
        result = (result + candidateReadings.hashCode()) * 31;
        result = HashUtils.combineIntHash(composingCursor, result, 31);
        result = (Boolean.hashCode(firstCoversInput) + result) * 31;
        result = (result + t9Picked.hashCode()) * 31;
        return ink.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Result(composing="
                + composing
                + ", candidates="
                + candidates
                + ", readings="
                + readings
                + ", generation="
                + generation
                + ", candidateReadings="
                + candidateReadings
                + ", composingCursor="
                + composingCursor
                + ", firstCoversInput="
                + firstCoversInput
                + ", t9Picked="
                + t9Picked
                + ", ink="
                + ink
                + ")";
    }
}
