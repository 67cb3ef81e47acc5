/*
 * Subscribes upstream with unbounded demand and routes each item by downstream demand. While
 * requests are outstanding the item goes downstream; otherwise it is handed to the consumer. With
 * the one-argument constructor that consumer is this object, whose accept does nothing, so surplus
 * items are dropped. A failing consumer cancels upstream and ends the stream with that error.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.BackpressureHelper;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicLong;

public final class FlowableDoOnEach<T> extends AbstractFlowableWithUpstream<T, T> implements Consumer<T> {
    /**
     * Receives items that arrive while downstream demand is zero.
     */
    public final Consumer<? super T> onEach;

    public FlowableDoOnEach(Flowable<T> source) {
        super(source);
        this.onEach = this;
    }

    public FlowableDoOnEach(Flowable<T> source, Consumer<? super T> onEach) {
        super(source);
        this.onEach = onEach;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        source.subscribe(new DoOnEachSubscriber<T>(s, onEach));
    }

    @Override
    public void accept(T t) {
        // deliberately no op
    }

    /**
     * The AtomicLong value is the outstanding downstream demand: request adds to it, capped at
     * Long.MAX_VALUE, and each item sent downstream subtracts one.
     */
    public static final class DoOnEachSubscriber<T> extends AtomicLong implements FlowableSubscriber<T>,
        Subscription {
        public static final long serialVersionUID = -6246093802440953054L;
        public final Subscriber<? super T> downstream;
        public final Consumer<? super T> onEachConsumer;

        public Subscription upstream;

        /**
         * Set by the first onError or onComplete; afterwards items are ignored and a second error
         * goes to RxJavaPlugins.
         */
        public boolean done;

        public DoOnEachSubscriber(Subscriber<? super T> downstream, Consumer<? super T> onEachConsumer) {
            this.downstream = downstream;
            this.onEachConsumer = onEachConsumer;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                // Requests Long.MAX_VALUE upstream at once. Downstream demand only goes into this
                // object's own counter in request and is never passed upstream.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.add(this, n);
            }
        }

        @Override
        public void cancel() {
            // Only upstream is cancelled; done is left unchanged.
            upstream.cancel();
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            // Example: after request(2), the first two items go downstream and the counter reaches
            // 0, so the third item goes to the consumer.
            if (get() != 0) {
                downstream.onNext(t);
                BackpressureHelper.produced(this, 1);
            } else {
                // without outstanding requests the item goes to the consumer instead
                try {
                    onEachConsumer.accept(t);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    // Upstream is cancelled before the error is signalled, so the source stops
                    // while downstream terminates.
                    cancel();
                    onError(e);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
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
