package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Proxy;

/**
 * The host's part that Robolectric 4.18.1 lacks: the system's screen projection service, which
 * hands out a projection once the user has allowed the capture (unless a test says it has none).
 */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {
    /** False: the system hands out no projection. */
    public static boolean grants = true;

    @Resetter
    public static void reset() {
        grants = true;
    }

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        return resultCode == Activity.RESULT_OK && resultData != null && grants ? projection(RuntimeEnvironment.getApplication()) : null;
    }

    /** A projection whose system side answers every call with nothing. */
    public static MediaProjection projection(Context context) {
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);
        return new MediaProjection(context, impl);
    }
}
