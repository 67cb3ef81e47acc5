// Stand-in for the PLDroid player SDK (com.pili.pldroid.player): a listener of the player.
package com.pili.pldroid.player;

public interface PLOnErrorListener {

    /** Error code: the stream could not be opened. */
    int ERROR_CODE_OPEN_FAILED = -2;
    /** Error code: reading the stream failed; the player reconnects by itself. */
    int ERROR_CODE_IO_ERROR = -3;

    boolean onError(int errorCode);
}
