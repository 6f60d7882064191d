/*
 * Drives the splash screen while the geo check is answered with a refusal. A refusal, a lost
 * connection or any other failure must each end on the message view. Retry must hide the message
 * and run the check again, and Send e-mail must start exactly one SENDTO intent. The hidden
 * access-code dialog must open only after fifteen quick taps on the icon. The stored geo setting
 * is read back to show what each path records, with -1 meaning nothing was stored.
 */
package club.zallalix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.ui.activity.SplashActivity;
import club.zallalix.android.ui.fragment.splash.SplashFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    /**
     * Builds the splash activity and takes it through its setup lifecycle. The check's result
     * comes later, so callers wait on the message view.
     */
    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Waits, through the inherited await helper, until the view becomes VISIBLE.
     */
    private static void awaitVisible(final View view) {
        await(new Condition() {
            @Override
            public boolean holds() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Uses -1 as the default, so a result of -1 means the check stored no value.
     */
    private static int geoAccess() {
        return app().getSettings().getInt(SplashFragment.SETTING_APP_GEO_ACCESS, -1);
    }

    /** The refused geo check shows the message; Retry asks again and Send e-mail opens a mail. */
    @Test
    public void refusedGeoShowsMessageWithRetryAndMail() {
        SplashActivity activity = start();
        View message = activity.findViewById(R.id.message);
        awaitVisible(message);
        // A refusal stores ENEMY and hides the progress view.
        assertEquals(SplashFragment.ENEMY, geoAccess());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // Retry hides the message at once, as the next assertion checks; the message shows again
        // only after the repeated check is refused again.
        activity.findViewById(R.id.action_retry).performClick();
        assertEquals(View.GONE, message.getVisibility());
        awaitVisible(message);

        activity.findViewById(R.id.action_send_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@mail.example", mail.getDataString());
        // Exactly one intent was started: the mail intent, with nothing after it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** With no connection the message shows too, and nothing is stored. */
    @Test
    public void noConnectionShowsMessage() {
        // The server is stopped before the activity starts, so the check cannot connect. The value
        // stays -1: a failure with no answer stores nothing, unlike the refusal.
        server.stop();
        SplashActivity activity = start();
        awaitVisible(activity.findViewById(R.id.message));
        assertEquals(-1, geoAccess());
    }

    /** Any other failure of the check, such as an answer without a template, shows the message too. */
    @Test
    public void otherFailureShowsMessage() {
        SplashActivity activity = start();
        View message = activity.findViewById(R.id.message);
        awaitVisible(message);
        activity.findViewById(R.id.action_retry).performClick();
        assertEquals(View.GONE, message.getVisibility());
        ((SplashFragment) activity.getSupportFragmentManager().getFragments().get(0)).failure(Failure.NOTHING_FOUND);
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    /** 15 quick taps on the icon open the code dialog (a pause resets the count); a wrong code changes nothing. */
    @Test
    public void accessCodeDialogNeedsFifteenQuickTapsAndIgnoresWrongCode() {
        SplashActivity activity = start();
        awaitVisible(activity.findViewById(R.id.message));
        Fragment splash = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        View icon = activity.findViewById(R.id.icon);

        // Fourteen taps, then one second of main-looper time, which runs any delayed work and lets
        // the pause take effect, then fourteen more. Neither run reaches fifteen, so no fragment
        // tagged "dialog" exists.
        for (int i = 0; i < 14; i++) icon.performClick();
        shadowOf(activity.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        for (int i = 0; i < 14; i++) icon.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(splash.getChildFragmentManager().findFragmentByTag("dialog"));

        // The fifteenth quick tap (14 + 1) opens the dialog in the splash fragment's child
        // manager. Idling runs the pending fragment transaction so the lookup below finds it.
        icon.performClick();
        shadowOf(activity.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) splash.getChildFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("wrong code");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();

        // A wrong code closes the dialog, starts no activity and leaves the activity running, with
        // the geo setting still ENEMY.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(SplashFragment.ENEMY, geoAccess());
    }
}
