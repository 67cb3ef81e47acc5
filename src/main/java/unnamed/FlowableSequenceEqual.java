/*
 * Compares two Publishers item by item and emits one Boolean. The result is true when both
 * complete with equal-length sequences whose pairs all pass the comparer, and false at the first
 * mismatch or length difference. Each source feeds an EqualInnerSubscriber that buffers into a
 * queue and calls the coordinator's drain on every signal. drain is guarded by a work-in-progress
 * counter so only one thread runs it at a time; it polls one item from each queue, tests the pair,
 * and requests more from both sources as pairs are consumed. Errors are collected in one
 * AtomicThrowable and reported once, and a false result or an error cancels both sources.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.functions.BiPredicate;
import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.fuseable.SimpleQueue;
import io.reactivex.internal.queue.SpscArrayQueue;
import io.reactivex.internal.subscriptions.DeferredScalarSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class FlowableSequenceEqual<T> extends Flowable<Boolean> {
    public final Publisher<? extends T> first;
    public final Publisher<? extends T> second;
    public final BiPredicate<? super T, ? super T> comparer;
    /**
     * Prefetch per source: both the queue capacity and the size of the first request.
     */
    public final int bufferSize;

    public FlowableSequenceEqual(Publisher<? extends T> first, Publisher<? extends T> second,
                                 BiPredicate<? super T, ? super T> comparer, int bufferSize) {
        this.first = first;
        this.second = second;
        this.comparer = comparer;
        this.bufferSize = bufferSize;
    }

    @Override
    public void subscribeActual(Subscriber<? super Boolean> s) {
        EqualCoordinator<T> ec = new EqualCoordinator<T>(s, bufferSize, comparer);
        // Downstream receives the coordinator as its Subscription before either source is
        // subscribed, so it can cancel early.
        s.onSubscribe(ec);
        ec.subscribe(first, second);
    }

    public interface EqualCoordinatorListener {
        void innerError(Throwable e);

        void drain();
    }

    /**
     * Acts as the downstream Subscription; as a DeferredScalarSubscription it holds the final
     * Boolean until downstream has requested.
     */
    public static final class EqualCoordinator<T>
            extends DeferredScalarSubscription<Boolean>
            implements EqualCoordinatorListener {
        public static final long serialVersionUID = -6178010334400373240L;
        public final EqualInnerSubscriber<T> subscriber1;
        public final EqualInnerSubscriber<T> subscriber2;
        public final BiPredicate<? super T, ? super T> comparer;
        /**
         * Counts pending drain calls; only the caller that raises it from zero runs the loop.
         */
        public final AtomicInteger wip;
        public final AtomicThrowable errors;

        /**
         * Keep an item already polled from one side while the other side is still empty, so that
         * item is compared on a later drain instead of being lost.
         */
        public T v1;
        public T v2;

        public EqualCoordinator(Subscriber<? super Boolean> downstream, int bufferSize, BiPredicate<? super T, ? super T> comparer) {
            super(downstream);
            this.comparer = comparer;
            this.wip = new AtomicInteger();
            this.subscriber1 = new EqualInnerSubscriber<T>(this, bufferSize);
            this.subscriber2 = new EqualInnerSubscriber<T>(this, bufferSize);
            this.errors = new AtomicThrowable();
        }

        public void subscribe(Publisher<? extends T> first, Publisher<? extends T> second) {
            // A synchronous source may drive drain from inside these calls, before the second
            // source is even subscribed.
            first.subscribe(subscriber1);
            second.subscribe(subscriber2);
        }

        @Override
        public void cancel() {
            super.cancel();
            subscriber1.cancel();
            subscriber2.cancel();

            // The queues are cleared here only if no drain is running; otherwise the running drain
            // sees isCancelled and clears them. The increment is never undone, so later drain
            // calls return at once.
            if (wip.getAndIncrement() == 0) {
                subscriber1.clear();
                subscriber2.clear();
            }
        }

        /**
         * Stops both sources and drops their buffered items; it is called only from inside drain.
         */
        public void cancelAndClear() {
            subscriber1.cancel();
            subscriber1.clear();
            subscriber2.cancel();
            subscriber2.clear();
        }

        @Override
        public void innerError(Throwable e) {
            // Errors that errors.addThrowable does not accept go to RxJavaPlugins.onError instead of
            // downstream.
            if (errors.addThrowable(e)) {
                drain();
            } else {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void drain() {

            if (wip.getAndIncrement() != 0) {
                return;
            }

            // The number of drain calls this pass accounts for; subtracting it at the end leaves
            // the count of calls that arrived in the meantime.
            int missed = 1;

            for (; ; ) {

                // Each queue is set in its subscriber's onSubscribe. Until both exist, only isCancelled() and
                // errors are checked.
                SimpleQueue<T> q1 = subscriber1.queue;
                SimpleQueue<T> q2 = subscriber2.queue;

                if (q1 != null && q2 != null) {
                    for (; ; ) {
                        if (isCancelled()) {
                            subscriber1.clear();
                            subscriber2.clear();
                            return;
                        } else {

                            Throwable ex = errors.get();
                            if (ex != null) {
                                cancelAndClear();

                                downstream.onError(errors.terminate());
                                return;
                            }

                            // done is read before polling. A source sets done only after its last
                            // item, so done together with an empty poll means that source has
                            // ended.
                            boolean d1 = subscriber1.done;
                            T a = v1;
                            if (a == null) {
                                try {
                                    a = q1.poll();
                                } catch (Throwable ex2) {
                                    Exceptions.throwIfFatal(ex2);
                                    cancelAndClear();
                                    errors.addThrowable(ex2);
                                    downstream.onError(errors.terminate());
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
                                    Exceptions.throwIfFatal(ex2);
                                    cancelAndClear();
                                    errors.addThrowable(ex2);
                                    downstream.onError(errors.terminate());
                                    return;
                                }
                                v2 = other;
                            }
                            boolean e2 = other == null;

                            // Example: first emits 1,2 and second emits 1,2,3. After two equal
                            // pairs both sources are done, v1 is empty and v2 holds 3, so e1 != e2
                            // and the next check yields false.
                            if (d1 && d2 && e1 && e2) {
                                complete(true);
                                return;
                            }
                            // If only one side is done and empty while the other is still active,
                            // neither ending matches and the loop waits for more signals.
                            if (d1 && d2 && e1 != e2) {
                                cancelAndClear();
                                complete(false);
                                return;
                            }
                            // Only a full pair is compared; with either side empty, the inner loop
                            // breaks to wait for more signals.
                            if (!e1 && !e2) {
                                boolean c;

                                try {
                                    c = comparer.test(a, other);
                                } catch (Throwable ex2) {
                                    Exceptions.throwIfFatal(ex2);
                                    cancelAndClear();
                                    errors.addThrowable(ex2);
                                    downstream.onError(errors.terminate());
                                    return;
                                }

                                if (!c) {
                                    cancelAndClear();
                                    complete(false);
                                    return;
                                }

                                // Clearing both slots lets the next pass poll a fresh pair.
                                v1 = null;
                                v2 = null;
                            } else {
                                break;
                            }
                        }

                        // Each consumed pair counts toward replenishing both sources.
                        subscriber1.replenish();
                        subscriber2.replenish();
                    }
                } else {
                    if (isCancelled()) {
                        subscriber1.clear();
                        subscriber2.clear();
                        return;
                    }

                    Throwable ex = errors.get();
                    if (ex != null) {
                        cancelAndClear();

                        downstream.onError(errors.terminate());
                        return;
                    }
                }

                missed = wip.addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }
    }

    /**
     * Buffers one source for the coordinator. queue is set once in onSubscribe and read by drain,
     * possibly from another thread.
     */
    public static final class EqualInnerSubscriber<T> extends AtomicReference<Subscription> implements FlowableSubscriber<T> {

        public static final long serialVersionUID = 4804128302091633067L;
        public final EqualCoordinatorListener parent;
        public final int prefetch;
        /**
         * limit is prefetch minus a quarter of it. Example: prefetch 128 gives 128 - 32 = 96, so
         * after 96 consumed items another 96 are requested.
         */
        public final int limit;
        /**
         * Counts items consumed since the last request; it is changed only by replenish.
         */
        public long produced;

        public volatile SimpleQueue<T> queue;

        public volatile boolean done;

        /**
         * In NONE mode onNext fills an SpscArrayQueue; in ASYNC mode items are read from the
         * upstream QueueSubscription; in SYNC mode all items are already available in the
         * subscription.
         */
        public int fusionMode;

        public EqualInnerSubscriber(EqualCoordinatorListener parent, int prefetch) {
            this.parent = parent;
            this.limit = prefetch - (prefetch >> 2);
            this.prefetch = prefetch;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // setOnce keeps only the first Subscription.
            if (SubscriptionHelper.setOnce(this, s)) {
                if (s instanceof QueueSubscription) {
                    QueueSubscription<T> qs = (QueueSubscription<T>) s;

                    // ask for queue fusion; 1 is synchronous, 2 asynchronous
                    int m = qs.requestFusion(QueueSubscription.ANY);
                    // SYNC mode marks done at once and requests nothing; replenish skips this mode
                    // too.
                    if (m == QueueSubscription.SYNC) {
                        fusionMode = m;
                        queue = qs;
                        done = true;
                        parent.drain();
                        return;
                    } else if (m == QueueSubscription.ASYNC) {
                        fusionMode = m;
                        queue = qs;

                        // Items are pulled by poll in drain, yet prefetch is still requested so
                        // the source starts producing.
                        s.request(prefetch);
                        return;
                    }
                }
                // Without fusion, a queue of prefetch capacity holds items until drain consumes
                // them.
                queue = new SpscArrayQueue<T>(prefetch);

                s.request(prefetch);
            }
        }

        @Override
        public void onNext(T t) {
            // In fused mode the item already sits in the upstream queue, so only drain runs.
            if (fusionMode == QueueSubscription.NONE) {
                // A full queue means the source sent more than was requested, and this becomes a
                // MissingBackpressureException.
                if (!queue.offer(t)) {
                    onError(new MissingBackpressureException());
                    return;
                }
            }
            parent.drain();
        }

        @Override
        public void onError(Throwable t) {
            // The coordinator records the error and lets drain report it downstream.
            parent.innerError(t);
        }

        @Override
        public void onComplete() {
            // done is set before drain runs, so drain can decide whether an empty queue is final.
            done = true;
            parent.drain();
        }

        public void replenish() {
            if (fusionMode != QueueSubscription.SYNC) {
                long p = produced + 1;
                // Example with limit 96: the 96th call requests 96 and resets produced to zero;
                // calls 1 to 95 only count.
                if (p >= limit) {
                    produced = 0;
                    get().request(p);
                } else {
                    produced = p;
                }
            }
        }

        public void cancel() {
            SubscriptionHelper.cancel(this);
        }

        /**
         * Only buffered items are dropped; the Subscription is left untouched.
         */
        public void clear() {
            SimpleQueue<T> q = queue;
            if (q != null) {
                q.clear();
            }
        }
    }
}
