// Stands in for RxJava's AbstractObservableWithUpstream (io.reactivex.internal.operators.observable, package-private
// in its jar): an Observable operator over one upstream source.
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public abstract class AbstractObservableWithUpstream<T, U> extends Observable<U> {
    protected final ObservableSource<T> source;

    public AbstractObservableWithUpstream(ObservableSource<T> source) {
        this.source = source;
    }
}
