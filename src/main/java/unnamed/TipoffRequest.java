package unnamed;

/** A report (tip-off) about a live. */
public class TipoffRequest {

    public String liveId;
    public String content;
}
