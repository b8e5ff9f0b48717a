// Stand-in for sherpa-onnx's FeatureConfig (the library can't be had here); only the default-argument constructor the project calls.
package com.k2fsa.sherpa.onnx;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FeatureConfig {
    /** The stand-in recognizer extracts no features, so the values are not kept; mask marks the defaulted arguments. */
    public FeatureConfig(int sampleRate, int featureDim, float dither, int mask, DefaultConstructorMarker marker) {
    }
}
