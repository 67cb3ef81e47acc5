package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Lives a list request returned; loaded once the server answered with entries. */
public class VideoLiveListResult {

    public boolean loaded;
    public List<VideoLiveInfo> lives = new ArrayList<>();

    public void appendLive(VideoLiveInfo live) {
        lives.add(live);
    }

    public boolean containsGroup(String groupId) {
        for (VideoLiveInfo live : lives) {
            if (groupId != null && groupId.equals(live.groupId)) {
                return true;
            }
        }
        return false;
    }
}
