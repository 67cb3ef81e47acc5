/*
 * Drives each operator with test-controlled sources (Src for Maybe/Single, Flow for Flowable,
 * Other as a publisher the test signals by hand) and a Rec subscriber that writes every signal it
 * receives as text. Each test compares that text with the expected order of subscribe, items and
 * end. It also checks side effects on the sources, such as disposed, cancelled or requested
 * amounts. Errors that cannot be delivered downstream land in `hooked` through the
 * uncaught-exception handler that is set before each test and removed after it.
 */
package unnamed;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/** Jobs R1-R10: each operator subscribed as the library joins them, its signals read in order. */
public class ReactiveOperatorsTest {

    /**
     * Passed to Src, this marks a source that subscribes and then stays silent, so the test can
     * dispose it or signal it by hand later.
     */
    static final Object NONE = new Object();

    /** Errors with nowhere to go, from the plugin hook (the thread's uncaught-exception handler). */
    final List<Throwable> hooked = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void hook() {
        // The handler is installed on the test thread only, and unhook removes it, so it does not
        // catch errors in other tests.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> hooked.add(e));
    }

    @After
    public void unhook() {
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }

    @Test
    public void doFinallyRunsTheActionOnceAfterDownstream() {
        Rec r = new Rec();
        new SingleDoFinally<>(new Src(5), () -> r.events.add("finally")).subscribe(r);
        // The action has already run after the success, and disposing afterwards does not run it
        // again, so "finally" appears only once.
        r.d.dispose();
        assertEquals("[sub, success 5, finally]", r.toString());

        Rec failed = new Rec();
        // When the action throws, the downstream still gets the source's IOException, and the
        // action's exception goes to the hook, as hooked.get(0) shows below.
        new SingleDoFinally<>(new Src(new IOException("boom")), () -> {
            failed.events.add("finally");
            throw new IllegalStateException("action");
        }).subscribe(failed);
        assertEquals("[sub, error java.io.IOException: boom, finally]", failed.toString());
        assertEquals("action", hooked.get(0).getMessage());

        Rec done = new Rec();
        // An empty source gives "complete" first and then the action.
        new SingleDoFinally2<>(new Src(null), () -> done.events.add("finally")).subscribe(done);
        assertEquals("[sub, complete, finally]", done.toString());

        Src never = new Src(NONE);
        Rec gone = new Rec();
        // Disposing twice runs the action only once, and it passes the dispose on to the silent
        // source.
        new SingleDoFinally2<>(never, () -> gone.events.add("finally")).subscribe(gone);
        gone.d.dispose();
        gone.d.dispose();
        assertEquals("[sub, finally]", gone.toString());
        assertTrue(never.disposed);
    }

    @Test
    public void takeUntilGivesTheMainValueOrCancelsOnOther() {
        Other other = new Other();
        Rec r = new Rec();
        new SingleTakeUntil<>(new Src(7), other).subscribe(r);
        assertEquals("[sub, success 7]", r.toString());
        // The other publisher is asked for an unbounded amount and is cancelled once the main
        // source has won.
        assertEquals(Long.MAX_VALUE, other.requested);
        assertTrue(other.cancelled);

        // Rounds 0, 1 and 2 signal the other publisher with an item, a completion and an error,
        // and then let the main source succeed. In each round the main source must end up
        // disposed, and its late success must not reach the downstream or the hook.
        String[] ends = new String[3];
        for (int i = 0; i < 3; i++) {
            Src main = new Src(NONE);
            other = new Other();
            Rec e = new Rec();
            new SingleTakeUntil<>(main, other).subscribe(e);
            if (i == 0) {
                other.sub.onNext("x");
            } else if (i == 1) {
                other.sub.onComplete();
            } else {
                other.sub.onError(new IOException("other"));
            }
            main.observer.onSuccess(1);
            assertTrue(main.disposed);
            ends[i] = e.toString();
        }
        // An item or a completion from the other publisher becomes a CancellationException, while
        // its own error is passed through as it is.
        assertEquals("[[sub, error java.util.concurrent.CancellationException], "
                + "[sub, error java.util.concurrent.CancellationException], "
                + "[sub, error java.io.IOException: other]]", Arrays.toString(ends));
        assertTrue(hooked.isEmpty());
    }

