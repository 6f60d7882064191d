/*
 * Shows a modal dialog built from the genres message layout, themed, with a single OK button whose
 * null listener only dismisses it.
 */
package club.zallalix.android.ui.fragment.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import club.zallalix.android.R;

public class DialogMessageFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_genres_message, null);
        Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.Theme_MG_Dialog)
                .setView(v)
                .setPositiveButton(R.string.ok_caps, null)
                .create();
        // Touching outside the dialog leaves it open, so it closes through OK or Back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
