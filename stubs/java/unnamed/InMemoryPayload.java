// Stands in for the RTMP library's marker of bodies that hand over their own bytes (getContentBytes, getContentSize).
package unnamed;

public interface InMemoryPayload {
}
