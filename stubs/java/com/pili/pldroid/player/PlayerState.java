// Stand-in for the PLDroid player SDK (com.pili.pldroid.player): the player's states.
package com.pili.pldroid.player;

public enum PlayerState {
    IDLE, PREPARING, PREPARED, PLAYING, PAUSED, BUFFERING, RECONNECTING, PLAYING_CACHE, COMPLETED, ERROR, DESTROYED
}
