package unnamed;

/**
 * Drops the first skipCount items and passes every later one; completion and errors pass straight
 * through.
 */
public final class SkipObservable<T> extends t63<T,T> {
    public final long skipCount;

    public SkipObservable(vs2<T> source, long skipCount) {
        super(source);
        this.skipCount = skipCount;
    }

    @Override
    public void e(xs2<? super T> t) {
        a_4.a(new SkipObservable.SkipObserver<T>(t, skipCount));
    }

    public static final class SkipObserver<T> implements xs2<T>, jt2 {
        public final xs2<? super T> downstream;
        public jt2 upstream;
        public long remaining;

        public SkipObserver(xs2<? super T> actual, long n) {
            this.downstream = actual;
            this.remaining = n;
        }

        @Override
        public void a(jt2 s) {
            this.upstream = s;
            downstream.a(this);
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean a() {
            return upstream.a();
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void a(T t) {
            // With skipCount 2, items one and two are dropped and the third onward is forwarded;
            // with 0 every item passes.
            if (remaining != 0) {
                remaining--;
            } else {
                downstream.a(t);
            }
        }

    }
}
