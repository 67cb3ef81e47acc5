// Stands in for RxJava's AbstractFlowableWithUpstream (io.reactivex.internal.operators.flowable, package-private in
// its jar): a Flowable operator over one upstream flowable.
package unnamed;

import io.reactivex.Flowable;

public abstract class AbstractFlowableWithUpstream<T, R> extends Flowable<R> {
    protected final Flowable<T> source;

    public AbstractFlowableWithUpstream(Flowable<T> source) {
        this.source = source;
    }
}
