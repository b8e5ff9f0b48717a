// Stand-in: kotlin.internal.jdk7.JDK7PlatformImplementations.ReflectSdkVersion (a = sdkVersion) under the minified name the first commit uses; reads android.os.Build.VERSION.SDK_INT.
package z;

public final class a_2 {
    public static final Integer a = android.os.Build.VERSION.SDK_INT;
}
