// Stand-in for sherpa-onnx's OnlineModelConfig (the library can't be had here); only the default-argument constructor the project calls.
package com.k2fsa.sherpa.onnx;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OnlineModelConfig {
    public final OnlineTransducerModelConfig transducer;
    public final String tokens;

    /** Keeps the transducer files and the token table; the other models and options (mask marks the defaulted ones) are not kept. */
    public OnlineModelConfig(OnlineTransducerModelConfig transducer, Object paraformer, Object zipformer2Ctc, Object neMoCtc,
            Object toneCtc, String tokens, int numThreads, boolean debug, String provider, String modelType,
            String modelingUnit, String bpeVocab, int mask, DefaultConstructorMarker marker) {
        this.transducer = transducer;
        this.tokens = tokens;
    }
}
