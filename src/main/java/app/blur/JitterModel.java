/*
 * Holds per-item data in untyped fields whose meaning depends on which constructor ran. With a
 * DotMatrixStyle, reseed fills scales with per-dot periods and phases with phase offsets, and
 * brightness reads both to give each dot a recurring pulse. With a File, phases holds the lines
 * read from it and save writes them back. Each method casts the fields to the shape its
 * constructor set up. Until reseed has run with at least index+1 dots, brightness indexes an empty
 * array and throws.
 */
package app.blur;

import app.action.DotMatrixStyle;

import app.ime.TextFormatter;
import app.io.UpdateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;

public final class JitterModel {
    public final Object owner;
    public Object scales;
    public Object phases;

    public JitterModel(Object owner, Object scales, Object phases) {
        this.owner = owner;
        this.scales = scales;
        this.phases = phases;
    }

    public JitterModel(DotMatrixStyle style) {
        this.owner = style;
        this.scales = new float[0];
        this.phases = new float[0];
    }

    public JitterModel(File file, String version) {
        this.owner = file;
        this.scales = version;
        List list = UpdateHelper.readLogLines(file);
        this.phases = new ArrayList<>(list);
    }

    /** 第 index 个点在 time 时刻的亮度：每个周期内一次正弦平方脉冲，位置与峰值由种子散列决定。 */
    public float brightness(long time, int index) {
        // Position counts cycles elapsed; time 1500, period 1000 and phase 0.25 give 1.75, so the
        // cycle is 1 and the fraction is 0.75.
        double position = (double) time / ((float[]) scales)[index] + ((float[]) phases)[index];
        int cycle = (int) Math.floor(position);
        int hashKey = cycle * 2;
        DotMatrixStyle style = (DotMatrixStyle) this.owner;
        int seed = style.seed;
        float offset = UpdateHelper.hashNoise(index, hashKey, seed);
        float one = 1;
        float pulseWidth = style.pulseWidth;
        // The pulse covers pulseWidth of each cycle and starts at a hashed offset scaled into the
        // remaining 1 - pulseWidth. With fraction 0.75, pulseWidth 0.5 and offset 0.4, t =
        // (0.75-0.2)/0.5 = 1.1, which is outside the pulse, so the result is 0.
        float t = ((float) (position - cycle) - (one - pulseWidth) * offset) / pulseWidth;
        if (!(t <= 0.0f) && !(t >= 1.0f)) {
            float minLevel = style.peakMin;
            // The peak uses a second hash key, 2*cycle+1, so start and height vary independently
            // from cycle to cycle. The level is noise*(1-peakMin)+peakMin.
            float level = UpdateHelper.hashNoise(index, hashKey + 1, seed) * (one - minLevel) + minLevel;
            float wave = (float) Math.sin(t * Math.PI);
            // Sine squared rises from 0 to the level at t = 0.5 and falls back to 0 at the pulse
            // ends.
            return level * wave * wave;
        }
        return 0.0f;
    }

    /** 用种子驱动的 Park–Miller 随机数为 count 个点生成周期与相位。 */
    public void reseed(int count) {
        DotMatrixStyle style = (DotMatrixStyle) this.owner;
        long state = style.seed;
        float[] periods = new float[count];
        int phaseIndex = 0;
        for (int i = 0; i < count; i++) {
            int minPeriod = style.periodMinMs;
            float range = style.periodMaxMs - minPeriod;
            // State stays below 2^31, so multiplying by 16807 never overflows a long. A seed of 0
            // keeps state at 0, which makes every period periodMinMs and every phase 0.
            state = state * 16807 % Integer.MAX_VALUE;
            // Min 800, max 2000 and a draw of 0.5 give a period of 1400 ms.
            periods[i] = range * (float) (state / 2.147483647E09) + minPeriod;
        }
        scales = periods;
        float[] offsets = new float[count];
        // The phases continue the same random sequence after the periods, so each phase depends on
        // count as well as on the seed.
        for (; phaseIndex < count; phaseIndex++) {
            state = state * 16807 % Integer.MAX_VALUE;
            offsets[phaseIndex] = (float) (state / 2.147483647E09);
        }
        phases = offsets;
    }

    public void save() {
        try {
            // Joins the lines with no separator, prefix or postfix and no limit, passing each
            // through TextFormatter(3), then writes the result as UTF-8.
            FilesKt.writeText((File) owner, CollectionsKt.joinToString((ArrayList) phases, "", "", "", -1, "...", new TextFormatter(3)), Charsets.UTF_8);
        } catch (Throwable ignored) {
            // 写入失败时保持原状
        }
    }
}
