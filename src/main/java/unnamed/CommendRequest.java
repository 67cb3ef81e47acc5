package unnamed;

/** A like given to a live. */
public class CommendRequest {

    public String liveId;
}
