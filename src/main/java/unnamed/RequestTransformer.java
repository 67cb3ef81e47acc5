package unnamed;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.annotations.NonNull;

/**
 * Maps a Completable to a CompletableSource. Argument and result are annotated non-null.
 */
public interface RequestTransformer {

    @NonNull
    CompletableSource apply(@NonNull Completable upstream);
}
