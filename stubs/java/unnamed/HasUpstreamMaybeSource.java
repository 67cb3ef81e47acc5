// Stand-in for the reactive library's marker of an operator that exposes its upstream source.
package unnamed;

public interface HasUpstreamMaybeSource<T> {
    SingleSource<T> source();
}
