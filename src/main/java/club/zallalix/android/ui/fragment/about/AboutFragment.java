/*
 * Builds the about screen. onCreateView inflates the layout. onViewCreated sets the title, reads
 * the app label and versionName through the PackageManager, and fills or hides the version line.
 * It also registers the fragment as listener for the email button, whose clicks onClick hands to
 * Util.mail.
 */
package club.zallalix.android.ui.fragment.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.zallalix.android.R;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.util.Util;

/**
 * Shows the app's name and version and lets the user write to support.
 */
public class AboutFragment extends MGFragment implements View.OnClickListener {

    public static MGFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout parameters here, and
        // the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.about_screen_title);

        // The fragment itself is the listener, so onClick has to tell views apart by id.
        view.findViewById(R.id.action_send_email).setOnClickListener(this);

        Context context = getApplicationContext();
        // The name is the application label from the manifest.
        PackageManager packageManager = context.getPackageManager();
        TextView name = (TextView) view.findViewById(R.id.about_app_name);
        name.setText(context.getApplicationInfo().loadLabel(packageManager));

        // The version line is hidden when the manifest carries no versionName.
        TextView version = (TextView) view.findViewById(R.id.about_app_version);
        // Stays null if the lookup throws, which leads to the hidden branch below.
        String versionName = null;
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Cannot happen for the app's own package.
        }
        if (versionName == null) {
            version.setVisibility(View.GONE);
        } else {
            // versionName fills the format argument of about_screen_version.
            version.setText(getString(R.string.about_screen_version, versionName));
        }
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view falls through and does nothing.
        switch (v.getId()) {
            case R.id.action_send_email:
                // Util.mail gets the activity and a mailto URI for the support address.
                Util.mail(getAppCompatActivity(), "mailto:help@mail.example");
                break;
        }
    }
}
