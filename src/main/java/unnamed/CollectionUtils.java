/*
 * Treats a null collection the same as one with no elements.
 */
package unnamed;

import java.util.Collection;

public class CollectionUtils {
    public static <T> boolean isEmpty(Collection<T> collection){
        return null == collection || collection.isEmpty();
    }
}
