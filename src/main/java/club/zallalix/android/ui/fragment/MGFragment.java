/*
 * Base fragment for nested fragments: it passes activity results and back presses through the
 * child fragment tree, and it wraps activity calls so they do nothing, or return null, once the
 * fragment has no activity. startActivityForResult climbs to the outermost fragment. That
 * fragment's onActivityResult hands the result to each child fragment, and children that are
 * MGFragments hand it on again. onBackPressed walks the same tree from the top and stops at the
 * first child that handles it. The action bar helpers all go through getAppCompatActivity, so the
 * host activity must be an AppCompatActivity.
 */
package club.zallalix.android.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.util.List;

public class MGFragment extends Fragment {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The request climbs until a fragment with no parent starts the activity, so the result
        // reaches this fragment only through the onActivityResult walk below. Every child receives
        // every result, so requestCode is the only way a child can tell its own results apart.
        Fragment fragment = getParentFragment();
        if(fragment == null) {
            super.startActivityForResult(intent, requestCode);
        } else fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does not call super; it only passes the result down. A null list or null entries are
        // skipped.
        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if(fragmentList != null) {
            for(Fragment fragment : fragmentList) {
                if(fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Searches MGFragment children depth first in list order and returns true as soon as one
     * handles the press; plain Fragment children are passed over. Returns false when none did, so
     * a subclass can override this to handle the press itself.
     */
    public boolean onBackPressed() {
        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if(fragmentList != null) {
            for(Fragment fragment : fragmentList) {
                if(fragment instanceof MGFragment) {
                    boolean isHandled = ((MGFragment) fragment).onBackPressed();
                    if(isHandled) return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces whatever is in container id, using the open transition. A null fragment is ignored.
     */
    protected void showFragment(int id, MGFragment fragment) {
        if(fragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(id, fragment).commit();
        }
    }

    /**
     * Adds the fragment only when container id is empty, so a repeat call keeps the existing child
     * instead of replacing it, e.g. when the manager has already put a fragment there. Unlike
     * showFragment, no transition is set.
     */
    protected void showFragmentWithCheck(int id, MGFragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(id);
        if(currentFragment == null && fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(id, fragment).commit();
        }
    }

    protected final void supportInvalidateOptionsMenu() {
        AppCompatActivity appCompatActivity = getAppCompatActivity();
        if(appCompatActivity != null) appCompatActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Looks services up through the application context, and returns null while detached.
     */
    protected final Object getSystemService(String name) {
        Context context = getApplicationContext();
        return context == null ? null : context.getSystemService(name);
    }

    /**
     * The receiver is registered on the activity, so unregisterReceiver has to run while the same
     * activity is attached. While detached, both calls do nothing.
     */
    protected final void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        Activity activity = getActivity();
        if(activity != null) activity.registerReceiver(receiver, intentFilter);
    }

    protected final void unregisterReceiver(BroadcastReceiver receiver) {
        Activity activity = getActivity();
        if(activity != null) activity.unregisterReceiver(receiver);
    }

    protected final void startService(Intent intent) {
        Activity activity = getActivity();
        if(activity != null) activity.startService(intent);
    }

    protected final void sendBroadcast(Intent intent) {
        Activity activity = getActivity();
        if(activity != null) activity.sendBroadcast(intent);
    }

    /**
     * The cast throws ClassCastException if the host is not an AppCompatActivity; the result is
     * null when detached.
     */
    protected final AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity)getActivity();
    }

    protected final Context getApplicationContext() {
        AppCompatActivity activity = getAppCompatActivity();
        return activity == null ? null : activity.getApplicationContext();
    }

    /**
     * Null when detached or when the activity has no support action bar; the setters below then do
     * nothing.
     */
    protected final ActionBar getActionBar() {
        AppCompatActivity activity = getAppCompatActivity();
        return activity == null ? null : activity.getSupportActionBar();
    }

    protected final void setActionBarTitle(int resId) {
        ActionBar actionBar = getActionBar();
        if(actionBar != null) actionBar.setTitle(resId);
    }

    protected final void setActionBarTitle(String title) {
        ActionBar actionBar = getActionBar();
        if(actionBar != null) actionBar.setTitle(title);
    }

    protected final void setDisplayShowTitleEnabled(boolean isEnabled) {
        ActionBar actionBar = getActionBar();
        if(actionBar != null) actionBar.setDisplayShowTitleEnabled(isEnabled);
    }

    protected final void setDisplayHomeAsUpEnabled(boolean isEnabled) {
        ActionBar actionBar = getActionBar();
        if(actionBar != null) actionBar.setDisplayHomeAsUpEnabled(isEnabled);
    }

    protected final void setSupportActionBar(Toolbar toolbar) {
        AppCompatActivity appCompatActivity = getAppCompatActivity();
        if(appCompatActivity != null) appCompatActivity.setSupportActionBar(toolbar);
    }

    protected final void finish() {
        Activity activity = getActivity();
        if(activity != null) activity.finish();
    }

}
