package unnamed;

import android.content.Context;

/**
 * Calls numbers into a conference: the backend rings each one on the given channel.
 */
public class CallService {

    private final Context context;

    public CallService(Context context) {
        this.context = context;
    }

    /** mobiles: one number or several joined by commas. */
    public ApiResult inviteToConf(String mobiles, String confId, String channel, String meetingId) {
        return new ConfApi(context).notifyInvite(confId, mobiles, channel, meetingId);
    }
}
