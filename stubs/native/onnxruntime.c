/*
 * onnxruntime.c -- a stand-in for the ONNX Runtime library (JNI library "onnxruntime") that
 * cn.mivirix.handwriting.Native loads before "zchandwriting". The real runtime is not available;
 * the stand-in recogniser in zchandwriting.c needs nothing from it, so this library only has to
 * exist and load.
 */
