/*
 * Pairs a bitmap with a rotation in degrees and derives the rotated width and height, plus a
 * Matrix that turns the bitmap about its centre so it fits the rotated bounds.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateBitmap {

    public static final String TAG = "RotateBitmap";

    public Bitmap bitmap;

    public int rotation;

    public RotateBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    public RotateBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        // The remainder keeps its sign, so 450 becomes 90 and -90 stays -90.
        this.rotation = (rotation % 360);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return this.rotation;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getRotatedWidth() {
        if (isSideways()) return bitmap.getHeight();
        else return bitmap.getWidth();
    }

    public int getRotatedHeight() {
        if (isSideways()) return bitmap.getWidth();
        else return bitmap.getHeight();
    }

    // True when the rotation is an odd multiple of 90 degrees, so width and height swap.
    public boolean isSideways() {
        // For example, 270 / 90 is 3, which is odd, so the image is sideways; 180 gives 2, so it
        // is not.
        return rotation / 90 % 2 != 0;
    }

    public void recycle() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            // Nulling the field after recycling makes a second call do nothing.
            this.bitmap = null;
        }
    }

    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        if (this.rotation != 0) {
            // Moves the centre to the origin, rotates, then shifts to the centre of the rotated
            // bounds; for a 100x50 bitmap at 90 degrees the shifts are (-50,-25), then (25,50).
            matrix.preTranslate(-(this.bitmap.getWidth() / 2), -(this.bitmap.getHeight() / 2));
            matrix.postRotate(this.rotation);
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return matrix;
    }
}
