// Stand-in: kotlin.jvm.internal.Ref.IntRef under the minified name the first commit uses (element is a).
package D;

public final class m_2 {
    public int a;
}