    @Test
    public void takeUntilDisposeAlsoCancelsTheOther() {
        Src main = new Src(NONE);
        Other other = new Other();
        Rec r = new Rec();
        new SingleTakeUntil<>(main, other).subscribe(r);
        // A dispose from downstream disposes the main source and cancels the other publisher. A
        // later item from the other publisher is ignored.
        r.d.dispose();
        assertTrue(main.disposed);
        assertTrue(other.cancelled);
        other.sub.onNext("late");
        assertEquals("[sub]", r.toString());
        assertTrue(hooked.isEmpty());
    }

    @Test
    public void delayDeliversEachEndOnTheSchedulerAfterTheDelay() throws Exception {
        Scheduler scheduler = scheduler();
        MaybeSource<Object> value = o -> {
            o.onSubscribe(Disposables.empty());
            o.onSuccess(1);
        };
        MaybeSource<Object> failure = o -> {
            o.onSubscribe(Disposables.empty());
            o.onError(new IOException("late"));
        };
        List<String> ends = new ArrayList<>();
        // The three sources end with a value, an error and an empty completion (a RunnableSingle
        // with a no-op body). Each end must arrive at least 100 ms after subscribe, on the
        // "scheduler" thread.
        for (MaybeSource<Object> source : Arrays.asList(value, failure, new RunnableSingle<Object>(() -> { }))) {
            Rec r = new Rec();
            long start = System.nanoTime();
            new SingleDelay<>(source, 100, MILLISECONDS, scheduler).subscribe(r);
            assertTrue(r.done.await(5, SECONDS));
            assertTrue(System.nanoTime() - start >= MILLISECONDS.toNanos(100));
            assertEquals("scheduler", r.thread);
            // Index 1 is the end signal, because index 0 is always "sub".
            ends.add(r.events.get(1));
        }
        assertEquals("[success 1, error java.io.IOException: late, complete]", ends.toString());

        Rec gone = new Rec();
        // Disposed before the 100 ms are up, the delayed success never arrives, as the 300 ms wait
        // that runs out shows.
        new SingleDelay<>(value, 100, MILLISECONDS, scheduler).subscribe(gone);
        gone.d.dispose();
        assertFalse(gone.done.await(300, MILLISECONDS));
        assertEquals("[sub]", gone.toString());
    }

    @Test
    public void zipCombinesAllValuesAndCompletesWhenEmpty() {
        Function<Object[], Object> join = Arrays::toString;
        List<Src> nine = new ArrayList<>();
        // Sources 0 to 8 all succeed at once, and the combiner Arrays::toString joins their values
        // in list order.
        for (int i = 0; i < 9; i++) {
            nine.add(new Src(i));
        }
        Rec all = new Rec();
        new SingleZipArray<Object, Object>(nine, join).subscribe(all);
        assertEquals("[sub, success [0, 1, 2, 3, 4, 5, 6, 7, 8]]", all.toString());

        Rec one = new Rec();
        new SingleZipArray<Object, Object>(Arrays.asList(new Src(3)), join).subscribe(one);
        assertEquals("[sub, success [3]]", one.toString());

        Rec none = new Rec();
        // With no sources at all, the combiner is never called and the downstream gets only a
        // completion.
        new SingleZipArray<Object, Object>(new ArrayList<Src>(), join).subscribe(none);
        assertEquals("[sub, complete]", none.toString());
    }

    @Test
    public void zipRefusesANullSourceAndStopsAtTheFirstError() {
        Function<Object[], Object> join = Arrays::toString;
        Rec nulls = new Rec();
        // A null entry fails the whole zip with a NullPointerException and the message shown.
        new SingleZipArray<Object, Object>(Arrays.asList(new Src(1), null), join).subscribe(nulls);
        assertEquals("[sub, error java.lang.NullPointerException: One of the sources is null]", nulls.toString());

        Src waiting = new Src(NONE);
        Src unsubscribed = new Src(2);
        Rec failed = new Rec();
        // The error from the second source disposes the first, still waiting source. The third
        // source is never subscribed, so its observer stays null.
        new SingleZipArray<Object, Object>(Arrays.asList(waiting, new Src(new IOException("zip")), unsubscribed),
                join).subscribe(failed);
        assertEquals("[sub, error java.io.IOException: zip]", failed.toString());
        assertTrue(waiting.disposed);
        assertNull(unsubscribed.observer);

        Rec thrown = new Rec();
        // An exception thrown by the combiner reaches the downstream as the error.
        new SingleZipArray<Object, Object>(Arrays.asList(new Src(1), new Src(2)), v -> {
            throw new IOException("combiner");
        }).subscribe(thrown);
        assertEquals("[sub, error java.io.IOException: combiner]", thrown.toString());
    }

