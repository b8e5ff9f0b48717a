/*
 * Verifies Ed25519 signatures with BigInteger arithmetic modulo P. verifySignature splits the
 * signature into the point R and the little-endian scalar S, and decodes R and the public key A
 * through decodePoint and recoverX. It hashes R, A and the message with SHA-512 into k mod L, and
 * accepts when S times the baseTable point equals R + k·A. Points stay in extended coordinates, so
 * add2 and scalarMultiply need no field inversion.
 */
package app.crypto;

import app.bridge.LazyValue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import kotlin.collections.ArraysKt;
import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class Ed25519 {
    public static final BigInteger D;
    public static final BigInteger D2;
    public static final BigInteger L;
    public static final BigInteger ONE;
    public static final BigInteger P;
    public static final BigInteger SQRT_M1;
    public static final Lazy baseTable;
    public static final BigInteger TWO;

    static {
        BigInteger bigInteger = BigInteger.ONE;
        ONE = bigInteger;
        BigInteger valueOf = BigInteger.valueOf(2L);
        TWO = valueOf;
        BigInteger bigInteger2 = TWO;
        // P = 2^255 − 19.
        BigInteger subtract = bigInteger2.pow(255).subtract(BigInteger.valueOf(19L));
        P = subtract;
        // L = 2^252 plus this constant, the prime group order that S must stay below.
        BigInteger add = bigInteger2.pow(252).add(new BigInteger("27742317777372353535851937790883648493"));
        L = add;
        // d = −121665/121666 mod P, computed via modInverse.
        BigInteger mod = BigInteger.valueOf(-121665L).multiply(BigInteger.valueOf(121666L).modInverse(subtract)).mod(subtract);
        D = mod;
        BigInteger mod2 = mod.multiply(bigInteger2).mod(subtract);
        D2 = mod2;
        // 2^((P−1)/4) squares to −1 mod P because 2 is not a square mod P.
        BigInteger modPow = bigInteger2.modPow(P.subtract(ONE).divide(BigInteger.valueOf(4L)), P);
        SQRT_M1 = modPow;
        baseTable = LazyKt.lazy(new LazyValue(15));
    }

    /**
     * Extended-coordinate addition for a = −1 curves. With A=(Y1−X1)(Y2−X2), B=(Y1+X1)(Y2+X2),
     * C=2d·T1·T2 and D=2·Z1·Z2, it returns X=(B−A)(D−C), Y=(D+C)(B+A), Z=(D−C)(D+C) and
     * T=(B−A)(B+A). It also works for doubling.
     */
    public static ExtendedPoint add2(ExtendedPoint extendedPoint, ExtendedPoint extendedPoint2) {
        BigInteger mod = extendedPoint.y.subtract(extendedPoint.x).multiply(extendedPoint2.y.subtract(extendedPoint2.x)).mod(P);
        BigInteger mod2 = extendedPoint.y.add(extendedPoint.x).multiply(extendedPoint2.y.add(extendedPoint2.x)).mod(P);
        BigInteger mod3 = extendedPoint.t.multiply(D2).multiply(extendedPoint2.t).mod(P);
        BigInteger mod4 = extendedPoint.z.multiply(TWO).multiply(extendedPoint2.z).mod(P);
        BigInteger mod5 = mod2.subtract(mod).mod(P);
        BigInteger mod6 = mod4.subtract(mod3).mod(P);
        BigInteger mod7 = mod4.add(mod3).mod(P);
        BigInteger mod8 = mod2.add(mod).mod(P);
        BigInteger mod9 = mod5.multiply(mod6).mod(P);
        BigInteger mod10 = mod7.multiply(mod8).mod(P);
        BigInteger mod11 = mod6.multiply(mod7).mod(P);
        BigInteger mod12 = mod5.multiply(mod8).mod(P);
        return new ExtendedPoint(mod9, mod10, mod11, mod12);
    }

    /**
     * Masks bit 255 off the little-endian value to get y and rejects y ≥ P, so each point has one
     * encoding. The result has Z = 1 and T = x·y.
     */
    public static ExtendedPoint decodePoint(byte[] bArr) {
        BigInteger clearBit = bytesToBigInteger(bArr, 0, 32).clearBit(255);
        if (clearBit.compareTo(P) >= 0) {
            return null;
        }
        // top bit of the last byte carries the sign of x
        BigInteger recoverX = recoverX(clearBit, (bArr[31] >>> 7) & 1);
        if (recoverX == null) {
            return null;
        }
        BigInteger mod = recoverX.multiply(clearBit).mod(P);
        return new ExtendedPoint(recoverX, clearBit, ONE, mod);
    }

    /**
     * Reverses the bytes and reads them unsigned, so {0x01, 0x02} gives 0x0201 = 513.
     */
    public static BigInteger bytesToBigInteger(byte[] bArr, int offset, int length) {
        byte[] bArr2 = new byte[length];
        for (int i = 0; i < length; i++) {
            bArr2[i] = bArr[(offset + length) - 1 - i];
        }
        return new BigInteger(1, bArr2);
    }

    /**
     * Right-to-left double-and-add starting from the identity (0, 1, 1, 0). For 5 = 101b it adds
     * Q, doubles twice, then adds 4Q, giving 5Q; a zero scalar gives the identity.
     */
    public static ExtendedPoint scalarMultiply(ExtendedPoint extendedPoint, BigInteger bigInteger) {
        BigInteger bigInteger2 = BigInteger.ZERO;
        BigInteger bigInteger3 = ONE;
        ExtendedPoint extendedPoint2 = new ExtendedPoint(bigInteger2, bigInteger3, bigInteger3, bigInteger2);
        while (bigInteger.signum() > 0) {
            if (bigInteger.testBit(0)) {
                extendedPoint2 = add2(extendedPoint2, extendedPoint);
            }
            extendedPoint = add2(extendedPoint, extendedPoint);
            bigInteger = bigInteger.shiftRight(1);
        }
        return extendedPoint2;
    }

    /**
     * Solves x² = u/v with u = y² − 1 and v = d·y² + 1, returning null when v is 0. The candidate
     * root is u·v³·(u·v⁷)^((P−5)/8).
     */
    public static BigInteger recoverX(BigInteger bigInteger, int i) {
        BigInteger mod = bigInteger.multiply(bigInteger).mod(P);
        BigInteger mod2 = mod.subtract(ONE).mod(P);
        BigInteger mod3 = D.multiply(mod).add(ONE).mod(P);
        if (mod3.signum() == 0) {
            return null;
        }
        BigInteger multiply = mod3.multiply(mod3).mod(P).multiply(mod3).mod(P);
        BigInteger mod4 = mod2.multiply(multiply).mod(P).multiply(mod2.multiply(multiply.multiply(multiply).mod(P).multiply(mod3).mod(P)).modPow(P.subtract(BigInteger.valueOf(5L)).divide(BigInteger.valueOf(8L)), P)).mod(P);
        BigInteger mod5 = mod3.multiply(mod4).mod(P).multiply(mod4).mod(P);
        // When v·x² is −u rather than u, SQRT_M1 corrects the root; any other value means no x
        // exists.
        if (!mod5.equals(mod2)) {
            if (!mod5.equals(mod2.negate().mod(P))) {
                return null;
            }
            mod4 = mod4.multiply(SQRT_M1).mod(P);
        }
        // x = 0 with sign 1 is rejected; otherwise x or P − x is picked so its low bit equals the
        // sign.
        if (mod4.signum() != 0 || i != 1) {
            return mod4.testBit(0) != (i == 1) ? P.subtract(mod4) : mod4;
        }
        return null;
    }

    public static boolean verifySignature(byte[] publicKey, byte[] signature, byte[] message) throws NoSuchAlgorithmException {
        if (publicKey.length != 32 || signature.length != 64) {
            return false;
        }
        ArraysKt.copyOfRangeToIndexCheck(32, signature.length);
        byte[] copyOfRange = Arrays.copyOfRange(signature, 0, 32);
        ExtendedPoint decodePoint = decodePoint(copyOfRange);
        if (decodePoint == null) {
            return false;
        }
        ExtendedPoint decodePoint2 = decodePoint(publicKey);
        if (decodePoint2 == null) {
            return false;
        }
        // S comes from bytes 32 to 63 and must be below L.
        BigInteger bytesToBigInteger = bytesToBigInteger(signature, 32, 32);
        BigInteger bigInteger = L;
        if (bytesToBigInteger.compareTo(bigInteger) >= 0) {
            return false;
        }
        MessageDigest instance = MessageDigest.getInstance("SHA-512");
        instance.update(copyOfRange);
        instance.update(publicKey);
        instance.update(message);
        byte[] digest = instance.digest();
        // The 64-byte digest is read little-endian and reduced mod L.
        BigInteger mod = bytesToBigInteger(digest, 0, digest.length).mod(bigInteger);
        // S·base is compared with R + k·A by cross-multiplying with the other point's Z: X1·Z2 =
        // X2·Z1 and Y1·Z2 = Y2·Z1.
        ExtendedPoint scalarMultiply = scalarMultiply((ExtendedPoint) baseTable.getValue(), bytesToBigInteger);
        ExtendedPoint add2 = add2(decodePoint, scalarMultiply(decodePoint2, mod));
        // compare the points in projective form
        return scalarMultiply.x.multiply(add2.z).mod(P).equals(add2.x.multiply(scalarMultiply.z).mod(P)) && scalarMultiply.y.multiply(add2.z).mod(P).equals(add2.y.multiply(scalarMultiply.z).mod(P));
    }
}
