/*
 * A settings value for microphone auto-gain: a target level in dBFS, minimum and maximum gain, a
 * step size, two gate thresholds, an attack value, and release and noise-rise amounts. The class
 * only stores these numbers and imposes no ranges, so relations such as minimum below maximum are
 * left to whatever builds or reads it. Equality compares all nine floats with Float.compare, and
 * hashCode folds their Float.hashCode values with the factor 31 in declaration order.
 */
package app.action;

/** The microphone auto-gain settings: the [targetDbfs] level plus gain limits,
 * gates and ramp rates. */
public final class VoiceGain {
    public final float targetDbfs;
    public final float minGainDb;
    public final float maxGainDb;
    public final float stepDb;
    public final float speechGateDb;
    public final float systemGateDb;
    public final float speechAttack;
    public final float speechReleaseDb;
    public final float noiseRiseDb;

    public VoiceGain(float targetDbfs, float minGainDb, float maxGainDb, float stepDb, float speechGateDb, float systemGateDb, float speechAttack, float speechReleaseDb, float noiseRiseDb) {
        // Values are stored exactly as passed, with no clamping and no check between minGainDb and
        // maxGainDb.
        this.targetDbfs = targetDbfs;
        this.minGainDb = minGainDb;
        this.maxGainDb = maxGainDb;
        this.stepDb = stepDb;
        this.speechGateDb = speechGateDb;
        this.systemGateDb = systemGateDb;
        this.speechAttack = speechAttack;
        this.speechReleaseDb = speechReleaseDb;
        this.noiseRiseDb = noiseRiseDb;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VoiceGain)) return false;
        VoiceGain other = (VoiceGain) obj;
        // Float.compare is used rather than ==, so a NaN setting still equals itself and equals
        // agrees with hashCode; 0.0f and -0.0f count as different.
        if (Float.compare(this.targetDbfs, other.targetDbfs) != 0) return false;
        if (Float.compare(this.minGainDb, other.minGainDb) != 0) return false;
        if (Float.compare(this.maxGainDb, other.maxGainDb) != 0) return false;
        if (Float.compare(this.stepDb, other.stepDb) != 0) return false;
        if (Float.compare(this.speechGateDb, other.speechGateDb) != 0) return false;
        if (Float.compare(this.systemGateDb, other.systemGateDb) != 0) return false;
        if (Float.compare(this.speechAttack, other.speechAttack) != 0) return false;
        if (Float.compare(this.speechReleaseDb, other.speechReleaseDb) != 0) return false;
        if (Float.compare(this.noiseRiseDb, other.noiseRiseDb) != 0) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The fold is order-dependent, so swapping the values of two fields usually changes the
        // hash even though the same numbers are present.
        int result = Float.hashCode(this.targetDbfs);
        result = result * 31 + Float.hashCode(this.minGainDb);
        result = result * 31 + Float.hashCode(this.maxGainDb);
        result = result * 31 + Float.hashCode(this.stepDb);
        result = result * 31 + Float.hashCode(this.speechGateDb);
        result = result * 31 + Float.hashCode(this.systemGateDb);
        result = result * 31 + Float.hashCode(this.speechAttack);
        result = result * 31 + Float.hashCode(this.speechReleaseDb);
        return result * 31 + Float.hashCode(this.noiseRiseDb);
    }

    @Override
    public final String toString() {
        return "VoiceGain(targetDbfs=" + this.targetDbfs + ", minGainDb=" + this.minGainDb
                + ", maxGainDb=" + this.maxGainDb + ", stepDb=" + this.stepDb
                + ", speechGateDb=" + this.speechGateDb + ", systemGateDb=" + this.systemGateDb
                + ", speechAttack=" + this.speechAttack + ", speechReleaseDb=" + this.speechReleaseDb
                + ", noiseRiseDb=" + this.noiseRiseDb + ")";
    }
}