    @Test
    public void isEmptyTellsEmptyFromValue() {
        Rec empty = new Rec();
        Rec value = new Rec();
        Rec failed = new Rec();
        Rec fused = new Rec();
        new MaybeIsEmpty<>(new Src(null)).subscribe(empty);
        new MaybeIsEmpty<>(new Src(4)).subscribe(value);
        new MaybeIsEmpty<>(new Src(new IOException("x"))).subscribe(failed);
        // The fused form is checked as well and must give the same false for a value.
        new MaybeIsEmpty<>(new Src(4)).fuseToMaybe().subscribe(fused);
        assertEquals("[sub, success true]", empty.toString());
        assertEquals("[sub, success false]", value.toString());
        assertEquals("[sub, error java.io.IOException: x]", failed.toString());
        assertEquals("[sub, success false]", fused.toString());
    }

    @Test
    public void skipDropsTheFirstItems() {
        ObservableSource<Object> numbers = o -> {
            o.onSubscribe(Disposables.empty());
            for (int i = 1; i <= 4; i++) {
                o.onNext(i);
            }
            o.onError(new IOException("end"));
        };
        Rec r = new Rec();
        // With a count of 2, items 1 and 2 are dropped, while 3, 4 and the error pass through.
        new SkipObservable<>(numbers, 2).subscribe(r);
        assertEquals("[sub, next 3, next 4, error java.io.IOException: end]", r.toString());
    }

    @Test
    public void timerEmitsZeroAfterTheDelayOnlyWhenRequested() throws Exception {
        Scheduler scheduler = scheduler();
        Rec asked = new Rec();
        Rec unasked = new Rec();
        // A request of 0 means Rec never requests, so the timer has no demand when it fires.
        unasked.request = 0;
        Rec cancelled = new Rec();
        long start = System.nanoTime();
        new FlowableTimer(100, MILLISECONDS, scheduler).subscribe(asked);
        new FlowableTimer(100, MILLISECONDS, scheduler).subscribe(unasked);
        new FlowableTimer(100, MILLISECONDS, scheduler).subscribe(cancelled);
        // The timer is cancelled before its 100 ms are up, so later it must deliver nothing.
        cancelled.s.cancel();
        assertTrue(asked.done.await(5, SECONDS));
        assertTrue(System.nanoTime() - start >= MILLISECONDS.toNanos(100));
        assertTrue(unasked.done.await(5, SECONDS));
        assertFalse(cancelled.done.await(200, MILLISECONDS));
        assertEquals("[sub, next 0, complete]", asked.toString());
        // Firing without a request gives a MissingBackpressureException instead of the 0.
        assertEquals("[sub, error io.reactivex.exceptions.MissingBackpressureException: Can't deliver value due to lack of requests]", unasked.toString());
        assertEquals("[sub]", cancelled.toString());
    }

    @Test
    public void doOnEachHandsUnrequestedItemsToTheConsumer() {
        List<Object> dropped = new ArrayList<>();
        // Flow pushes all five items without regard to requests. With a request of 2, items 1 and
        // 2 go downstream and 3, 4 and 5 go to the consumer.
        Flow source = new Flow(null, 1, 2, 3, 4, 5);
        Rec r = new Rec();
        r.request = 2;
        new FlowableDoOnEach<>(source, dropped::add).subscribe(r);
        assertEquals("[sub, next 1, next 2, complete]", r.toString());
        assertEquals("[3, 4, 5]", dropped.toString());
        // The operator itself asks upstream for an unbounded amount.
        assertEquals(Long.MAX_VALUE, source.requested);

        Rec quiet = new Rec();
        quiet.request = 1;
        // With no consumer, the item beyond the request (2) is dropped quietly and the completion
        // still arrives.
        new FlowableDoOnEach<>(new Flow(null, 1, 2)).subscribe(quiet);
        assertEquals("[sub, next 1, complete]", quiet.toString());

        Flow refused = new Flow(null, 1, 2);
        Rec failed = new Rec();
        failed.request = 0;
        // When the consumer throws on the first unrequested item, the downstream gets that error
        // and the upstream is cancelled.
        new FlowableDoOnEach<>(refused, v -> {
            throw new IOException("full");
        }).subscribe(failed);
        assertEquals("[sub, error java.io.IOException: full]", failed.toString());
        assertTrue(refused.cancelled);
    }

