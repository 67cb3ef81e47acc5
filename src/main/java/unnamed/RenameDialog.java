/*
 * An AlertDialog whose only content is a text field that setName and getName write and read. In
 * the show listener, the positive button's click is rerouted to positiveListener, which gets this
 * dialog and BUTTON_POSITIVE.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ralreno.oncon.R;

/**
 * Asks for a member's new name. The positive button does not close the dialog by itself: its
 * listener dismisses it once the rename went through.
 */
public class RenameDialog extends AlertDialog {

    private final EditText nameInput;
    private DialogInterface.OnClickListener positiveListener;

    public RenameDialog(Context context) {
        super(context);
        setTitle(R.string.app_conf_rename);
        nameInput = new EditText(context);
        setView(nameInput);
        // The button exists only once the dialog is shown, so its click handler is replaced in the
        // show listener. That handler skips the dialog's automatic dismiss.
        setOnShowListener(d -> getButton(BUTTON_POSITIVE).setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(this, BUTTON_POSITIVE);
            }
        }));
    }

    public void setName(String name) {
        nameInput.setText(name);
    }

    public String getName() {
        return nameInput.getText().toString();
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textId), listener);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // Registering a null listener only creates the button. The real listener is stored and
        // called from the show listener instead.
        setButton(BUTTON_POSITIVE, getContext().getString(textId), (DialogInterface.OnClickListener) null);
        positiveListener = listener;
    }
}
