package unnamed;

/**
 * What a RequestTransformer gives for its upstream.
 */
public interface RequestSource {
}
