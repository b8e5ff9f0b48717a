/*
 * Pairs a key spec with its rectangle, compared and hashed by value. Two placements are equal when
 * both the key and the rect are equal, which lets placements serve as map keys or be compared
 * across layout passes.
 */
package actions;

import android.graphics.RectF;

import app.keyboard.spec.KeySpec;

import kotlin.jvm.internal.Intrinsics;

public final class KeyPlacement {
    public final KeySpec key;
    public final RectF rect;

    public KeyPlacement(KeySpec key, RectF rect) {
        this.key = key;
        this.rect = rect;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyPlacement)) {
            return false;
        }
        KeyPlacement other2 = (KeyPlacement) other;
        if (!Intrinsics.areEqual(this.key, other2.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rect, other2.rect)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The key's hash times 31 plus the rect's hash, so key hash 2 and rect hash 5 give 67;
        // this matches equals, which compares the same two fields.
        return this.rect.hashCode() + (this.key.hashCode() * 31);
    }

    @Override
    public String toString() {
        KeySpec keySpec = this.key;
        RectF keyRect = this.rect;
        return "KeyPlacement(key=" + keySpec + ", rect=" + keyRect + ")";
    }
}
