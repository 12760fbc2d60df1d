/*
 * Shows one news section as a scrolling feed: it fetches the section's JSON from the topic url,
 * parses it into several model views, and hands the combined Section to setupFeed, which builds
 * the block list, the breaking-news pager and the sub-section slider. Loads start from the
 * foreground observer, from pull to refresh and from a tapped in-app sub-section; each runs
 * getSectionFile and then setupFeed on success. State carries across loads: the current topic and
 * url, the Handler with its rotation Runnable, the pager's page counter, and the last scroll
 * direction used to pause player-card videos when scrolling stops.
 */
package com.callavia.android.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.callavia.android.R;
import com.callavia.android.activities.ExternalWebViewActivity;
import com.callavia.android.adapters.FeedComponentAdapter;
import com.callavia.android.adapters.PlayerCardAdapter;
import com.callavia.android.adapters.SliderAdapter;
import com.callavia.android.adapters.SubSectionSliderAdapter;
import com.callavia.android.components.FeedComponent;
import com.callavia.android.components.SubSectionSlider;
import com.callavia.android.models.AssetFeedElement;
import com.callavia.android.models.Block;
import com.callavia.android.models.MoreLinksElement;
import com.callavia.android.models.PinnedContentElement;
import com.callavia.android.models.ResponseForBanner;
import com.callavia.android.models.Section;
import com.callavia.android.models.SetupElement;
import com.callavia.android.models.SharedLiveData;
import com.callavia.android.models.Topics;
import com.callavia.android.models.TopicsElement;
import com.callavia.android.models.WeatherElement;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.view_holders.PlayerCardAssetViewHolder;
import com.callavia.android.view_holders.WeatherGlimpseViewHolder;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SectionFeedFragment extends BaseFragment implements SubSectionSliderAdapter.SubSectionClickListener {

    /**
     * Key under which newInstance stores the topic and onCreateView reads it back from the
     * arguments.
     */
    private static final String TOPIC = "topic";

    FeedComponentAdapter adapter;
    SubSectionSliderAdapter sliderAdapter;

    ImageView backTopImageView;
    FeedComponent feedComponent;
    SubSectionSlider sectionSlider;

    private View subSectionLayout;

    Topics topic;
    String url;
    /**
     * Last nonzero vertical scroll delta seen by onScrolled; positive means the list last moved
     * toward later items, and the starting 0 is handled like upward scrolling.
     */
    int y;
    /**
     * Once a load sets this to true, later loads in the same fragment instance keep inserting
     * banners, since setupFeed only ever assigns true.
     */
    boolean isBlocks;
    private Handler mHandler;
    private Runnable mRunnable;
    private Observer<Boolean> refreshSection;
    /**
     * First breaking-news block; the pager adapter, the rotation Runnable and the indicator all
     * read its assets.
     */
    Block blocksItem;

    ResponseForBanner responseForBanner;
    /**
     * Page number shown in the indicator, 1-based after a page is selected, and also the index the
     * rotation Runnable moves to next.
     */
    int currentPage = 0;


    /**
     * The topic goes into the fragment arguments as a Parcelable, so it is restored with the
     * arguments when the system recreates the fragment.
     */
    public static SectionFeedFragment newInstance(Topics topic) {
        SectionFeedFragment fragment = new SectionFeedFragment();
        Bundle args = new Bundle();
        args.putParcelable(TOPIC, topic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_section_feed, container, false);

        FragmentManager fragmentManager = getChildFragmentManager();
        // Both views are child fragments declared in the layout, so they are looked up through the
        // child fragment manager rather than created here.
        feedComponent = (FeedComponent) fragmentManager.findFragmentById(R.id.feed_component);
        sectionSlider = (SubSectionSlider) fragmentManager.findFragmentById(R.id.sub_section_slider);

        subSectionLayout = view.findViewById(R.id.sub_section_slider);
        // The slider stays hidden until setupFeed decides from the loaded topics whether to show
        // it.
        subSectionLayout.setVisibility(View.GONE);

        // Created on the main thread during view creation, so the rotation Runnable posted to it
        // runs on the UI thread and may touch views.
        mHandler = new Handler();
        if (getArguments() != null) {
            topic = getArguments().getParcelable(TOPIC);
            url = topic.url;
            AnalyticsCollector.sendScreenEvent("Topic: " + topic.title);
        }

        Bundle bundle = new Bundle();
        // The screen view is reported three ways: a collector screen event, a Firebase event
        // bundle, and a Segment screen call.
        bundle.putString("AnalyticsParameterScreenName", topic.title);
        bundle.putString("AnalyticsParameterScreenClass", this.getClass().getName());
        AnalyticsCollector.sendFirebaseEvent("AnalyticsEventScreenView", bundle);

        Analytics.with(getActivity()).screen(null, "Section: " + topic.title);

        feedComponent.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The feed scrolls vertically while the sub-section slider scrolls horizontally.
        sectionSlider.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        sliderAdapter = new SubSectionSliderAdapter(requireActivity());

        // Load the section now, as the app is in the foreground, and reload it whenever the app
        // comes back to the foreground
        refreshSection = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean foreground) {
                if(foreground){
                    getSectionFile();
                }
            }
        };

        // observeForever delivers the current value at once, and then changes regardless of this
        // fragment's lifecycle state, until the view is destroyed. Only a true value triggers a
        // load.
        SharedLiveData.getInstance().getIsForeGround().observeForever(refreshSection);

        return view;
    }

    public void getSectionFile() {
        // The spinner is shown before the request; the failure callback always clears it, and the
        // success callback clears it only when the fragment still has an activity.
        feedComponent.swipeRefresh.setRefreshing(true);
        APIService.getSectionFile(url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The response may arrive after the fragment left its activity; returning here
                // keeps the callback from touching views or calling requireContext later on.
                if (getActivity() == null) {
                    return;
                }
                feedComponent.swipeRefresh.setRefreshing(false);
                Gson gson = new GsonBuilder().create();
                // The same JSON is parsed once per model class; each class picks up only its own
                // top-level fields and Gson skips the rest.
                SetupElement setupElement = gson.fromJson(String.valueOf(response), SetupElement.class);
                AssetFeedElement assetFeedElement = gson.fromJson(String.valueOf(response), AssetFeedElement.class);
                TopicsElement topicsElement = gson.fromJson(String.valueOf(response), TopicsElement.class);
                MoreLinksElement moreLinksElement = gson.fromJson(String.valueOf(response), MoreLinksElement.class);
                PinnedContentElement pinnedContentElement = gson.fromJson(String.valueOf(response), PinnedContentElement.class);
                WeatherElement weatherElement = gson.fromJson(String.valueOf(response), WeatherElement.class);
                // Kept in a field because setupFeed reads the breaking-news part from it rather
                // than from the Section.
                responseForBanner = gson.fromJson(String.valueOf(response), ResponseForBanner.class);

                // Configuration is updated before setupFeed, which reads the banner settings and
                // the topic list from it.
                Configuration.getInstance().setConfiguration(setupElement.setup);

                Section section = new Section();
                section.assetFeedElement = assetFeedElement;
                section.topicsElement = topicsElement;
                section.moreLinksElement = moreLinksElement;
                section.pinnedContentElement = pinnedContentElement;

                setupFeed(section);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                feedComponent.swipeRefresh.setRefreshing(false);
            }
        });
    }

    public void setupFeed(Section section) {

        // Banners go between blocks only when the display setting matches the blocks string,
        // ignoring case.
        if (Configuration.getInstance().banner_ad_interval_display != null &&
                !Configuration.getInstance().banner_ad_interval_display.isEmpty() &&
                Configuration.getInstance().banner_ad_interval_display.equalsIgnoreCase(getString(R.string.blocks))) {
            isBlocks = true;
        }
        // An interval of 0 falls back to 1, which keeps the loop below from stepping by zero.
        int bannerAdInterval = (Configuration.getInstance().banner_ad_interval != 0) ? Configuration.getInstance().banner_ad_interval : 1;
        if (section.assetFeedElement.asset_feed != null) {
            if (section.assetFeedElement.asset_feed.blocks.size() > 0) {
                // Worked example with 5 blocks b0 to b4 and interval 2: i=0 skips, i=2 inserts a
                // banner giving b0 b1 BAN b2 b3 b4, i becomes 3 then 5, a banner goes in at 5
                // giving b0 b1 BAN b2 b3 BAN b4, and i reaches 8, past the size of 7. Because the
                // bound is size inclusive, with interval 1 and 3 blocks the result ends with a
                // banner: b0 BAN b1 BAN b2 BAN.
                for (int i = 0; i <= section.assetFeedElement.asset_feed.blocks.size(); i += bannerAdInterval) {
                    if (isBlocks) {
                        if (i > 0) {
                            Block block = new Block();
                            block.style = "banner";
                            section.assetFeedElement.asset_feed.blocks.add(i, block);
                            // Moves past the inserted banner so the next step counts original
                            // blocks only.
                            i++;
                        }
                    }
                }
            }
        }

        if (responseForBanner.getBreakingNews() != null && responseForBanner.getBreakingNews().getBlocks().size() > 0) {
            blocksItem = responseForBanner.getBreakingNews().getBlocks().get(0);
            if (blocksItem.getAssets().size() > 0) {
                feedComponent.linear_top_breaking.setVisibility(View.VISIBLE);
                // accent_color must be a string that Color.parseColor accepts, such as a hex
                // value, or it throws IllegalArgumentException.
                feedComponent.linear_breaking.setBackgroundColor(Color.parseColor(blocksItem.accent_color));
                feedComponent.tv_breaking_title.setText(blocksItem.title);
                feedComponent.tv_breaking_title.setTextColor(blocksItem.getAccentTextColor());
                feedComponent.tvIndicator.setTextColor(blocksItem.getAccentTextColor());
                feedComponent.pager.setBackgroundColor(blocksItem.getBackgroundColor());

                //set Pager
                SliderAdapter sliderAdapter = new SliderAdapter(requireActivity(), blocksItem);
                feedComponent.pager.setAdapter(sliderAdapter);

                feedComponent.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // ViewPager positions are 0-based; adding 1 makes the indicator read 1 of
                        // n for the first page.
                        currentPage = position + 1;
                        changeIndicator();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                // A reload replaces the rotation of the earlier load.
                mHandler.removeCallbacks(mRunnable);
                // Trace with 3 assets: the first run shows page 0 and sets currentPage to 1,
                // reading 1/3; runs 45 seconds apart show pages 1 and 2; when currentPage equals 3
                // it wraps back to 0.
                mRunnable = new Runnable() {
                    public void run() {
                        if (currentPage == blocksItem.getAssets().size()) {
                            currentPage = 0;
                        }
                        feedComponent.pager.setCurrentItem(currentPage++, true);
                        changeIndicator();
                        mHandler.postDelayed(this, 45000);
                    }
                };
                // Posted without delay, so the first page and its indicator are set at once, then
                // every 45 seconds after.
                mHandler.post(mRunnable);
            } else {
                feedComponent.linear_top_breaking.setVisibility(View.GONE);
            }

        } else {
            feedComponent.linear_top_breaking.setVisibility(View.GONE);
        }

        APIService.loadWeatherIfNeeded(section);

        // Add pinnedContent at index 0
        if (section.pinnedContentElement.pinned_content != null) {
            if (!section.pinnedContentElement.pinned_content.blocks.isEmpty()) {
                // Only the first pinned block is used, and it goes in after the banner insertion,
                // so banner positions were counted without it; with no asset feed the pinned block
                // is dropped.
                Block pinnedBlock = section.pinnedContentElement.pinned_content.blocks.get(0);
                pinnedBlock.style = "pinned_content"; // Add our custom style for this block
                if (section.assetFeedElement.asset_feed != null)
                    section.assetFeedElement.asset_feed.blocks.add(0, pinnedBlock);
            }
        }

        if (section.assetFeedElement.asset_feed != null) {
            if (section.assetFeedElement.asset_feed.blocks.size() > 0) {
                // The adapter is replaced only when the feed has blocks; an empty or missing feed
                // leaves the previous load's list on screen.
                adapter = new FeedComponentAdapter(requireContext(), section.assetFeedElement.asset_feed.blocks, false);
                feedComponent.recyclerView.setAdapter(adapter);
            }
        }

        // The listener of an earlier load goes, so one listener stays.
        feedComponent.recyclerView.clearOnScrollListeners();
        feedComponent.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int currentPosition = getCurrentItem();
                    feedComponent.recyclerView.findViewHolderForAdapterPosition(currentPosition);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) feedComponent.recyclerView.getLayoutManager();
                    if (layoutManager == null) return;
                    int position;
                    // Scrolling down picks the first visible row and scrolling up picks the last,
                    // so the row being checked is the one leaving the screen.
                    if (y > 0) {
                        position = layoutManager.findFirstVisibleItemPosition();
                    } else {
                        position = layoutManager.findLastVisibleItemPosition();
                    }
                    View child = layoutManager.findViewByPosition(position);
                    if(child != null){
                        // Only rows that hold a nested card list are checked; other rows leave any
                        // video playing.
                        RecyclerView recyclerView_cards = child.findViewById(R.id.recyclerView_cards);
                        if(recyclerView_cards != null){
                            try {
                                if(recyclerView_cards.getAdapter() == null) return;
                                if(recyclerView_cards.getAdapter() instanceof PlayerCardAdapter) {
                                    PlayerCardAdapter playerCardAdapter = (PlayerCardAdapter) recyclerView_cards.getAdapter();
                                    if (playerCardAdapter == null) return;
                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView_cards.getLayoutManager();
                                    if (linearLayoutManager == null) return;
                                    // The card adapter exposes its video holder and player, so
                                    // playback can be paused from here without going through the
                                    // nested list's holders.
                                    RecyclerView.ViewHolder viewHolder = playerCardAdapter.assetVideoViewHolder;
                                    View holderView = viewHolder.itemView;
                                    SimpleExoPlayer simpleExoPlayer = playerCardAdapter.playerInstance;
                                    if (simpleExoPlayer != null) {
                                        if (simpleExoPlayer.isPlaying()) {
                                            // Pausing is done through setPlayWhenReady(false), and
                                            // the full-screen button is swapped for the play
                                            // button so the card shows as stopped before its list
                                            // is rebound.
                                            simpleExoPlayer.setPlayWhenReady(false);
                                            holderView.findViewById(R.id.img_full_screen).setVisibility(View.GONE);
                                            holderView.findViewById(R.id.img_play_video).setVisibility(View.VISIBLE);
                                            playerCardAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }catch (Exception e){
                                // Failures in this lookup are printed and the scroll handling
                                // carries on.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A delta of 0 leaves y as it was, so y keeps the last real direction.
                if (dy > 0) {
                    y = dy;
                } else if (dy < 0) {
                    y = dy;
                }
            }
        });

        // Showing or hiding is decided again on each load, so the slider can appear or vanish as
        // the topic changes.
        if (!shouldShowSubsectionSlider(section)) {
            // If there are no sub section or they all exist in the main page top navs. Hide the sub section nav
            subSectionLayout.setVisibility(View.GONE);
        } else {
            subSectionLayout.setVisibility(View.VISIBLE);

            // Remember the previous topic
            if (sliderAdapter.currentTopic != null && !sliderAdapter.currentTopic.equals(topic)) {
                // Each load of another topic that reaches this point pushes the previously current
                // topic onto the history list.
                sliderAdapter.previousTopics.add(sliderAdapter.currentTopic);
            }

            sliderAdapter.currentTopic = topic;
            // The slider shows the topics of the section just loaded, sorted by organizeTopics,
            // and reports taps back to subSectionClicked.
            sliderAdapter.topics = section.topicsElement.topics;
            sliderAdapter.organizeTopics();
            sliderAdapter.setSubSectionClickListener(this);
            sectionSlider.recyclerView.setAdapter(sliderAdapter);
        }

        // Setup pull to refresh
        feedComponent.swipeRefresh.setOnRefreshListener(() -> {
                    getSectionFile();
                    AnalyticsCollector.sendScreenEvent("Topic: " + topic.title);

                    Bundle bundle = new Bundle();
                    bundle.putString("AnalyticsParameterScreenName", topic.title);
                    bundle.putString("AnalyticsParameterScreenClass", this.getClass().getName());
                    AnalyticsCollector.sendFirebaseEvent("AnalyticsEventScreenView", bundle);

                    Properties properties = new Properties();
                    properties.put("screen", "Section: " + topic.title);
                    AnalyticsCollector.sendSegmentEvent("User Refresh", properties);
                }
        );
    }

    private void changeIndicator() {
        // Shows currentPage over the asset count, for example 2/5 on the second of five pages.
        feedComponent.tvIndicator.setText(currentPage + "/" + blocksItem.assets.size());
    }

    @Override
    public void subSectionClicked(Topics selectedTopic) {
        // Topics are compared by title only here, so a topic with the same title and another url
        // is treated as the current one.
        if (topic.title.equals(selectedTopic.title)) {
            // We are already here. Don't do anything
            return;
        } else if (!selectedTopic.url.contains(".json")) {
            // Not in the App. Open a WebView
            Intent intent = new Intent(requireContext(), ExternalWebViewActivity.class);
            intent.putExtra("url", selectedTopic.url);
            startActivity(intent);

        } else {
            // In the App
            topic = selectedTopic;
            // The topic is switched before the load, so the setupFeed that follows sees the
            // earlier topic as currentTopic and pushes it onto the history.
            sliderAdapter.notifyDataSetChanged();
            url = selectedTopic.url;
            getSectionFile();
            AnalyticsCollector.sendScreenEvent("Topic: " + topic.title);

            Bundle bundle = new Bundle();
            // Unlike the other screen bundles, this screen name carries the "Topic: " prefix.
            bundle.putString("AnalyticsParameterScreenName", "Topic: " + topic.title);
            bundle.putString("AnalyticsParameterScreenClass", this.getClass().getName());
            AnalyticsCollector.sendFirebaseEvent("AnalyticsEventScreenView", bundle);

        }
    }

    /**
     * Checks if there are new section items to show in the sub section nav
     */
    public boolean shouldShowSubsectionSlider(Section newSection) {
        try {
            // A section without topics never shows the slider, and any exception in these checks
            // also hides it.
            if (newSection.topicsElement.topics == null)
                return false;

            // Topics are equal when their titles and urls are.
            if (newSection.topicsElement.topics.containsAll(Configuration.getInstance().topics))
                return false;

            // If the current topic itself is among the new topics, by both title and url, the
            // slider is hidden.
            for (Topics newTopic : newSection.topicsElement.topics) {
                if (topic.title.equals(newTopic.title) && topic.url.equals(newTopic.url))
                    return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
        return true;
    }

    private int getCurrentItem() {
        // The cast holds because onCreateView set a LinearLayoutManager on this list.
        return ((LinearLayoutManager) feedComponent.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Override
    public void onPause() {
        super.onPause();
        //pause any videos
        if(adapter != null){
            // Only holders the adapter recorded as video holders are paused; other rows are left
            // alone.
            for(RecyclerView.ViewHolder holder : adapter.videoHolders){
                if(holder instanceof PlayerCardAssetViewHolder){
                    ((PlayerCardAssetViewHolder) holder).pauseVideo();
                }else if (holder instanceof WeatherGlimpseViewHolder){
                    ((WeatherGlimpseViewHolder) holder).pauseVideo();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null){
            // Rebinds every row on return, so bound views are refreshed after the pause.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loads and the breaking-news rotation stop with the view; a view built again starts them.
        SharedLiveData.getInstance().getIsForeGround().removeObserver(refreshSection);
        // Removing the observer and the pending Runnable stops loads and page turns from reaching
        // views that no longer exist.
        mHandler.removeCallbacks(mRunnable);
    }
}
