/*
 * Builds an AlertDialog with a DatePicker above a 24-hour TimePicker. Both start from the parsed
 * default text, or from the current time. Confirming formats the pickers back into "yyyy-MM-dd
 * HH:mm" and passes the text to the listener, if one is set. Cancel only closes the dialog. The
 * pickers and dialog are public, so callers can adjust them before show.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.ralreno.oncon.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date and a time in one dialog, starting from a "yyyy-MM-dd HH:mm" text; OK hands the
 * choice on in the same form.
 */
public class DateTimePicker {

    public interface OnDateTimeSelectedListener {
        void onDateSelected(String selectedDateTimeText);
    }

    public final DatePicker datePicker;
    public final TimePicker timePicker;
    public final AlertDialog dialog;
    /**
     * Read only when OK is pressed, so it may be set after construction or even after show.
     */
    private OnDateTimeSelectedListener listener;

    public DateTimePicker(Activity activity, String defaultText) {
        Calendar c = Calendar.getInstance();
        try {
            // A null or malformed default throws here and leaves the calendar at now.
            // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
            // rolls over instead of failing.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(defaultText);
            c.setTime(date);
        } catch (Exception ignored) {
            // an unreadable default starts from now
        }
        datePicker = new DatePicker(activity);
        // Calendar months run 0 to 11, the same as DatePicker, so no shift is needed here. The +1
        // happens only when the result is formatted.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        // setHour and setMinute need API level 23 or later.
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(datePicker);
        root.addView(timePicker);
        dialog = new AlertDialog.Builder(activity)
                .setView(root)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (DialogInterface d, int which) -> {
                    if (listener != null) {
                        // Picker month 2 (March) becomes "03", and hour 9 with minute 7 becomes
                        // "09:07", matching the default text's pattern.
                        listener.onDateSelected(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute()));
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void setOnDateTimeSelectedListener(OnDateTimeSelectedListener listener) {
        this.listener = listener;
    }
}
