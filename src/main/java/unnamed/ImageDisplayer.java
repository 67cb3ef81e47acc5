/*
 * Defines how an image, given as a resource id or a Bitmap, is shown in an ImageView.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageDisplayer {
    void setImageResource(final int resId,final ImageView iv);
    void setImageBitmap(final Bitmap bitmap, final ImageView iv);
}
