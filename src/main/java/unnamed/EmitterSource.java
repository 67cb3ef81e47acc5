/*
 * Single-method hook that pushes values into an RxJava Emitter and may throw.
 */
package unnamed;

import io.reactivex.Emitter;
import io.reactivex.annotations.NonNull;

public interface EmitterSource<T>
{
    void subscribe(@NonNull Emitter<T> e) throws Exception;
}
