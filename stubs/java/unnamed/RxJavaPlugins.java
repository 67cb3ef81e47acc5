// Stand-in for the reactive library's plugin hooks: errors go to hi3's hook (b is onError); assembly has no hook.
package unnamed;

public final class RxJavaPlugins {
    public static void onError(Throwable error) {
        hi3.b(error);
    }

    public static void b(Throwable error) {
        hi3.b(error);
    }

    public static <T> Maybe<T> onAssembly(Maybe<T> source) {
        return source;
    }
}
