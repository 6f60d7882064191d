package club.zallalix.android.ui.fragment.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import club.zallalix.android.R;
import club.zallalix.android.ui.fragment.MGFragment;

/**
 * Common help page: a picture, a text and a button that closes help. Subclasses give only the
 * picture and the text.
 */
abstract class HelpPageFragment extends MGFragment implements View.OnClickListener {

    protected abstract int getImageResource();

    protected abstract int getTextResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ImageView) view.findViewById(R.id.help_page_image)).setImageResource(getImageResource());
        ((TextView) view.findViewById(R.id.help_page_text)).setText(getTextResource());
        view.findViewById(R.id.action_close_help).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_close_help:
                // Help is a screen of its own, so closing it finishes the activity.
                finish();
                break;
        }
    }
}
