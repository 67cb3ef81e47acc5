package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The one-argument constructor uses this class's own accept as the consumer, and that does
 * nothing, so items arriving without requests are dropped.
 */
public final class FlowableDoOnEach<T> extends iy2<T, T> implements eu2<T> {
    public final eu2<? super T> onEach;

    public FlowableDoOnEach(ds2<T> source) {
        super(source);
        this.onEach = this;
    }

    public FlowableDoOnEach(ds2<T> source, eu2<? super T> onEach) {
        super(source);
        this.onEach = onEach;
    }

    @Override
    public void e(ea4<? super T> s) {
        b_3.a(new DoOnEachSubscriber<T>(s, onEach));
    }

    @Override
    public void accept(T t) {
        // deliberately no op
    }

    public static final class DoOnEachSubscriber<T> extends AtomicLong implements hs2<T>,
        fa4 {
        public static final long serialVersionUID = -6246093802440953054L;
        public final ea4<? super T> downstream;
        public final eu2<? super T> onEachConsumer;

        public fa4 upstream;

        public boolean done;

        public DoOnEachSubscriber(ea4<? super T> downstream, eu2<? super T> onEachConsumer) {
            this.downstream = downstream;
            this.onEachConsumer = onEachConsumer;
        }

        @Override
        public void a(fa4 s) {
            if (qg3.a(upstream, s)) {
                this.upstream = s;
                downstream.a(this);
                // Requests Long.MAX_VALUE upstream at once. Downstream demand only goes into this
                // object's own counter in b and is never passed upstream.
                s.b(Long.MAX_VALUE);
            }
        }

        @Override
        public void b(long n) {
            if (qg3.c(n)) {
                ug3.a(this, n);
            }
        }

        @Override
        public void cancel() {
            upstream.cancel();
        }

        @Override
        public void a(T t) {
            if (done) {
                return;
            }
            // Forward only while the counter is nonzero, and count it down by one for each item
            // delivered.
            if (get() != 0) {
                downstream.a(t);
                ug3.c(this, 1);
            } else {
                // without outstanding requests the item goes to the consumer instead
                try {
                    onEachConsumer.accept(t);
                } catch (Throwable e) {
                    rt2.b(e);
                    // Upstream is cancelled before the error is signalled so no further items
                    // arrive; onError then sets done.
                    cancel();
                    onError(e);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                hi3.b(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;

            downstream.onComplete();
        }
    }
}
