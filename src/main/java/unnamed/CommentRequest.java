package unnamed;

/** A comment sent to a live over HTTP. */
public class CommentRequest {

    public String liveId;
    public String commentContent;
    public String referer;
}
