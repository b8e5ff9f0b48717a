// Stand-in: a three-argument callback (kotlin Function3 shape) under the name and method the first commit uses.
package app.func;

public interface TriConsumer {
    void updateLevel(Float level, Float noiseFloor, Float peak);
}
