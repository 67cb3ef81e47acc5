package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Emits one Boolean: true when both sources end after the same number of items and every pair
 * passes comparer.
 */
public final class FlowableSequenceEqual<T> extends ds2<Boolean> {
    public final da4<? extends T> first;
    public final da4<? extends T> second;
    public final bu2<? super T, ? super T> comparer;
    public final int bufferSize;

    public FlowableSequenceEqual(da4<? extends T> first, da4<? extends T> second,
                                 bu2<? super T, ? super T> comparer, int bufferSize) {
        this.first = first;
        this.second = second;
        this.comparer = comparer;
        this.bufferSize = bufferSize;
    }

    @Override
    public void e(ea4<? super Boolean> s) {
        EqualCoordinator<T> ec = new EqualCoordinator<T>(s, bufferSize, comparer);
        // Downstream gets the coordinator before either source is subscribed, so it can cancel
        // from the start.
        s.a(ec);
        ec.subscribe(first, second);
    }

    public interface EqualCoordinatorListener {
        void onError2(Throwable e);

        void drain();
    }

    public static final class EqualCoordinator<T>
            extends gg3<Boolean>
            implements EqualCoordinatorListener {
        public static final long serialVersionUID = -6178010334400373240L;
        public final EqualInnerSubscriber<T> subscriber1;
        public final EqualInnerSubscriber<T> subscriber2;
        public final bu2<? super T, ? super T> comparer;
        public final AtomicInteger wip;
        public final tg3 errors;

        public T v1;
        public T v2;

        public EqualCoordinator(ea4<? super Boolean> downstream, int bufferSize, bu2<? super T, ? super T> comparer) {
            super(downstream);
            this.comparer = comparer;
            this.wip = new AtomicInteger();
            this.subscriber1 = new EqualInnerSubscriber<T>(this, bufferSize);
            this.subscriber2 = new EqualInnerSubscriber<T>(this, bufferSize);
            this.errors = new tg3();
        }

        public void subscribe(da4<? extends T> first, da4<? extends T> second) {
            first.a(subscriber1);
            second.a(subscriber2);
        }

        @Override
        public void cancel() {
            super.cancel();
            subscriber1.cancel2();
            subscriber2.cancel2();

            // Clears the queues only when no drain loop holds wip, so they are not cleared under a
            // running drain.
            if (wip.getAndIncrement() == 0) {
                subscriber1.clear();
                subscriber2.clear();
            }
        }

        public void cancelAndClear() {
            subscriber1.cancel2();
            subscriber1.clear();
            subscriber2.cancel2();
            subscriber2.clear();
        }

        @Override
        public void onError2(Throwable e) {
            // Errors that errors.a does not accept go to hi3.b instead of downstream.
            if (errors.a(e)) {
                drain();
            } else {
                hi3.b(e);
            }
        }

        @Override
        public void drain() {

            // Only one thread runs the loop. Other callers just raise wip, and missed makes the
            // running loop go round again for them.
            if (wip.getAndIncrement() != 0) {
                return;
            }

            int missed = 1;

            for (; ; ) {

                // Each queue is set in its subscriber's a(fa4). Until both exist, only a() and
                // errors are checked.
                rv2<T> q1 = subscriber1.queue;
                rv2<T> q2 = subscriber2.queue;

                if (q1 != null && q2 != null) {
                    for (; ; ) {
                        if (a()) {
                            subscriber1.clear();
                            subscriber2.clear();
                            return;
                        } else {

                            Throwable ex = errors.get();
                            if (ex != null) {
                                cancelAndClear();

                                b.onError(errors.b());
                                return;
                            }

                            // done is read before polling. If done was true and poll then returns
                            // null, that source has truly ended; reading done after the poll could
                            // miss an item added in between.
                            boolean d1 = subscriber1.done;
                            // v1 and v2 keep an item already polled while the other side is empty,
                            // so it is compared on a later drain instead of being lost.
                            T a = v1;
                            if (a == null) {
                                try {
                                    a = q1.poll();
                                } catch (Throwable ex2) {
                                    rt2.b(ex2);
                                    cancelAndClear();
                                    errors.a(ex2);
                                    b.onError(errors.b());
                                    return;
                                }
                                v1 = a;
                            }
                            boolean e1 = a == null;

                            boolean d2 = subscriber2.done;
                            T other = v2;
                            if (other == null) {
                                try {
                                    other = q2.poll();
                                } catch (Throwable ex2) {
                                    rt2.b(ex2);
                                    cancelAndClear();
                                    errors.a(ex2);
                                    b.onError(errors.b());
                                    return;
                                }
                                v2 = other;
                            }
                            boolean e2 = other == null;

                            // Both ended with no item left: same length, and every pair matched.
                            if (d1 && d2 && e1 && e2) {
                                c(true);
                                return;
                            }
                            // Both ended but only one still has an item, so the lengths differ.
                            if (d1 && d2 && e1 != e2) {
                                cancelAndClear();
                                c(false);
                                return;
                            }
                            if (!e1 && !e2) {
                                boolean c;

                                try {
                                    c = comparer.a(a, other);
                                } catch (Throwable ex2) {
                                    rt2.b(ex2);
                                    cancelAndClear();
                                    errors.a(ex2);
                                    b.onError(errors.b());
                                    return;
                                }

                                // The first mismatching pair decides the result, and both sources
                                // are cancelled.
                                if (!c) {
                                    cancelAndClear();
                                    c(false);
                                    return;
                                }

                                v1 = null;
                                v2 = null;
                            } else {
                                // One side has no item yet; wait for the next signal to drain
                                // again.
                                break;
                            }
                        }

                        // Each matched pair uses one item from each source, and each side counts
                        // it toward its next request batch.
                        subscriber1.replenish();
                        subscriber2.replenish();
                    }
                } else {
                    if (a()) {
                        subscriber1.clear();
                        subscriber2.clear();
                        return;
                    }

                    Throwable ex = errors.get();
                    if (ex != null) {
                        cancelAndClear();

                        b.onError(errors.b());
                        return;
                    }
                }

                // Subtracts the signals handled. A nonzero result means drain was called in the
                // meantime, so the loop runs again.
                missed = wip.addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }
    }

    /**
     * Buffers one source for the coordinator. queue is set once in a(fa4) and read by drain,
     * possibly from another thread.
     */
    public static final class EqualInnerSubscriber<T> extends AtomicReference<fa4> implements hs2<T> {

        public static final long serialVersionUID = 4804128302091633067L;
        public final EqualCoordinatorListener parent;
        public final int prefetch;
        public final int limit;
        public long produced;

        public volatile rv2<T> queue;

        public volatile boolean done;

        public int fusionMode;

        public EqualInnerSubscriber(EqualCoordinatorListener parent, int prefetch) {
            this.parent = parent;
            // Requests again once three quarters of prefetch have been consumed: prefetch 128
            // gives limit 96.
            this.limit = prefetch - (prefetch >> 2);
            this.prefetch = prefetch;
        }

        @Override
        public void a(fa4 s) {
            if (qg3.c(this, s)) {
                if (s instanceof ov2) {
                    ov2<T> qs = (ov2<T>) s;

                    // ask for queue fusion; 1 is synchronous, 2 asynchronous
                    int m = qs.a(3);
                    // Mode 1 marks done at once and requests nothing; replenish skips this mode
                    // too.
                    if (m == 1) {
                        fusionMode = m;
                        queue = qs;
                        done = true;
                        parent.drain();
                        return;
                    } else if (m == 2) {
                        fusionMode = m;
                        queue = qs;

                        s.b(prefetch);
                        return;
                    }
                }
                // Without fusion, items are buffered in a queue sized prefetch, and exactly that
                // many are requested.
                queue = new me3<T>(prefetch);

                s.b(prefetch);
            }
        }

        @Override
        public void a(T t) {
            // In fused modes the item is not offered here; drain polls it from the fused queue.
            if (fusionMode == 0) {
                // A full queue means the source sent more than was requested, and this becomes an
                // st2 error.
                if (!queue.offer(t)) {
                    onError(new st2());
                    return;
                }
            }
            parent.drain();
        }

        @Override
        public void onError(Throwable t) {
            parent.onError2(t);
        }

        @Override
        public void onComplete() {
            done = true;
            parent.drain();
        }

        public void replenish() {
            if (fusionMode != 1) {
                long p = produced + 1;
                // produced counts consumed items. When it reaches limit, that many are requested
                // and the count restarts; e.g. with limit 96 the 96th call requests 96.
                if (p >= limit) {
                    produced = 0;
                    get().b(p);
                } else {
                    produced = p;
                }
            }
        }

        public void cancel2() {
            qg3.a(this);
        }

        public void clear() {
            rv2<T> q = queue;
            if (q != null) {
                q.clear();
            }
        }
    }
}
