// Stands in for RxJava's AbstractMaybeWithUpstream (io.reactivex.internal.operators.maybe, package-private in its
// jar): a Maybe operator over one upstream source.
package unnamed;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

public abstract class AbstractMaybeWithUpstream<T, R> extends Maybe<R> {
    protected final MaybeSource<T> source;

    public AbstractMaybeWithUpstream(MaybeSource<T> source) {
        this.source = source;
    }
}
