/*
 * Shows a text-entry dialog and, when OK is pressed, passes the lowercased entry to the listener
 * given to setListener; Cancel closes it with no callback, and touches outside it do not close it.
 */
package club.zallalix.android.ui.fragment.splash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import club.zallalix.android.R;

public class DialogSplashFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_splash, null);
        // The field is looked up by the platform id android.R.id.edit inside the inflated layout,
        // and is final so the OK handler can read it.
        final EditText editText = (EditText) view.findViewById(android.R.id.edit);

        Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.Theme_MG_Dialog)
                .setView(view)
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Lowercasing uses the default locale; with no listener set, the entry is
                        // discarded.
                        String text = editText.getText().toString().toLowerCase();
                        if (listener != null) {
                            listener.onComplete(text);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_caps, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface OnCompleteListener {
        void onComplete(String value);
    }

    /**
     * A plain field that is not saved, so after the dialog is recreated it stays null until
     * setListener is called again, and OK then does nothing.
     */
    private OnCompleteListener listener;

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }
}
