// Stand-in for the reactive library's maybe-to-publisher bridge (shrunk name): emits the maybe's value, if any, once requested.
package unnamed;

public final class k63<T> implements da4<T> {
    public final os2<T> source;

    public k63(os2<T> source) {
        this.source = source;
    }

    @Override
    public void a(ea4<? super T> s) {
        source.a(new MaybeToSubscriber<T>(s));
    }

    public static final class MaybeToSubscriber<T> extends gg3<T> implements ls2<T> {
        public jt2 upstream;

        public MaybeToSubscriber(ea4<? super T> downstream) {
            super(downstream);
        }

        @Override
        public void a(jt2 d) {
            upstream = d;
            b.a(this);
        }

        @Override
        public void onSuccess(T value) {
            c(value);
        }

        @Override
        public void onError(Throwable e) {
            b.onError(e);
        }

        @Override
        public void onComplete() {
            b.onComplete();
        }

        @Override
        public void cancel() {
            super.cancel();
            upstream.dispose();
        }
    }
}
