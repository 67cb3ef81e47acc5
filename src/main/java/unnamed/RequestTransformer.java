package unnamed;

import io.reactivex.annotations.NonNull;

/**
 * Maps a RequestStream to a RequestSource. Argument and result are annotated non-null.
 */
public interface RequestTransformer {

    @NonNull
    RequestSource apply(@NonNull RequestStream upstream);
}
