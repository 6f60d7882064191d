/*
 * Inflates the help layout, then gives its pager an adapter built on the child fragment manager
 * once the view exists, so the help pages live as children of this fragment.
 */
package club.zallalix.android.ui.fragment.help;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import club.zallalix.android.R;
import club.zallalix.android.ui.fragment.MGFragment;

/**
 * Pager over the four help pages. Each page has its own button that closes help.
 */
public class HelpFragment extends MGFragment {

    public static MGFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager pager = (ViewPager) view.findViewById(R.id.help_pager);
        // The pages are children of this fragment, so they go through its child fragment manager
        // rather than the activity's.
        pager.setAdapter(new HelpPagerAdapter(getChildFragmentManager()));
    }
}
