/*
 * Shows a three-second countdown on a TextView, then calls back with true once the timer ends.
 */
package unnamed;

import android.os.CountDownTimer;
import android.widget.TextView;

/** Counts 3, 2, 1 on the view, one a second, then reports success. */
public class CreateCountDown extends CountDownTimer {

    private final TextView view;
    private final ResultCallback callback;

    public CreateCountDown(TextView view, ResultCallback callback) {
        super(3000, 1000);
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds the remaining millis up to whole seconds, so 2990 ms shows (2990+999)/1000 = 3
        // rather than 2.
        view.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        // A null callback is allowed; the countdown then just ends.
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
