// Stand-in: kotlin.jvm.internal.Ref.ObjectRef under the name the first commit uses (element is value).
package app.runtime;

public final class ValueHolder {
    public Object value;
}
