// Stand-in for the PLDroid player SDK (com.pili.pldroid.player): a listener of the player.
package com.pili.pldroid.player;

public interface PLOnAudioFrameListener {

    void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int datawidth, long ts);
}
