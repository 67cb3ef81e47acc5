// Stand-in for the reactive library's Emitter: the handle an EmitterSource receives, the library's own
// io.reactivex.Emitter (onNext, onError, onComplete).
package unnamed;

public interface Emitter<T> extends io.reactivex.Emitter<T> {
}
