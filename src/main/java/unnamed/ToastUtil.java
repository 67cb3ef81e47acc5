package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast; duration 0 is short, 1 long.
 */
public class ToastUtil {

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
