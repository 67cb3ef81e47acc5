package unnamed;

/** Filter of the live list requests. */
public class VideoLiveQuery {

    public String groupId;
    public String startTime;
    public String endTime;
    public String liveState;
}
