// Stand-in for sherpa-onnx's OnlineRecognizerResult (the library can't be had here): the recognized text.
package com.k2fsa.sherpa.onnx;

public final class OnlineRecognizerResult {
    public final String text;

    public OnlineRecognizerResult(String text) {
        this.text = text;
    }
}
