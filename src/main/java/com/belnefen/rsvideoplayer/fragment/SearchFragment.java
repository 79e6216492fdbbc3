/*
 * Sets up the search screen and the sort order its tabs use. onCreate resets the other screens'
 * tab indices, records "search" as the current screen and maps the saved sort preference to the
 * static searchOrder. onCreateView then builds a three-tab pager for videos, channels and
 * playlists, opens the tab in the static selectedTab and installs a logging thread policy. The
 * child fragments read searchOrder when they search, and onCreate sets it before the pager exists.
 */
package com.belnefen.rsvideoplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds other search fragment classes in sliding tabs
 */
public class SearchFragment extends Fragment {

    Handler handler = new Handler();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    // holder class for video list
    private VideoFragment videoFragment;
    // holder class for channel list
    private ChannelFragment channelFragment;
    // holder class for playlist list
    private PlaylistSearchFragment playlistFragment;
    private int[] tabIcons = {
            R.drawable.video_selector,
            R.drawable.channel_selector,
            R.drawable.playlist_selector
    };

    static Context appContext;
    /**
     * ChannelDetailFragment sets this to 1 so that returning from a channel reopens the Channel
     * tab; HomeFragment resets it to 0. It must be 0, 1 or 2.
     */
    public static int selectedTab = 0;
    private int sortOption;
    /**
     * Static, and read by the video, channel and playlist tabs when they search.
     */
    public static String searchOrder;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        appContext = getContext();
        MainBaseActivity.currentScreen = "search";
        HomeFragment.selectedTab = 0;
        ChannelDetailFragment.selectedTab = 0;
        // Any value other than 0, 1 or 2 leaves searchOrder unchanged, which is null if no earlier
        // instance set it.
        sortOption = AppPrefs.getYoutubeSearchSort(appContext);
        // set youtube search order using the value of sort option
        if (sortOption == 2) {
            SearchFragment.searchOrder = "relevance";
        } else if (sortOption == 0) {
            SearchFragment.searchOrder = "date";
        } else if (sortOption == 1) {
            SearchFragment.searchOrder = "viewCount";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search, container, false);
        AppContextManager.getInstance().init(appContext);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With three pages, every page's neighbours lie within a limit of 3, so all three tab
        // fragments stay alive once created.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(selectedTab).select();
        setTabIcons();

        // Logs disk and network access on this thread without stopping it; tapping a channel or
        // channel playlist row later replaces this policy with permitAll.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        return view;
    }

    /**
     * Runs after setupWithViewPager has created the three tabs; the icon order matches the Video,
     * Channel, Playlist order of addFragment.
     */
    private void setTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
    }

    private void setupViewPager(ViewPager viewPager) {
        SearchPagerAdapter adapter = new SearchPagerAdapter(getChildFragmentManager());
        videoFragment = new VideoFragment();
        channelFragment = new ChannelFragment();
        playlistFragment = new PlaylistSearchFragment();
        adapter.addFragment(videoFragment, "Video");
        adapter.addFragment(channelFragment, "Channel");
        adapter.addFragment(playlistFragment, "Playlist");
        viewPager.setAdapter(adapter);
    }

    class SearchPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            return this.fragments.get(index);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as changed, so a data-set change recreates all three pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        /**
         * The order of calls fixes the tab order: 0 Video, 1 Channel, 2 Playlist, which
         * selectedTab and tabIcons rely on.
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
