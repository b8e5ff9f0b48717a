/*
 * Two effect kinds in declaration order, PICKUP first, then BLUR.
 */
package app.blur;

public enum EffectKind {

    PICKUP,
    BLUR
}
