package club.zallalix.android.ui.fragment.navigation;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

/**
 * Drawer toggle bound to the screen's toolbar.
 */
class DrawerToggle extends ActionBarDrawerToggle {

    /**
     * Zero resource ids mean no open and close descriptions.
     */
    DrawerToggle(Activity activity, DrawerLayout drawer, Toolbar toolbar,
                 int openDescription, int closeDescription) {
        super(activity, drawer, toolbar, openDescription, closeDescription);
    }
}
