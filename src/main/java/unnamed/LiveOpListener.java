package unnamed;

import java.util.HashMap;

/** Told of the live-op IM events 59, 60 and 67 (registered under "LISTENER_IM_LIVE_OP"). */
public interface LiveOpListener {

    void onLiveOp(HashMap<String, String> data);
}
