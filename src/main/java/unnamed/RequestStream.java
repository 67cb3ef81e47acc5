package unnamed;

/**
 * The upstream a RequestTransformer maps.
 */
public interface RequestStream {
}
