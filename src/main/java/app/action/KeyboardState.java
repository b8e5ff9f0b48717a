/*
 * Immutable snapshot of the whole keyboard. It holds the language, T9 flag, slot, shift lock,
 * composing text and cursor, candidate and reading lists, a generation number, panels, popup,
 * hint, word card, translation, enter settings, a height percent and ink. The two-argument
 * constructor builds a starting snapshot with fixed defaults. copy derives a new snapshot from an
 * old one, and for each field the mask decides whether to keep the old value or take the argument.
 * Because every field is final, a change always produces a new instance. equals and hashCode
 * compare all 24 fields in declaration order.
 */
package app.action;

import app.bridge.HashUtils;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class KeyboardState {
    /**
     * The starting value is "zh". copy rejects a null here, but the full constructor does not
     * check.
     */
    public final String language;
    public final boolean t9;
    /**
     * The starting value is "main". copy null-checks it, and hashCode passes it to
     * combineStringHash.
     */
    public final String slot;
    /**
     * The starting value is LockState.OFF. hashCode calls shift.hashCode() directly, so it must be
     * non-null, which copy checks.
     */
    public final LockState shift;
    public final String composing;
    /**
     * The starting value is -1, paired with an empty composing text. No rule here ties it to the
     * length of composing.
     */
    public final int composingCursor;
    /**
     * Raw list, so the element type is not checked. It starts as the shared empty list, and equals
     * compares its contents.
     */
    public final List candidates;
    /**
     * Starts at 0. Nothing here increments it; copy either keeps the old value or takes the
     * argument.
     */
    public final int generation;
    public final List candidateReadings;
    public final boolean restricted;
    public final List readings;
    public final List t9Picked;
    /**
     * Starts false and is compared and hashed like any other field.
     */
    public final boolean expanded;
    public final List panels;
    /**
     * popup, hint, card and translation start null. copy does not check them, and equals and
     * hashCode handle null, so any of them may be absent.
     */
    public final PopupState popup;
    public final Hint hint;
    public final WordCard card;
    public final SentenceTranslation translation;
    /**
     * Starts at DEFAULT and is null-checked by copy. hashCode uses its enum identity hash.
     */
    public final EnterAction enterAction;
    /**
     * Starts null. It is the only String field that neither constructor nor copy checks, and
     * hashCode treats null as 0.
     */
    public final String enterLabel;
    public final String field;
    /**
     * Starts as "newline". It is a free-form String, not tied to the enterAction enum.
     */
    public final String enterMode;
    /**
     * Set from the argument, or to 85 when bit 0x400000 is passed to the two-argument constructor.
     */
    public final int heightPercent;
    public final List ink;
    public KeyboardState(String language, boolean t9, String slot, LockState shift,
            String composing, int composingCursor, List candidates, int generation,
            List candidateReadings, boolean restricted, List readings,
            List t9Picked, boolean expanded, List panels,
            PopupState popup, Hint hint, WordCard card, SentenceTranslation translation,
            EnterAction enterAction, String enterLabel, String field, String enterMode,
            int heightPercent, List ink) {
        this.language = language;
        this.t9 = t9;
        this.slot = slot;
        this.shift = shift;
        this.composing = composing;
        this.composingCursor = composingCursor;
        this.candidates = candidates;
        this.generation = generation;
        this.candidateReadings = candidateReadings;
        this.restricted = restricted;
        this.readings = readings;
        this.t9Picked = t9Picked;
        this.expanded = expanded;
        this.panels = panels;
        this.popup = popup;
        this.hint = hint;
        this.card = card;
        this.translation = translation;
        this.enterAction = enterAction;
        this.enterLabel = enterLabel;
        this.field = field;
        this.enterMode = enterMode;
        this.heightPercent = heightPercent;
        this.ink = ink;
    }

    // Bit 0x400000 of mask makes heightPercent default to 85.
    public KeyboardState(int heightPercent, int mask) {
        // Only heightPercent and bit 0x400000 are read; every other field gets a fixed default.
        // For example, (70, 0) gives height 70 and (0, 0x400000) gives 85. 0x400000 equals
        // 4194304, the same bit copy uses for heightPercent.
        this("zh", false, "main", LockState.OFF, "", -1, EmptyList.INSTANCE, 0, EmptyList.INSTANCE,
                false, EmptyList.INSTANCE, EmptyList.INSTANCE, false, EmptyList.INSTANCE, null, null,
                null, null, EnterAction.DEFAULT, null, "", "newline",
                (mask & 0x400000) != 0 ? 85 : heightPercent, EmptyList.INSTANCE);
    }

    // Each set bit in mask keeps the corresponding value of other instead of the argument.
    public static KeyboardState copy(
            KeyboardState other,
            String newLanguage,
            boolean newT9,
            String newSlot,
            LockState newShift,
            String newComposing,
            int newComposingCursor,
            List newCandidates,
            int newGeneration,
            List newCandidateReadings,
            boolean newRestricted,
            List newReadings,
            List newT9Picked,
            boolean newExpanded,
            List newPanels,
            PopupState newPopup,
            Hint newHint,
            WordCard newCard,
            SentenceTranslation newTranslation,
            EnterAction newEnterAction,
            String newEnterLabel,
            String newField,
            String newEnterMode,
            int newHeightPercent,
            List newInk,
            int mask) {
        // Bits follow the declaration order, from 1 for language through 8388608 for ink. For
        // example, mask 16 | 32 = 48 keeps other's composing and composingCursor and takes every
        // other field from the arguments. Mask 0xFFFFFF sets all 24 bits and returns a snapshot
        // equal to other.
        String language = (mask & 1) != 0 ? other.language : newLanguage;
        boolean t9 = (mask & 2) != 0 ? other.t9 : newT9;
        String slot = (mask & 4) != 0 ? other.slot : newSlot;
        LockState shift = (mask & 8) != 0 ? other.shift : newShift;
        String composing = (mask & 16) != 0 ? other.composing : newComposing;
        int composingCursor = (mask & 32) != 0 ? other.composingCursor : newComposingCursor;
        List candidates = (mask & 64) != 0 ? other.candidates : newCandidates;
        int generation = (mask & 128) != 0 ? other.generation : newGeneration;
        List candidateReadings = (mask & 256) != 0 ? other.candidateReadings : newCandidateReadings;
        boolean restricted = (mask & 512) != 0 ? other.restricted : newRestricted;
        List readings = (mask & 1024) != 0 ? other.readings : newReadings;
        List t9Picked = (mask & 2048) != 0 ? other.t9Picked : newT9Picked;
        boolean expanded = (mask & 4096) != 0 ? other.expanded : newExpanded;
        List panels = (mask & 8192) != 0 ? other.panels : newPanels;
        PopupState popup = (mask & 16384) != 0 ? other.popup : newPopup;
        Hint hint = (mask & 32768) != 0 ? other.hint : newHint;
        WordCard card = (mask & 65536) != 0 ? other.card : newCard;
        SentenceTranslation translation = (mask & 131072) != 0 ? other.translation : newTranslation;
        EnterAction enterAction = (mask & 262144) != 0 ? other.enterAction : newEnterAction;
        String enterLabel = (mask & 524288) != 0 ? other.enterLabel : newEnterLabel;
        String field = (mask & 1048576) != 0 ? other.field : newField;
        String enterMode = (mask & 2097152) != 0 ? other.enterMode : newEnterMode;
        int heightPercent = (mask & 4194304) != 0 ? other.heightPercent : newHeightPercent;
        List ink = (mask & 8388608) != 0 ? other.ink : newInk;
        // The checks run on the resolved values after the mask choice, so a null argument is
        // accepted for any field whose bit is set. popup, hint, card, translation and enterLabel
        // are never checked and may stay null.
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(slot, "slot");
        Intrinsics.checkNotNullParameter(shift, "shift");
        Intrinsics.checkNotNullParameter(composing, "composing");
        Intrinsics.checkNotNullParameter(candidates, "candidates");
        Intrinsics.checkNotNullParameter(candidateReadings, "candidateReadings");
        Intrinsics.checkNotNullParameter(readings, "readings");
        Intrinsics.checkNotNullParameter(t9Picked, "t9Picked");
        Intrinsics.checkNotNullParameter(panels, "panels");
        Intrinsics.checkNotNullParameter(enterAction, "enterAction");
        Intrinsics.checkNotNullParameter(field, "field");
        Intrinsics.checkNotNullParameter(enterMode, "enterMode");
        Intrinsics.checkNotNullParameter(ink, "ink");
        // The full constructor does no checks of its own. The snapshot's non-null fields rely on
        // the checks above when it is built through copy.
        return new KeyboardState(
                language,
                t9,
                slot,
                shift,
                composing,
                composingCursor,
                candidates,
                generation,
                candidateReadings,
                restricted,
                readings,
                t9Picked,
                expanded,
                panels,
                popup,
                hint,
                card,
                translation,
                enterAction,
                enterLabel,
                field,
                enterMode,
                heightPercent,
                ink);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyboardState)) {
            return false;
        }
        KeyboardState rhs = (KeyboardState) obj;
        // Compares the fields in declaration order. Enums compare by identity, lists by their own
        // equals, and nullable references through areEqual, so null matches null.
        if (!Intrinsics.areEqual(language, rhs.language)) {
            return false;
        }
        if (t9 != rhs.t9) {
            return false;
        }
        if (!Intrinsics.areEqual(slot, rhs.slot)) {
            return false;
        }
        if (shift != rhs.shift) {
            return false;
        }
        if (!Intrinsics.areEqual(composing, rhs.composing)) {
            return false;
        }
        if (composingCursor != rhs.composingCursor) {
            return false;
        }
        if (!Intrinsics.areEqual(candidates, rhs.candidates)) {
            return false;
        }
        if (generation != rhs.generation) {
            return false;
        }
        if (!Intrinsics.areEqual(candidateReadings, rhs.candidateReadings)) {
            return false;
        }
        if (restricted != rhs.restricted) {
            return false;
        }
        if (!Intrinsics.areEqual(readings, rhs.readings)) {
            return false;
        }
        if (!Intrinsics.areEqual(t9Picked, rhs.t9Picked)) {
            return false;
        }
        if (expanded != rhs.expanded) {
            return false;
        }
        if (!Intrinsics.areEqual(panels, rhs.panels)) {
            return false;
        }
        if (!Intrinsics.areEqual(popup, rhs.popup)) {
            return false;
        }
        if (!Intrinsics.areEqual(hint, rhs.hint)) {
            return false;
        }
        if (!Intrinsics.areEqual(card, rhs.card)) {
            return false;
        }
        if (!Intrinsics.areEqual(translation, rhs.translation)) {
            return false;
        }
        if (enterAction != rhs.enterAction) {
            return false;
        }
        if (!Intrinsics.areEqual(enterLabel, rhs.enterLabel)) {
            return false;
        }
        if (!Intrinsics.areEqual(field, rhs.field)) {
            return false;
        }
        if (!Intrinsics.areEqual(enterMode, rhs.enterMode)) {
            return false;
        }
        if (heightPercent != rhs.heightPercent) {
            return false;
        }
        if (!Intrinsics.areEqual(ink, rhs.ink)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals, with multiplier 31. Nullable fields add 0
        // when null, and ink ends the fold without a trailing multiply. The shift and enterAction
        // enums use identity hashes, so a snapshot's hash can differ between runs but stays stable
        // within one.
        int result = language.hashCode() * 31;
        // t9 is folded inline before slot goes to combineStringHash, so moving a field between
        // inline and helper steps must keep both the order and the multiply count.
        result = HashUtils.combineStringHash((Boolean.hashCode(t9) + result) * 31, 31, slot);
        result = HashUtils.combineStringHash((shift.hashCode() + result) * 31, 31, composing);
        result = HashUtils.combineIntHash(composingCursor, result, 31);
        result = (candidates.hashCode() + result) * 31;
        result = HashUtils.combineIntHash(generation, result, 31);
        result = (candidateReadings.hashCode() + result) * 31;
        result = (Boolean.hashCode(restricted) + result) * 31;
        result = (readings.hashCode() + result) * 31;
        result = (t9Picked.hashCode() + result) * 31;
        result = (Boolean.hashCode(expanded) + result) * 31;
        result = (panels.hashCode() + result) * 31;
        PopupState popupState = popup;
        // popup, hint, card and translation are the nullable fields that each add 0 when absent,
        // matching the null-tolerant checks in equals.
        result = (result + (popupState == null ? 0 : popupState.hashCode())) * 31;
        Hint hintValue = hint;
        result = (result + (hintValue == null ? 0 : hintValue.hashCode())) * 31;
        WordCard cardValue = card;
        result = (result + (cardValue == null ? 0 : cardValue.hashCode())) * 31;
        SentenceTranslation sentenceTranslation = translation;
        result = (result + (sentenceTranslation == null ? 0 : sentenceTranslation.hashCode())) * 31;
        result = (enterAction.hashCode() + result) * 31;
        String label = enterLabel;
        result = (result + (label != null ? label.hashCode() : 0)) * 31;
        result = HashUtils.combineStringHash(result, 31, field);
        result = HashUtils.combineStringHash(result, 31, enterMode);
        result = HashUtils.combineIntHash(heightPercent, result, 31);
        return ink.hashCode() + result;
    }

    @Override
    public final String toString() {
        // Prints all 24 fields in declaration order, using each list's own toString, and prints
        // null fields as null.
        return "KeyboardState(language="
                + language
                + ", t9="
                + t9
                + ", slot="
                + slot
                + ", shift="
                + shift
                + ", composing="
                + composing
                + ", composingCursor="
                + composingCursor
                + ", candidates="
                + candidates
                + ", generation="
                + generation
                + ", candidateReadings="
                + candidateReadings
                + ", restricted="
                + restricted
                + ", readings="
                + readings
                + ", t9Picked="
                + t9Picked
                + ", expanded="
                + expanded
                + ", panels="
                + panels
                + ", popup="
                + popup
                + ", hint="
                + hint
                + ", card="
                + card
                + ", translation="
                + translation
                + ", enterAction="
                + enterAction
                + ", enterLabel="
                + enterLabel
                + ", field="
                + field
                + ", enterMode="
                + enterMode
                + ", heightPercent="
                + heightPercent
                + ", ink="
                + ink
                + ")";
    }
}
