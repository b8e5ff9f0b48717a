// Stand-in for sherpa-onnx's OnlineStream (the library can't be had here): it cuts the audio fed into voiced stretches by the energy of 10 ms frames.
package com.k2fsa.sherpa.onnx;

import java.util.ArrayList;
import java.util.Arrays;

public final class OnlineStream {
    /** Length in frames of each voiced stretch that has ended; the first decoded of them are decoded. */
    final ArrayList<Integer> stretches = new ArrayList<>();
    int decoded;
    int undecodedFrames;
    private int voicedFrames;
    private int silentFrames;
    private float[] rest = new float[0];

    public void acceptWaveform(float[] samples, int sampleRate) {
        int frame = sampleRate / 100;
        float[] all = Arrays.copyOf(this.rest, this.rest.length + samples.length);
        System.arraycopy(samples, 0, all, this.rest.length, samples.length);
        int frames = all.length / frame;
        for (int f = 0; f < frames; f++) {
            double energy = 0;
            for (int i = f * frame; i < (f + 1) * frame; i++) {
                energy += all[i] * all[i];
            }
            // A frame is voiced above about -34 dBFS; 150 ms of silence ends a stretch.
            if (Math.sqrt(energy / frame) >= 0.02) {
                this.voicedFrames++;
                this.silentFrames = 0;
            } else if (this.voicedFrames > 0 && ++this.silentFrames >= 15) {
                endStretch();
            }
        }
        this.rest = Arrays.copyOfRange(all, frames * frame, all.length);
        this.undecodedFrames += frames;
    }

    public void inputFinished() {
        endStretch();
        this.undecodedFrames++;
    }

    public void release() {
    }

    /** Stretches under 50 ms are clicks, not speech. */
    private void endStretch() {
        if (this.voicedFrames >= 5) {
            this.stretches.add(this.voicedFrames);
        }
        this.voicedFrames = 0;
        this.silentFrames = 0;
    }
}
