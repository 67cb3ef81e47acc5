package unnamed;

/** A live float's view: the live it shows, released on destroy. */
public interface LiveFloatView {

    VideoLiveInfo getLiveData();

    void onDestroy();
}
