// Stand-in for the reactive library's fusion interface: toSingle gives the operator in its other form.
package unnamed;

public interface FuseToSingle<T> {
    Maybe<T> toSingle();
}
