// Stand-in for the reactive library's FlowableSubscriber.
package unnamed;

public interface FlowableSubscriber<T> {
    void onSubscribe(Subscription s);

    void onNext(T value);

    void onError(Throwable e);

    void onComplete();
}
