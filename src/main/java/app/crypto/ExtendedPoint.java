/*
 * Holds one curve point as X, Y, Z, T, meaning affine (X/Z, Y/Z) with T = XY/Z.
 */
package app.crypto;

import java.math.BigInteger;

public final class ExtendedPoint {
    public final BigInteger t;
    public final BigInteger x;
    public final BigInteger y;
    public final BigInteger z;

    public ExtendedPoint(BigInteger x, BigInteger y, BigInteger z, BigInteger t) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.t = t;
    }
}
