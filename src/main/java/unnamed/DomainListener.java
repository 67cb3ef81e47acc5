package unnamed;

/**
 * Told about actions on the friend-circle posts of a DomainListAdapter.
 */
public interface DomainListener {
}
