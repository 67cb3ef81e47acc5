/*
 * Zips any number of Maybe sources from an Iterable into one Maybe by applying combiner to an
 * array of their values. subscribeActual copies the sources into an array, then picks a path by
 * their count. With none it completes at once, with one it maps that value alone, and with more it
 * hands them to a MaybeZipArray.ZipCoordinator with one inner observer per source.
 */
package unnamed;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.Arrays;

/**
 * Waits for all Maybe sources to produce a value and applies a function over them
 * then signals the result.
 */
public final class SingleZipArray<T, R> extends Maybe<R> {

    public final Iterable<? extends MaybeSource<? extends T>> sourcesIterable;
    public final Function<? super Object[], ? extends R> combiner;

    public SingleZipArray(Iterable<? extends MaybeSource<? extends T>> sourcesIterable,
                          Function<? super Object[], ? extends R> combiner) {
        this.sourcesIterable = sourcesIterable;
        this.combiner = combiner;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super R> observer) {

        // Starts with 8 slots and grows by a quarter when full: 8 becomes 10, then 12, then 15.
        MaybeSource<? extends T>[] sources = new MaybeSource[8];
        int n = 0;
        try {
            for (MaybeSource<? extends T> element : sourcesIterable) {
                // A null entry ends the subscription with an error before any source is
                // subscribed.
                if (element == null) {
                    EmptyDisposable.error(new NullPointerException("One of the sources is null"), observer);
                    return;
                }
                if (n == sources.length) {
                    sources = Arrays.copyOf(sources, n + (n >> 2));
                }
                sources[n++] = element;
            }
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            EmptyDisposable.error(e, observer);
            return;
        }

        if (n == 0) {
            EmptyDisposable.complete(observer);
            return;
        }

        if (n == 1) {
            sources[0].subscribe(new MaybeMap.MapMaybeObserver<>(observer, new ZipArrayMapper()));
            return;
        }

        MaybeZipArray.ZipCoordinator<T, R> parent = new MaybeZipArray.ZipCoordinator<>(observer, n, combiner);
        // The coordinator is given to the observer before any source is subscribed, so the
        // observer can dispose it during the loop, which then stops.
        observer.onSubscribe(parent);

        for (int i = 0; i < n; i++) {
            if (parent.isDisposed()) {
                return;
            }
            sources[i].subscribe(parent.observers[i]);
        }
    }

    public final class ZipArrayMapper implements Function<T, R> {
        @Override
        public R apply(T t) throws Exception {
            // Wraps the single value in a one-element array so the combiner sees the same shape as
            // in the zip path.
            return combiner.apply(new Object[] { t });
        }
    }
}
