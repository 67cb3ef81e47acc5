/*
 * Boots the app once under Robolectric with native graphics. It starts BackendServer and binds an
 * account number, taken from the system property oncon.account or a default. It then builds
 * ConfEnterActivity and lets about a second of background replies reach the main thread. Finally
 * it prints the visible view tree and saves a PNG of the decor view.
 */
package com.ralreno.oncon.app.conf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.data.AccountData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.locks.LockSupport;

import stub.backend.BackendServer;

/**
 * The start: the backend stand-in runs, a signed-in account (the host app's part), then the
 * launcher. Prints the visible view tree and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        AccountData.getInstance().setBindphonenumber(System.getProperty("oncon.account", "13800000000"));
        ConfEnterActivity activity = Robolectric.buildActivity(ConfEnterActivity.class).setup().get();
        // Fifty rounds of a 20 ms park plus a main-looper idle, about one second, so results
        // posted from background threads are handled before the screen is captured.
        for (int i = 0; i < 50; i++) {
            LockSupport.parkNanos(20_000_000);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // setup() has laid out the decor view, so its size is non-zero; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist relative to the working directory, or opening the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is left out together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The resource entry name is shown only for views that have an id.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
