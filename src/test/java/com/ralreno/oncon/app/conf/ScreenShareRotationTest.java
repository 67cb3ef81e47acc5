/*
 * Checks that ScreenChangeService reports the screen size to the listeners in
 * ScreenChangeReceiver's static list when its orientation changes. A lambda listener stores the
 * width and height it receives. The test feeds the service a landscape configuration and then a
 * portrait one, and expects the two values to swap between them.
 */
package com.ralreno.oncon.app.conf;

import static org.junit.Assert.assertArrayEquals;

import android.content.res.Configuration;

import com.ralreno.oncon.app.conf.screenshare.receiver.ScreenChangeReceiver;
import com.ralreno.oncon.app.conf.screenshare.service.ScreenChangeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.OrientationListener;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareRotationTest {
    /**
     * Holds the last width and height passed to the listener, in that order; it is checked after
     * each rotation.
     */
    private final int[] size = new int[2];
    private final OrientationListener listener = (w, h) -> { size[0] = w; size[1] = h; };

    @After
    public void tearDown() {
        // The list is static and outlives this test instance, so a listener left in it would keep
        // receiving calls in later tests.
        ScreenChangeReceiver.listeners.remove(listener);
    }

    @Test
    public void rotationDuringShareTellsListenersTheScreenSize() {
        ServiceController<ScreenChangeService> service = Robolectric.buildService(ScreenChangeService.class).create();
        ScreenChangeReceiver.listeners.add(listener);
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.get().onConfigurationChanged(landscape);
        // Runs the work the change queued on the main thread before the array is checked.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[]{960, 540}, size);
        Configuration portrait = new Configuration();
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        service.get().onConfigurationChanged(portrait);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[]{540, 960}, size);
        service.destroy();
    }
}
