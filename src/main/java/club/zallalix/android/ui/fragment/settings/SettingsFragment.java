package club.zallalix.android.ui.fragment.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import club.zallalix.android.R;
import club.zallalix.android.ZallaLix;
import club.zallalix.android.ui.activity.NavigationActivity;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.ui.fragment.search.SearchWrapperFragment;

/**
 * The user's settings: whether the first-start help and the first filter hint show again. Each
 * check box is bound to its boolean in the app settings; true means the screen shows it and then
 * clears the flag.
 */
public class SettingsFragment extends MGFragment implements CompoundButton.OnCheckedChangeListener {

    private SharedPreferences preferences;
    private CheckBox showHelp;
    private CheckBox showFilterHint;

    public static MGFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the application class is ZallaLix.
        ZallaLix app = (ZallaLix) getApplicationContext();
        preferences = app.getSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.settings_screen_title);

        // The layout turns off saving their state, so the stored values alone set them.
        showHelp = (CheckBox) view.findViewById(R.id.settings_show_help);
        showFilterHint = (CheckBox) view.findViewById(R.id.settings_show_filter_hint);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume: the flags are cleared elsewhere once the help or the hint has
        // been shown, which can happen while this screen stays open.
        bind(showHelp, NavigationActivity.SETTING_APP_FIRST_LOAD);
        bind(showFilterHint, SearchWrapperFragment.SETTING_APP_FIRST_SHOW_FILTERS);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settings_show_help:
                preferences.edit().putBoolean(NavigationActivity.SETTING_APP_FIRST_LOAD, isChecked).apply();
                break;
            case R.id.settings_show_filter_hint:
                preferences.edit().putBoolean(SearchWrapperFragment.SETTING_APP_FIRST_SHOW_FILTERS, isChecked).apply();
                break;
        }
    }

    /**
     * Defaults to true, the same default the readers of these flags use. The listener is detached
     * while the stored value is set, so binding writes nothing.
     */
    private void bind(CheckBox checkBox, String key) {
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(preferences.getBoolean(key, true));
        checkBox.setOnCheckedChangeListener(this);
    }
}
