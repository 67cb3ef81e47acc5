// Stand-in for the reactive library's is-empty operator in Maybe form: true when the source ends empty, false on a value.
package unnamed;

public final class IsEmptyMaybe<T> extends Maybe<Boolean> {
    public final SingleSource<T> source;

    public IsEmptyMaybe(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super Boolean> observer) {
        source.subscribe(new MaybeIsEmpty.IsEmptyObserver<T>(observer));
    }
}
