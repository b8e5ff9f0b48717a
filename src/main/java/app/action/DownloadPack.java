/*
 * Immutable action that names one pack by its id. Equality, hash and string form depend on the id
 * alone.
 */
package app.action;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadPack implements Action {
    public final String id;
    public DownloadPack(String id) {
        // The id is stored without a null check. equals goes through Intrinsics.areEqual, so two
        // null ids count as equal there.
        this.id = id;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadPack)) {
            return false;
        }
        DownloadPack rhs = (DownloadPack) obj;
        if (!Intrinsics.areEqual(id, rhs.id)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return id.hashCode();
    }

    @Override
    public final String toString() {
        return "DownloadPack(id=" + id + ")";
    }
}
