package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A head image that may show an animated picture.
 */
public class TxToGifImageView extends ImageView {
    public TxToGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
