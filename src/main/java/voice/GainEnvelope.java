/*
 * Tracks a peak level that gates updates and a smoothed floor level that sets the target, then
 * steps the returned gain toward reference minus the floor; every call changes state, so call
 * order matters.
 */
package voice;

import app.io.UpdateHelper;

public final class GainEnvelope {
	public final float reference;
	public final float hysteresis;
	public final float minGain;
	public final float maxGain;
	public final float maxStep;
	public final float releaseRatio;
	public final float holdOffset;
	public final float holdTime;
	public float gain;
	public float peakLevel;
	public float floorLevel;

	public GainEnvelope(float reference, float hysteresis, float minGain, float maxGain, float maxStep,
				 float releaseRatio, float holdOffset, float holdTime) {
		this.reference = reference;
		this.hysteresis = hysteresis;
		this.minGain = minGain;
		this.maxGain = maxGain;
		this.maxStep = maxStep;
		this.releaseRatio = releaseRatio;
		this.holdOffset = holdOffset;
		this.holdTime = holdTime;
		// NaN marks a level not yet seen, so the first reading that sets it seeds it.
		this.peakLevel = Float.NaN;
		this.floorLevel = Float.NaN;
	}

	// Returns the gain in dB for a chunk level in dB, moving at most maxStep per call.
	public final float process(float db) {
		// A reading at or above peakLevel raises it by holdTime; a lower reading, or the first
		// one, replaces it.
		if (!Float.isNaN(this.peakLevel) && !(db < this.peakLevel)) {
			this.peakLevel += this.holdTime;
		} else {
			this.peakLevel = db;
		}
		float threshold = this.peakLevel + this.hysteresis;
		if (db > threshold) {
			float attack = db;
			if (!Float.isNaN(this.floorLevel)) {
				if (db > this.floorLevel) {
					attack = this.floorLevel + this.releaseRatio * (db - this.floorLevel);
				} else {
					attack = this.floorLevel - this.holdOffset;
				}
			}
			this.floorLevel = attack;
			float desired = UpdateHelper.clampFloat(this.reference - attack, this.minGain, this.maxGain);
			// Example: reference -20 and floor -30 give desired 10; from gain 0 with maxStep 2,
			// the gain becomes 2.
			this.gain += UpdateHelper.clampFloat(desired - this.gain, -this.maxStep, this.maxStep);
		}
		return this.gain;
	}
}
