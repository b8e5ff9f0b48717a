/*
 * Turns each chunk's mean-square level into a dB figure for the shared GainEnvelope, then converts
 * its dB answer into a linear gain capped at 0.89 over the chunk peak. previousGain is kept
 * between calls, so ramps continue across blocks.
 */
package voice;

import app.io.UpdateHelper;

public final class AutoGainControl {
	public final GainEnvelope compressor;
	public float previousGain;

	public AutoGainControl(GainEnvelope compressor) {
		this.compressor = compressor;
		this.previousGain = 1.0f;
	}

	// Converts 16-bit PCM to floats and applies a per-160-sample gain, ramped from the previous chunk's gain.
	public final float[] normalize(short[] samples, int sampleCount) {
		float[] out = new float[sampleCount];
		int index;
		for (index = 0; index < sampleCount; ++index) {
			out[index] = samples[index] / 32768.0f;
		}
		index = 0;
		while (index < sampleCount) {
			int chunkEnd = Math.min(index + 160, sampleCount);
			double sumSquares = 0.0;
			float peak = 0.0f;
			for (int cursor = index; cursor < chunkEnd; ++cursor) {
				float value = out[cursor];
				sumSquares += value * value;
				peak = Math.max(peak, Math.abs(value));
			}
			int chunkSize = chunkEnd - index;
			// The 1.0E-10 term keeps silent chunks finite: a chunk of all zeros gives -100 dB
			// rather than negative infinity.
			float db = (float) (10.0 * Math.log10(sumSquares / chunkSize + 1.0E-10));
			float gain = (float) Math.pow(10.0f, this.compressor.process(db) / 20.0f);
			if (peak * gain > 0.89f) {
				// Example: with peak 0.5, a gain of 2.0 would reach 1.0, so the gain drops to
				// 1.78.
				gain = 0.89f / peak;
			}
			for (int cursor = index; cursor < chunkEnd; ++cursor) {
				float factor = this.previousGain + (gain - this.previousGain) * (cursor - index + 1) / chunkSize;
				out[cursor] = UpdateHelper.clampFloat(out[cursor] * factor, -1.0f, 1.0f);
			}
			this.previousGain = gain;
			index = chunkEnd;
		}
		return out;
	}
}
