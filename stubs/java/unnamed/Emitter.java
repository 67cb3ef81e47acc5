// Stand-in for the reactive library's Emitter: the handle an EmitterSource receives (no member is called on it here).
package unnamed;

public interface Emitter<T> {
}
