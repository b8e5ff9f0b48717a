// Stand-in for sherpa-onnx's OnlineTransducerModelConfig (the library can't be had here); only the default-argument constructor the project calls.
package com.k2fsa.sherpa.onnx;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OnlineTransducerModelConfig {
    public final String encoder;
    public final String decoder;
    public final String joiner;

    /** mask marks the defaulted arguments; the fourth (a backend option) is one of them and is not kept. */
    public OnlineTransducerModelConfig(String encoder, String decoder, String joiner, Object qnnConfig, int mask, DefaultConstructorMarker marker) {
        this.encoder = encoder;
        this.decoder = decoder;
        this.joiner = joiner;
    }
}
