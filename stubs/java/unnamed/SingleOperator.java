// Stand-in for the reactive library's operator base over one upstream source.
package unnamed;

public abstract class SingleOperator<T, R> extends Maybe<R> {
    public final SingleSource<T> source;

    public SingleOperator(SingleSource<T> source) {
        this.source = source;
    }
}
