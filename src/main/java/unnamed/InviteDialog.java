/*
 * An AlertDialog whose negative and positive buttons take string resource ids, which are resolved
 * through the dialog's own context before being passed to setButton.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The invitation text with copy and cancel buttons.
 */
public class InviteDialog extends AlertDialog {

    public InviteDialog(Context context) {
        super(context);
    }

    /**
     * Calling this again replaces the negative button, because setButton keeps one button per
     * slot.
     */
    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textId), listener);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(textId), listener);
    }
}
