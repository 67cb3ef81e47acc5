package unnamed;

/**
 * An unchecked failure to build or parse JSON.
 */
public class JsonException extends RuntimeException {

    public JsonException(Throwable cause) {
        super(cause);
    }
}
