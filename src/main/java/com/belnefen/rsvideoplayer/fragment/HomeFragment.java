/*
 * Creating the screen resets SearchFragment.selectedTab to 0 and records "home" as the current
 * screen. Building its view sets up the two-tab pager, opens the tab held in the static
 * selectedTab, and installs a thread policy that logs disk reads, disk writes and network access
 * rather than failing.
 */
package com.belnefen.rsvideoplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the "Best" and "User" video list fragments in sliding tabs using HomePagerAdapter
 */
public class HomeFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    // fragment for the "Best" tab
    private PopularFragment bestFragment;
    // fragment for the "User" tab
    private UserFragment userFragment;
    private int[] tabIcons = {
            R.drawable.pop_selector,
            R.drawable.user_selector
    };

    static Context appContext;
    public static int selectedTab = 0;
    /**
     * Public static flag that ChannelFragment and ChannelPlaylistFragment set to false when a row
     * is tapped.
     */
    public static boolean suppressReload;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        appContext = getContext();
        SearchFragment.selectedTab = 0;
        MainBaseActivity.currentScreen = "home";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home, container, false);
        AppContextManager.getInstance().init(appContext);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Only two pages exist, so a limit of 3 keeps both alive while either is shown.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // selectedTab must be 0 or 1, or getTabAt returns null and select throws.
        tabLayout.getTabAt(selectedTab).select();
        setTabIcons();

        // penaltyLog only writes a log entry for each violation. ChannelFragment and
        // ChannelPlaylistFragment later replace this policy with permitAll when a row is tapped.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        return view;
    }

    /**
     * Icons are set after setupWithViewPager, which creates the tabs from the adapter; index i of
     * tabIcons goes to tab i.
     */
    private void setTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
    }

    private void setupViewPager(ViewPager viewPager) {
        HomePagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager());
        bestFragment = new PopularFragment();
        userFragment = new UserFragment();
        adapter.addFragment(bestFragment, "Best");
        adapter.addFragment(userFragment, "User");
        viewPager.setAdapter(adapter);
    }

    class HomePagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            return this.fragments.get(index);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so a data-set change rebuilds all pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        /**
         * Titles are stored in the same order as the fragments, so getPageTitle(i) names
         * getItem(i).
         */
        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }
}
