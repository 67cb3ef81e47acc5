package unnamed;

/**
 * A publisher event: its id and the value it carries.
 */
public class EventMessage {
    public final int id;
    public final Payload<?> payload;

    public EventMessage(int id, Payload<?> payload) {
        this.id = id;
        this.payload = payload;
    }

    public static class Payload<T> {
        public final T value;

        public Payload(T value) {
            this.value = value;
        }
    }
}
