/*
 * Redeclares RxJava's single-value observer callbacks under the same names, keeping non-null
 * annotations on each argument.
 */
package unnamed;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public interface SingleObserver<T> extends io.reactivex.SingleObserver<T> {


    void onSubscribe(@NonNull Disposable d);

    void onSuccess(@NonNull T t);

    void onError(@NonNull Throwable e);

}
