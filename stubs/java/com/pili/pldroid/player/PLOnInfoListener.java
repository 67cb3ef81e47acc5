// Stand-in for the PLDroid player SDK (com.pili.pldroid.player): a listener of the player.
package com.pili.pldroid.player;

public interface PLOnInfoListener {

    void onInfo(int what, int extra);
}
