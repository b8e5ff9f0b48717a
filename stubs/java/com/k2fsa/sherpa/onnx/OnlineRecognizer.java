// Stand-in for sherpa-onnx's OnlineRecognizer (the library can't be had here): it checks the model folder, reads its tokens.txt, and gives one token per voiced stretch of the audio, chosen by the stretch's length.
package com.k2fsa.sherpa.onnx;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class OnlineRecognizer {
    public static final Companion Companion = new Companion();

    /** The real companion loads the native library; the stand-in has none. */
    public static final class Companion {
    }

    private final List<String> tokens = new ArrayList<>();

    /** Paths are files (assetManager is null); a missing model file or an empty token table fails as the real load does. */
    public OnlineRecognizer(AssetManager assetManager, OnlineRecognizerConfig config) {
        OnlineModelConfig model = config.modelConfig;
        for (String path : new String[]{model.transducer.encoder, model.transducer.decoder, model.transducer.joiner, model.tokens}) {
            if (!new File(path).isFile()) {
                throw new IllegalArgumentException(path + " does not exist");
            }
        }
        try {
            // Lines are "<token> <id>"; special tokens such as <blk> are never output.
            for (String line : Files.readAllLines(new File(model.tokens).toPath(), StandardCharsets.UTF_8)) {
                String token = line.trim().split(" ")[0];
                if (!token.isEmpty() && !(token.startsWith("<") && token.endsWith(">"))) {
                    this.tokens.add(token);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (this.tokens.isEmpty()) {
            throw new IllegalArgumentException(model.tokens + " has no tokens");
        }
    }

    public OnlineStream createStream() {
        return new OnlineStream();
    }

    public boolean isReady(OnlineStream stream) {
        return stream.undecodedFrames > 0;
    }

    public void decode(OnlineStream stream) {
        stream.decoded = stream.stretches.size();
        stream.undecodedFrames = 0;
    }

    public OnlineRecognizerResult getResult(OnlineStream stream) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < stream.decoded; i++) {
            text.append(this.tokens.get(stream.stretches.get(i) % this.tokens.size()));
        }
        // Word pieces mark a word start with U+2581.
        return new OnlineRecognizerResult(text.toString().replace('\u2581', ' ').trim());
    }

    public void release() {
    }
}
