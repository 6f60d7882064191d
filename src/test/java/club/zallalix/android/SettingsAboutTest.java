/*
 * Checks the settings and about screens opened from the drawer. The settings check boxes must show
 * two stored flags and write them back on a click. The about screen must show the app's name and
 * version, and its button must start a mail intent. Each test first drains the help activity
 * started on first launch, so the next started activity it reads is the one its own click caused.
 */
package club.zallalix.android;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import club.zallalix.android.ui.activity.HelpActivity;
import club.zallalix.android.ui.activity.NavigationActivity;
import club.zallalix.android.ui.fragment.search.SearchWrapperFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings and about screens of the drawer.
 */
public class SettingsAboutTest extends AppTestCase {

    /** The boxes show the stored flags and write them; checked help opens again on the next start. */
    @Test
    public void settingsShowAndWriteFlags() {
        FragmentActivity activity = DownloadsTest.openScreen(R.id.settings);
        shadowOf(activity).getNextStartedActivity(); // the first start's help
        CheckBox help = (CheckBox) activity.findViewById(R.id.settings_show_help);
        CheckBox hint = (CheckBox) activity.findViewById(R.id.settings_show_filter_hint);
        assertFalse("help was shown on the first start", help.isChecked());
        assertTrue(hint.isChecked());

        // Each click flips a box and writes its flag at once. Help goes from unchecked to checked,
        // so the first-load flag becomes true; the hint goes from checked to unchecked, so the
        // filters flag becomes false. The defaults passed to getBoolean are the opposite of the
        // expected values, so a key that was never written fails the check.
        help.performClick();
        hint.performClick();
        assertTrue(app().getSettings().getBoolean(NavigationActivity.SETTING_APP_FIRST_LOAD, false));
        assertFalse(app().getSettings().getBoolean(SearchWrapperFragment.SETTING_APP_FIRST_SHOW_FILTERS, true));

        // A fresh navigation activity reads the flag written above, and with it true it starts the
        // help screen again as its next activity.
        FragmentActivity next = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        assertEquals(HelpActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    /** About shows the app's name and version, and its button writes to support by e-mail. */
    @Test
    public void aboutShowsVersionAndSendsMail() {
        FragmentActivity activity = DownloadsTest.openScreen(R.id.about);
        assertEquals("ZallaLix", ((TextView) activity.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Версия 0.9.6", ((TextView) activity.findViewById(R.id.about_app_version)).getText().toString());

        shadowOf(activity).getNextStartedActivity(); // the first start's help
        activity.findViewById(R.id.action_send_email).performClick();
        // Help was drained earlier, so this returns the mail intent, identified by its SENDTO
        // action and mailto data.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:help@mail.example"), mail.getData());
    }
}
