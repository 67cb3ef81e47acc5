package unnamed;

/**
 * One friend-circle post: a share card (type "2") or a domain entry.
 */
public class ResponseData {
    public String type;
    public String postId;
    public String shareTitle;
    public String shareContent;
    public String shareImage;
    public String shareLink;
    public String content;
    public String currentUser;
}