    @Test
    public void sequenceEqualComparesPairwise() {
        BiPredicate<Object, Object> same = Objects::equals;
        Rec equal = new Rec();
        new FlowableSequenceEqual<>(new Flow(null, 1, 2, 3), new Flow(null, 1, 2, 3), same, 8).subscribe(equal);
        assertEquals("[sub, next true, complete]", equal.toString());

        // {1, 2} ends early and {1, 3, 3} differs at the second item. Both give false and cancel
        // both flows.
        Object[][] seconds = {{1, 2}, {1, 3, 3}};
        for (Object[] second : seconds) {
            Flow a = new Flow(null, 1, 2, 3);
            Flow b = new Flow(null, second);
            Rec r = new Rec();
            new FlowableSequenceEqual<>(a, b, same, 8).subscribe(r);
            assertEquals("[sub, next false, complete]", r.toString());
            assertTrue(a.cancelled && b.cancelled);
        }
    }

    @Test
    public void sequenceEqualFailsOnErrorOrOverflow() {
        BiPredicate<Object, Object> same = Objects::equals;
        Rec failed = new Rec();
        // An error from one side ends the comparison with that error, even though the other side
        // could still go on.
        new FlowableSequenceEqual<>(new Flow(new IOException("seq"), 1), new Flow(null, 1, 2), same, 8).subscribe(failed);
        assertEquals("[sub, error java.io.IOException: seq]", failed.toString());

        Rec overflow = new Rec();
        // Each Flow pushes three items into a prefetch buffer of 2, which overflows as a
        // MissingBackpressureException.
        new FlowableSequenceEqual<>(new Flow(null, 1, 2, 3), new Flow(null, 1, 2, 3), same, 2).subscribe(overflow);
        assertEquals("[sub, error io.reactivex.exceptions.MissingBackpressureException]", overflow.toString());
    }

    @Test
    public void maybeAsPublisherRunnableAsMaybeAndEmitterSourcePushes() throws Exception {
        // The Maybe turned into a Publisher holds back its value 9 until a request comes in, and
        // then emits it and completes.
        Publisher<Object> published = ToFlowableFunction.typed().apply(o -> {
            o.onSubscribe(Disposables.empty());
            o.onSuccess(9);
        });
        Rec late = new Rec();
        late.request = 0;
        published.subscribe(late);
        assertEquals("[sub]", late.toString());
        late.s.request(1);
        assertEquals("[sub, next 9, complete]", late.toString());

        List<String> runs = new ArrayList<>();
        Rec ran = new Rec();
        // A RunnableSingle turned into a Flowable runs its body and completes without an item.
        ToFlowableFunction.typed().apply(new RunnableSingle<Object>(() -> runs.add("run"))).subscribe(ran);
        assertEquals("[sub, complete]", ran.toString());

        Rec failed = new Rec();
        new RunnableSingle<Object>(() -> {
            throw new IllegalStateException("run failed");
        }).subscribe(failed);
        assertEquals("[sub, error java.lang.IllegalStateException: run failed]", failed.toString());

        Rec gone = new Rec();
        // Rec disposes from inside onSubscribe, so the body is skipped and "never" is not added to
        // runs.
        gone.disposeAtOnce = true;
        new RunnableSingle<Object>(() -> runs.add("never")).subscribe(gone);
        assertEquals("[sub]", gone.toString());
        // call() runs the body directly and returns null. That is why runs ends as [run, call].
        assertNull(new RunnableSingle<Object>(() -> runs.add("call")).call());
        assertEquals("[run, call]", runs.toString());

        // An EmitterSource pushes its values into the emitter it is handed.
        List<String> pushed = new ArrayList<>();
        EmitterSource<Integer> source = e -> {
            e.onNext(1);
            e.onNext(2);
            e.onComplete();
        };
        source.subscribe(new Emitter<Integer>() {
            @Override
            public void onNext(Integer value) {
                pushed.add("next " + value);
            }

            @Override
            public void onError(Throwable error) {
                pushed.add("error " + error);
            }

            @Override
            public void onComplete() {
                pushed.add("complete");
            }
        });
        assertEquals("[next 1, next 2, complete]", pushed.toString());
    }

