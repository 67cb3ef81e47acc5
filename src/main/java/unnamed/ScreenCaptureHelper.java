package unnamed;

import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * Shares the screen once the user allowed the capture.
 */
public interface ScreenCaptureHelper {
    void setProjection(MediaProjection projection);

    void onCaptureResult(int resultCode, Intent data);

    void stop();
}
