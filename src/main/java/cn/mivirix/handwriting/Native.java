/*
 * JNI access to a handwriting model. The class initialiser loads onnxruntime and then
 * zchandwriting. open returns a long session handle, which run and close take.
 */
package cn.mivirix.handwriting;

/** ONNX Runtime 推理（JNI）。 */
public abstract class Native {
    static { System.loadLibrary("onnxruntime"); System.loadLibrary("zchandwriting"); }
    public static final native long open(String modelPath, int threads);
    /**
     * run passes a flat float input together with separate pages and points counts and returns a
     * flat float array.
     */
    public static final native float[] run(long session, float[] x, int pages, int points);
    public static final native void close(long session);
}
