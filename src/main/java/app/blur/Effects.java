/*
 * Builds a blur RenderEffect with separate horizontal and vertical radii, using CLAMP tiling to
 * sample beyond the edges.
 */
package app.blur;

import android.graphics.RenderEffect;
import android.graphics.Shader;

public abstract class Effects {
    public static RenderEffect create(float radiusX, float radiusY) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.CLAMP);
    }
}