    /** A scheduler that runs each task on its own daemon thread, named "scheduler", after the delay. */
    static Scheduler scheduler() {
        // Every call makes a new single-thread executor. Its daemon thread lets the test JVM exit
        // even though the executor is never shut down.
        return Schedulers.from(Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "scheduler");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Records every signal it gets, in order, as text. */
    static final class Rec implements MaybeObserver<Object>, SingleObserver<Object>, Observer<Object>,
            FlowableSubscriber<Object> {
        /**
         * The list is synchronized because delayed and timer signals arrive on the scheduler
         * thread while the test thread reads it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * The latch opens on any end signal (success, error or completion), so tests on other
         * threads wait on it.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Unbounded by default. A value of 0 skips the request, so the test can keep the
         * Subscription and request later.
         */
        long request = Long.MAX_VALUE;
        boolean disposeAtOnce;
        /**
         * Set to the name of the thread that delivered the end signal.
         */
        String thread;
        Disposable d;
        Subscription s;

        @Override
        public void onSubscribe(Disposable d) {
            this.d = d;
            events.add("sub");
            if (disposeAtOnce) {
                d.dispose();
            }
        }

        @Override
        public void onSubscribe(Subscription s) {
            this.s = s;
            events.add("sub");
            if (request > 0) {
                s.request(request);
            }
        }

        @Override
        public void onNext(Object value) {
            events.add("next " + value);
        }

        @Override
        public void onSuccess(Object value) {
            end("success " + value);
        }

        @Override
        public void onError(Throwable e) {
            end("error " + e);
        }

        @Override
        public void onComplete() {
            end("complete");
        }

        void end(String event) {
            // The thread name is stored before the latch opens, so a test that returns from
            // done.await() sees it.
            thread = Thread.currentThread().getName();
            events.add(event);
            done.countDown();
        }

        @Override
        public String toString() {
            return events.toString();
        }
    }

    /**
     * A source that gives itself as the disposable, then a value, an error (a Throwable), empty (null) or NONE.
     * As a SingleSource it goes through Maybe.toSingle(): an empty end reaches the observer as NoSuchElementException.
     */
    static final class Src extends Maybe<Object> implements io.reactivex.SingleSource<Object>, Disposable {
        final Object signal;
        MaybeObserver<? super Object> observer;
        boolean disposed;

        Src(Object signal) {
            this.signal = signal;
        }

        @Override
        public void subscribeActual(MaybeObserver<? super Object> o) {
            // The observer is kept so a test can signal success on a silent (NONE) source later.
            observer = o;
            // Src hands itself over as the Disposable, so its `disposed` flag shows whether the
            // operator disposed upstream.
            o.onSubscribe(this);
            if (signal instanceof Throwable) {
                o.onError((Throwable) signal);
            } else if (signal == null) {
                o.onComplete();
            } else if (signal != NONE) {
                o.onSuccess(signal);
            }
        }

        @Override
        public void subscribe(io.reactivex.SingleObserver<? super Object> o) {
            toSingle().subscribe(o);
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    /** A flowable that emits its items at once, whatever was requested, until cancelled; then error or completion. */
    static final class Flow extends Flowable<Object> implements Subscription {
        final Throwable error;
        final Object[] items;
        long requested;
        boolean cancelled;

        Flow(Throwable error, Object... items) {
            this.error = error;
            this.items = items;
        }

        @Override
        public void subscribeActual(Subscriber<? super Object> s) {
            // Items are emitted whatever `requested` says. This is what lets tests push past
            // demand, and cancel is checked before each item and before the end.
            s.onSubscribe(this);
            for (Object item : items) {
                if (cancelled) {
                    return;
                }
                s.onNext(item);
            }
            if (cancelled) {
                return;
            } else if (error != null) {
                s.onError(error);
            } else {
                s.onComplete();
            }
        }

        @Override
        public void request(long n) {
            // Requests add up, so a test can read the total the operator asked for.
            requested += n;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** A publisher that keeps its subscriber for the test to signal. */
    static final class Other implements Publisher<Object>, Subscription {
        Subscriber<? super Object> sub;
        long requested;
        boolean cancelled;

        @Override
        public void subscribe(Subscriber<? super Object> s) {
            // The subscriber is stored so the test can send items, a completion or an error
            // whenever it chooses.
            sub = s;
            s.onSubscribe(this);
        }

        @Override
        public void request(long n) {
            requested += n;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
