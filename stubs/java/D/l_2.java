// Stand-in: kotlin.jvm.internal.Ref.FloatRef under the minified name the first commit uses (element is a).
package D;

public final class l_2 {
    public float a;
}
