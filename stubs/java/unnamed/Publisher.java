// Stand-in for the reactive library's Publisher: a(s) subscribes s.
package unnamed;

public interface Publisher<T> {
    void a(FlowableSubscriber<? super T> s);
}
