/*
 * One shared, stateless function that turns a MaybeSource into a Flowable by wrapping it in
 * MaybeToFlowable. typed() casts the single enum instance to the caller's element type. The cast
 * works because the wrapping does not depend on the type.
 */
package unnamed;

import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.maybe.MaybeToFlowable;
import org.reactivestreams.Publisher;

public enum ToFlowableFunction implements Function<MaybeSource<Object>, Publisher<Object>> {
    INSTANCE;

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static <T> Function<MaybeSource<T>, Publisher<T>> typed() {
        //noinspection unchecked
        return (Function)INSTANCE;
    }

    @Override
    public Publisher<Object> apply(MaybeSource<Object> t) throws Exception {
        return new MaybeToFlowable<Object>(t);
    }
}
