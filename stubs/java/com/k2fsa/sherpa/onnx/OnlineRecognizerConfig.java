// Stand-in for sherpa-onnx's OnlineRecognizerConfig (the library can't be had here); only the default-argument constructor the project calls.
package com.k2fsa.sherpa.onnx;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OnlineRecognizerConfig {
    public final OnlineModelConfig modelConfig;

    /** Keeps the model; features, decoding and endpoint options (mask marks the defaulted ones) are not kept. */
    public OnlineRecognizerConfig(FeatureConfig featConfig, OnlineModelConfig modelConfig, Object lmConfig,
            Object ctcFstDecoderConfig, Object hr, Object endpointConfig, boolean enableEndpoint, String decodingMethod,
            int maxActivePaths, String hotwordsFile, float hotwordsScore, String ruleFsts, String ruleFars,
            float blankPenalty, int mask, DefaultConstructorMarker marker) {
        this.modelConfig = modelConfig;
    }
}
