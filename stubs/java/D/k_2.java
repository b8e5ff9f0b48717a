// Stand-in: kotlin.jvm.internal.Ref.BooleanRef under the minified name the first commit uses (element is a).
package D;

public final class k_2 {
    public boolean a;
}
