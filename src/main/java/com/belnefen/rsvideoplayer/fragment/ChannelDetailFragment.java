/*
 * Shows the channel picked in the channel search list: a header with title, description and
 * thumbnail, and a two-tab pager for the channel's videos and playlists. The header comes from
 * ChannelFragment's static list at its selected position. State travels through static fields
 * rather than arguments: ChannelFragment sets channelId and selectedPosition before opening this
 * screen. This fragment copies channelId into its own static field for the child tabs, and the
 * static selectedTab picks the tab that opens. Creating it also records "channel" as the current
 * screen.
 */
package com.belnefen.rsvideoplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds various other classes related to channel details
 *  */
public class ChannelDetailFragment extends Fragment {

    public static ArrayList<VideoItem> channels = new ArrayList<VideoItem>();

    public static Context appContext;
    public static ChannelFragment channelFragment;
    static String channelId;
    public static boolean loadEnabled = true;
    ConnectionChecker networkHelper;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int[] tabIcons = {
            R.drawable.video_selector,
            R.drawable.playlist_selector
    };
    public ChannelVideoFragment videoFragment;
    public ChannelPlaylistFragment playlistFragment;
    public static int selectedTab = 0;
    static TextView titleView;
    static TextView descriptionView;
    static ImageView thumbnailView;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.appContext = this.getContext();
        MainBaseActivity.currentScreen = "channel";
        // Index 1 is the Channel tab in SearchFragment's pager, so going back to search reopens
        // that tab.
        SearchFragment.selectedTab = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_channellist, container, false);
        AppContextManager.getInstance().init(appContext);
        titleView = (TextView)view.findViewById(R.id.channellist_title);
        descriptionView = (TextView)view.findViewById(R.id.channellist_des);
        thumbnailView = (ImageView)view.findViewById(R.id.channellist_img);

        // If the shared list no longer holds selectedPosition, the exception is caught and the
        // header keeps its inflated defaults; the pager is still built.
        try{
        titleView.setText(ChannelFragment.channels.get(ChannelFragment.selectedPosition).getTitle());
        descriptionView.setText(ChannelFragment.channels.get(ChannelFragment.selectedPosition).getChannelTitle());
        Glide.with(appContext)
                .load(ChannelFragment.channels.get(ChannelFragment.selectedPosition).getThumbnailUrl())
                .placeholder(R.drawable.loading_thumbnail)
                .error(R.drawable.no_thumbnail)
                .into(thumbnailView);
        }catch (IndexOutOfBoundsException ex){

        }
        // Copied before the pager is set up, because ChannelPlaylistFragment reads this static
        // field when it creates its view.
        this.channelId = ChannelFragment.channelId;
        this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // A limit of 3 exceeds the two pages here, so neither tab is destroyed while the other is
        // shown.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // selectedTab must be 0 or 1; ChannelPlaylistFragment sets it to 1 and SearchFragment
        // resets it to 0. Any other value makes getTabAt return null.
        tabLayout.getTabAt(selectedTab).select();
        networkHelper = new ConnectionChecker(getActivity());
        setTabIcons();
        return view;
    }

    /**
     * Runs after setupWithViewPager because the tabs only exist once the pager adapter has
     * populated them; icons are matched to tabs by index.
     */
    private void setTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
    }

    private void setupViewPager(ViewPager viewPager) {
        ChannelDetailPagerAdapter adapter = new ChannelDetailPagerAdapter(getChildFragmentManager());
        videoFragment = new ChannelVideoFragment();
        playlistFragment = new ChannelPlaylistFragment();
        adapter.addFragment(videoFragment, "Video");
        adapter.addFragment(playlistFragment, "Playlist");
        viewPager.setAdapter(adapter);
    }

    class ChannelDetailPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChannelDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            return this.fragments.get(index);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed, so a data-set
            // change rebuilds all pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        /**
         * Fragments and titles are appended together, so position N in one list matches position N
         * in the other.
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
