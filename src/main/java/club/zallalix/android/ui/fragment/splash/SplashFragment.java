/*
 * Decides whether the user may go on to NavigationActivity, using a geo-access state stored in
 * settings. check runs on every resume and on Retry: a stored FRIENDLY state opens navigation at
 * once, while NEUTRAL or ENEMY asks the API manager for a geo check and shows progress. success
 * stores FRIENDLY or ENEMY depending on which of two fixed responses arrives, and failure shows
 * the message screen with Retry. Fifteen icon taps, each within a second of the previous one, open
 * a code dialog, and a code whose SHA-1 equals HASH stores FRIENDLY and opens navigation.
 */
package club.zallalix.android.ui.fragment.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.api.ApiManager;
import club.zallalix.android.ui.activity.NavigationActivity;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.util.StatusSwitcher;
import club.zallalix.android.util.Util;

public class SplashFragment extends MGFragment
        implements View.OnClickListener, Callback<String>, DialogSplashFragment.OnCompleteListener {
    /**
     * Compared in onComplete with the SHA-1 of the dialog entry.
     */
    public static final String HASH = "970ef81d75804b5a2fcef9fa2f955858ccd430d0";

    public static final String SETTING_APP_GEO_ACCESS = "club.zallalix.android.ui.fragment.splash.geo.access";
    /**
     * Values stored under SETTING_APP_GEO_ACCESS; NEUTRAL is the value read when nothing is stored
     * yet.
     */
    public static final int NEUTRAL = 0;
    public static final int FRIENDLY = 1;
    public static final int ENEMY = 2;

    private ApiManager apiManager;
    private StatusSwitcher switcher;
    private Handler handler;
    /**
     * Consecutive icon taps, set back to 0 by runnable one second after the last tap.
     */
    private int count;

    public static MGFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZallaLix app = (ZallaLix) getApplicationContext();
        apiManager = (ApiManager) app.getContentManager(ContentManagers.API_MANAGER);
        // Posts to the main looper, so the counter reset runs on the same thread as onClick, which
        // changes count.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.icon).setOnClickListener(this);
        view.findViewById(R.id.action_retry).setOnClickListener(this);
        view.findViewById(R.id.action_send_email).setOnClickListener(this);
        switcher = new StatusSwitcher(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        check();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon:
                // Repeated quick taps on the icon open the access code dialog
                count++;
                // Each tap cancels the pending reset and schedules a new one, so count resets only
                // after a full second with no tap. Example: taps at 0, 0.5 and 0.9 seconds give
                // count 3, which resets at 1.9 seconds.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);

                // The counter is not reset when the dialog opens, so every further tap before the
                // reset shows another dialog.
                if (count >= 15) {
                    DialogSplashFragment dialog = new DialogSplashFragment();
                    dialog.setListener(this);
                    dialog.show(getChildFragmentManager(), "dialog");
                }
                break;

            case R.id.action_send_email:
                Util.mail(getAppCompatActivity(), "mailto:help@mail.example");
                break;

            case R.id.action_retry:
                check();
                break;
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void success(String template) {
        ZallaLix app = (ZallaLix) getApplicationContext();
        // With no context, the response is dropped and the stored state is unchanged.
        if (app != null) {
            SharedPreferences preferences = app.getSettings();
            // A response matching neither string changes nothing, so the progress status set by
            // check stays on screen.
            if (template.equals("c8746c06b4fdfa776829977bb09e4v4oueb97b57")) {
                preferences.edit().putInt(SETTING_APP_GEO_ACCESS, FRIENDLY).apply();
                startActivity(new Intent(getApplicationContext(), NavigationActivity.class));
                finish();
            } else if (template.equals("a8147528aa967d649ec6nc33f9f3c175a56ec102")) {
                preferences.edit().putInt(SETTING_APP_GEO_ACCESS, ENEMY).apply();
                switcher.changeStatus(StatusSwitcher.Status.MESSAGE);
            }
        }
    }

    @Override
    public void failure(Failure failure) {
        // Every failure shows the message with Retry.
        switch (failure) {
            case LOST_CONNECTION:
            default:
                switcher.changeStatus(StatusSwitcher.Status.MESSAGE);
                break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void check() {
        ZallaLix app = (ZallaLix) getApplicationContext();
        if (app != null) {
            SharedPreferences preferences = app.getSettings();
            // A stored value other than the three constants matches no case, so nothing is
            // requested and the screen is left as it is.
            int access = preferences.getInt(SETTING_APP_GEO_ACCESS, NEUTRAL);
            switch (access) {
                case NEUTRAL:
                    // NEUTRAL and ENEMY differ only in the flag passed to checkGeo; both report
                    // back through success or failure on this fragment.
                    apiManager.checkGeo(false, this);
                    switcher.changeStatus(StatusSwitcher.Status.PROGRESS);
                    break;

                case FRIENDLY:
                    startActivity(new Intent(getApplicationContext(), NavigationActivity.class));
                    finish();
                    break;

                case ENEMY:
                    apiManager.checkGeo(true, this);
                    switcher.changeStatus(StatusSwitcher.Status.PROGRESS);
                    break;
            }
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onComplete(String hash) {
        // The dialog has already lowercased the entry, so letter case does not affect the match; a
        // code that does not match changes nothing.
        hash = Util.sha1(hash);
        if (HASH.equals(hash)) {
            ZallaLix app = (ZallaLix) getApplicationContext();
            SharedPreferences preferences = app.getSettings();
            preferences.edit().putInt(SETTING_APP_GEO_ACCESS, FRIENDLY).apply();
            startActivity(new Intent(getApplicationContext(), NavigationActivity.class));
            finish();
        }
    }

    // Resets the icon tap counter
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count = 0;
        }
    };
}
