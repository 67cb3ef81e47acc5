package unnamed;

import com.pili.pldroid.player.PLOnErrorListener;
import com.ralreno.core.util.Log;

/** Logs a player error and keeps the player from showing its own error. */
public class PlayerErrorListener implements PLOnErrorListener {

    @Override
    public boolean onError(int code) {
        Log.e("Player", "error " + code);
        return true;
    }
}
