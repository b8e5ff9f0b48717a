/*
 * Immutable holder for an access token and a refresh token; a null for either makes the
 * constructor throw.
 */
package app.client;

import kotlin.jvm.internal.Intrinsics;

public final class Tokens {
    public final String accessToken;
    public final String refreshToken;

    public Tokens(String access, String refresh) {
        Intrinsics.checkNotNullParameter(access, "access");
        Intrinsics.checkNotNullParameter(refresh, "refresh");
        this.accessToken = access;
        this.refreshToken = refresh;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Tokens)) {
            return false;
        }
        Tokens tokens = (Tokens) obj;
        // Two Tokens are equal only when both the access and the refresh strings match.
        return Intrinsics.areEqual(this.accessToken, tokens.accessToken) && Intrinsics.areEqual(this.refreshToken, tokens.refreshToken);
    }

    public final int hashCode() {
        // Computes 31 times the access hash plus the refresh hash, which agrees with equals
        // because both use the same two fields.
        return this.refreshToken.hashCode() + (this.accessToken.hashCode() * 31);
    }

    public final String toString() {
        return "Tokens(access=" + this.accessToken + ", refresh=" + this.refreshToken + ")";
    }
}
