/*
 * Builds the home screen: a rotating breaking-news slider, a feed whose list is the shared
 * Configuration asset feed with story-suggestion, banner and pinned blocks inserted into it, a
 * live-video strip driven by the configuration's alert banner, and a horizontal row of saved
 * topics. onViewCreated sets up the slider and topic row and calls updateContent, which fills the
 * feed and then calls setLiveVideo. Pull-to-refresh and the "headlines" topic both go through
 * refreshData, which reloads the configuration and runs updateContent again on the UI thread.
 * onPause and onResume pause feed videos and the live player, refresh weather cards and rebuild
 * the topic list.
 */
package com.callavia.android.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.callavia.android.R;
import com.callavia.android.activities.TabActivity;
import com.callavia.android.adapters.FeedComponentAdapter;
import com.callavia.android.adapters.HorizontalTopicsAdapter;
import com.callavia.android.adapters.PlayerCardAdapter;
import com.callavia.android.adapters.SliderAdapter;
import com.callavia.android.components.FeedComponent;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.AlertBanner;
import com.callavia.android.models.Block;
import com.callavia.android.models.Topics;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.Utility;
import com.callavia.android.view_holders.PlayerCardAssetViewHolder;
import com.callavia.android.view_holders.WeatherGlimpseViewHolder;
import com.callavia.android.view_holders.WeatherHourlyViewHolder;
import com.callavia.android.view_holders.WeatherWeekViewHolder;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomeFragment extends BaseFragment {
    /**
     * Child fragment found in onViewCreated; it owns the slider, scroll view, live-video views,
     * swipe refresh and feed list used throughout.
     */
    FeedComponent feedComponent;
    /**
     * One-based number of the slider page on screen, shown by changeIndicator; the timer also uses
     * it as the index of the next page to show.
     */
    int currentPage = 0;
    FeedComponentAdapter adapter;
    boolean isBlocks;
    /**
     * First block of the breaking-news banner, set only when that banner has at least one block;
     * the slider and indicator read its assets.
     */
    Block blocksItem;
    /**
     * Identifies the view now owned by this fragment, so a slider timer started for an older view
     * can tell that it should stop.
     */
    private View mainView;
    /**
     * Live stream player for the alert banner; setLiveVideo releases the old one before it builds
     * a new one.
     */
    private ExoPlayer player;

    private RecyclerView rvTopics;
    /**
     * The same list object is handed to the topics adapter, so onResume changes it in place and
     * then notifies that adapter.
     */
    private List<String> topics = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes while its view is rebuilt, so
        // fields such as currentPage, adapter and player carry over into the new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        FragmentManager fm = getChildFragmentManager();
        mainView = view;

        // The feed component is a child fragment declared in the layout, so it comes from the
        // child fragment manager and exists once the view is inflated.
        feedComponent = (FeedComponent) fm.findFragmentById(R.id.feed_component);
        feedComponent.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (Configuration.getInstance().responseForBanner != null &&
                Configuration.getInstance().responseForBanner.getBreakingNews() != null &&
                Configuration.getInstance().responseForBanner.getBreakingNews().getBlocks().size() > 0) {
            // set breaking news at top
            blocksItem = Configuration.getInstance().responseForBanner.getBreakingNews().getBlocks().get(0);

            if (blocksItem.getAssets().size() > 0) {
                feedComponent.linear_top_breaking.setVisibility(View.VISIBLE);
                feedComponent.linear_breaking.setBackgroundColor(blocksItem.getAccentColor());
                feedComponent.tv_breaking_title.setText(blocksItem.title);
                feedComponent.tv_breaking_title.setTextColor(blocksItem.getAccentTextColor());
                feedComponent.pager.setBackgroundColor(blocksItem.getBackgroundColor());
                feedComponent.tvIndicator.setTextColor(blocksItem.getAccentTextColor());
                SliderAdapter sliderAdapter = new SliderAdapter(getActivity(), blocksItem);
                feedComponent.pager.setAdapter(sliderAdapter);
                feedComponent.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // ViewPager positions start at 0, so adding 1 makes the indicator read
                        // "1/N" for the first page.
                        currentPage = position + 1;
                        changeIndicator();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                final Handler handler = new Handler();
                final Runnable update = new Runnable() {
                    public void run() {
                        // A view built again (Back to Home, a recreate) starts its own rotation,
                        // so this one stops, as it does once the view is destroyed.
                        if (mainView != view)
                            return;
                        // Wraps to the first page after the last one. With 3 assets the timer
                        // shows pages 0, 1 and 2, and then currentPage reaches 3 and is reset to
                        // 0.
                        if (currentPage == blocksItem.getAssets().size()) {
                            currentPage = 0;
                        }
                        // Shows page currentPage and then increments it. The first run shows page
                        // 0 and leaves currentPage at 1, so the indicator reads "1/N".
                        feedComponent.pager.setCurrentItem(currentPage++, true);
                        changeIndicator();
                        // Reschedules itself every 45 seconds on the same handler, so the slider
                        // keeps rotating for as long as this view is the fragment's.
                        handler.postDelayed(this, 45000);
                    }
                };
                // The first rotation runs right away rather than after the 45-second delay.
                handler.post(update);
            } else
                feedComponent.linear_top_breaking.setVisibility(View.GONE);
        } else
            feedComponent.linear_top_breaking.setVisibility(View.GONE);
        updateContent();

        // topics list
        rvTopics = view.findViewById(R.id.rvTopics);
        rvTopics.setBackgroundColor(Configuration.getInstance().getNavBarColor());
        rvTopics.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        // Taps on the topic row: "headlines" reloads the home feed, "topic_settings" opens the
        // favorites screen, and any other label opens a section feed for each configured topic
        // with that title.
        rvTopics.setAdapter(new HorizontalTopicsAdapter(topics, s -> {
            if (s.equals("headlines")) {
                refreshData();
            } else if (s.equals("topic_settings")) {
                ((TabActivity)requireActivity()).setFragment(new FavoritesFragment());
            } else {
                for (Topics topic : Configuration.getInstance().topics) {
                    if (topic.title.equals(s)) {
                        Fragment fragment = SectionFeedFragment.newInstance(topic);
                        ((TabActivity) requireActivity()).setFragment(fragment);
                    }
                }
            }
        }));

        // Records a Segment screen view each time the view is built.
        Analytics.with(getActivity()).screen(null, "Home");
    }

    private void changeIndicator() {
        // Shows the page as "current/total", for example "2/5" on the second of five slides.
        feedComponent.tvIndicator.setText(currentPage + "/" + blocksItem.assets.size());
    }

    public void setLiveVideo() {
        // Releasing the previous player before anything else keeps at most one live stream open,
        // whichever branch follows.
        if (player != null)
            player.release();
        AlertBanner alertBanner = Configuration.getInstance().alertBanner;
        if (alertBanner != null && alertBanner.isValid() && alertBanner.isActive()) {
            // Scrolls to the top so the live strip, which sits above the feed, is on screen when
            // it appears.
            feedComponent.scrollView.smoothScrollTo(0, 0);
            feedComponent.layoutLiveVideo.setVisibility(View.VISIBLE);
            feedComponent.layoutLiveVideo.setBackgroundColor(Utility.parseColor(alertBanner.background));
            feedComponent.tvLiveText.setTextColor(Utility.parseColor(alertBanner.color));
            feedComponent.tvLiveText.setText(alertBanner.text);
            feedComponent.tvLiveLabel.setText(alertBanner.label_text);
            feedComponent.tvLiveLabel.setTextColor(Utility.parseColor(alertBanner.label_color));
            ((TabActivity) requireActivity()).showLiveIndicator();

            player = new ExoPlayer.Builder(requireContext())
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(requireContext()).setLiveTargetOffsetMs(5_000))
                    .build();

            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(alertBanner.url)
                    .setLiveConfiguration(new MediaItem.LiveConfiguration.Builder()
                            .setMaxPlaybackSpeed(1.02f).build())
                    .build();
            player.setMediaItem(mediaItem);
            player.setPlayWhenReady(true);

            feedComponent.videoPlayer.setShowSubtitleButton(true);
            feedComponent.videoPlayer.setPlayer(player);
            player.setMediaItem(mediaItem);
            player.prepare();

            // if user scrolls down to feed, pause live video
            feedComponent.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                Rect scrollBounds = new Rect();
                feedComponent.scrollView.getHitRect(scrollBounds);

                // getLocalVisibleRect returns false once no part of the live strip is visible, so
                // the stream pauses when the strip scrolls out of view. Scrolling back up does not
                // restart it.
                if (!feedComponent.layoutLiveVideo.getLocalVisibleRect(scrollBounds)) {
                    if (player != null)
                        player.setPlayWhenReady(false);
                }
            });
        } else
            stopLiveVideo();
    }

    public void stopLiveVideo() {
        if (player != null)
            player.release();

        // These guards let the method run before the feed component has been found, and after the
        // fragment has left its activity.
        if (feedComponent != null) {
            feedComponent.layoutLiveVideo.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            ((TabActivity) requireActivity()).hideLiveIndicator();
        }
    }

    private void refreshData() {
        // The spinner is turned on here because the method is also called from the topic row and
        // not only from the swipe gesture.
        feedComponent.swipeRefresh.setRefreshing(true);
        APIService.getConfigurationFile(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                feedComponent.swipeRefresh.setRefreshing(false);
                // Only when the alert banner has a feed is the live-video schedule loaded before
                // the feed is rebuilt; otherwise the feed is rebuilt straight away.
                if (Configuration.getInstance().alertBanner.feed != null && !Configuration.getInstance().alertBanner.feed.isEmpty()) {
                    APIService.loadLiveVideoSchedule(new JsonHttpResponseHandler() {
                        @Override
                        public void onFinish() {
                            // onFinish runs after either a successful or a failed schedule load,
                            // so the feed is rebuilt in both cases.
                            super.onFinish();
                            // Skips the rebuild when the fragment is no longer attached, because
                            // updateContent needs the activity.
                            if (getActivity() != null) {
                                requireActivity().runOnUiThread(() -> updateContent());
                            }
                        }
                    });
                } else {
                    if (getActivity() != null) {
                        requireActivity().runOnUiThread(() -> updateContent());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a failed configuration load only the spinner stops, and the feed already on
                // screen stays as it is.
                feedComponent.swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void updateContent() {
        // An empty or missing asset feed leaves the list without a new adapter, but the live video
        // and the refresh listener below are still set up.
        if (Configuration.getInstance().assetFeed != null && Configuration.getInstance().assetFeed.size() > 0) {
            // Banners are inserted only when the display mode equals the "blocks" string resource,
            // ignoring case; nothing in this method sets the flag back to false.
            if (Configuration.getInstance().banner_ad_interval_display != null && !Configuration.getInstance().banner_ad_interval_display.isEmpty() && Configuration.getInstance().banner_ad_interval_display.equalsIgnoreCase(getActivity().getString(R.string.blocks))) {
                isBlocks = true;
            }
            if (Configuration.getInstance().siteExpModel.showStoriesMarketing()) {
                // Finds the first index i whose previous entry has a non-empty style and puts the
                // story-suggestion block there, only once. If entry 0 has a style, the block goes
                // at index 1. A feed with a single entry gets no suggestion.
                for (int i = 1; i < Configuration.getInstance().assetFeed.size(); i++) {
                    if (Configuration.getInstance().assetFeed.get(i - 1) != null && Configuration.getInstance().assetFeed.get(i - 1).style != null && !Configuration.getInstance().assetFeed.get(i - 1).style.isEmpty()) {
                        Block block = new Block();
                        block.id = "your_stories_suggest";
                        block.style = "your_stories_suggest";
                        // Whether an earlier suggestion is found here depends on how Block defines
                        // equals.
                        if (!Configuration.getInstance().assetFeed.contains(block))
                            Configuration.getInstance().assetFeed.add(i, block);
                        break;
                    }
                }
            }

            // insert banner ads
            int banner_interval = (Configuration.getInstance().banner_ad_interval != 0 ? Configuration.getInstance().banner_ad_interval : 1);
            // A feed shown again still holds its banners; a reloaded configuration has none.
            Block banner = new Block();
            banner.style = "banner";
            if (!Configuration.getInstance().assetFeed.contains(banner))
            for (int i = 0; i < Configuration.getInstance().assetFeed.size() + 1; i += banner_interval) {
                if (isBlocks) {
                    if (i > 0) {
                        Block block = new Block();
                        block.style = "banner";
                        Configuration.getInstance().assetFeed.add(i, block);
                        i++;
                    }
                }
            }

            // insert pinned content
            if (Configuration.getInstance().pinned_content != null && !Configuration.getInstance().pinned_content.isEmpty()) {
                Block block = Configuration.getInstance().pinned_content.get(0);
                // This changes the style on the shared pinned block itself, and the block is then
                // added at the top unless the feed already contains it.
                block.style = "pinned_content";
                if (!Configuration.getInstance().assetFeed.contains(block))
                    Configuration.getInstance().assetFeed.add(0, block);
            }

            adapter = new FeedComponentAdapter(getActivity(), Configuration.getInstance().assetFeed, false);
            // The adapter is also published through a static field, where other code can reach the
            // current feed adapter.
            Constants.FEED_ADAPTER_INSTANCE = adapter;

            feedComponent.recyclerView.setAdapter(adapter);
            // Clears view holders built for the previous adapter, so they are not reused for the
            // new list.
            feedComponent.recyclerView.getRecycledViewPool().clear();

            // The listener of an earlier update goes, so one listener stays.
            feedComponent.recyclerView.clearOnScrollListeners();
            feedComponent.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int currentItem = getCurrentItem();

                        feedComponent.recyclerView.findViewHolderForAdapterPosition(currentItem);

                        try {
                            LinearLayoutManager layoutManager = ((LinearLayoutManager) feedComponent.recyclerView.getLayoutManager());
                            if (layoutManager == null) {
                                return;
                            }

                            // Picks the row at the top of the screen after a downward scroll (y >
                            // 0), and the row at the bottom otherwise, including before any scroll
                            // when y is still 0.
                            View centerView = layoutManager.findViewByPosition(y > 0 ? layoutManager.findFirstVisibleItemPosition() : layoutManager.findLastVisibleItemPosition());

                            if (centerView == null) {
                                return;
                            }
                            RecyclerView recyclerView_cards = centerView.findViewById(R.id.recyclerView_cards);
                            // Only rows that hold a nested card list backed by a PlayerCardAdapter
                            // can have an inline video to pause.
                            if (recyclerView_cards != null && recyclerView_cards.getAdapter() instanceof PlayerCardAdapter) {
                                PlayerCardAdapter playerCardAdapter = (PlayerCardAdapter) recyclerView_cards.getAdapter();
                                if (playerCardAdapter == null)
                                    return;
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView_cards.getLayoutManager();
                                if (linearLayoutManager == null)
                                    return;

                                RecyclerView.ViewHolder currentHolder = playerCardAdapter.assetVideoViewHolder;
                                View holderView = currentHolder.itemView;
                                SimpleExoPlayer player = playerCardAdapter.playerInstance;
                                // Pauses a playing card video once scrolling stops, and swaps its
                                // full-screen icon for the play icon so the card shows that it can
                                // be started again.
                                if (player != null && player.isPlaying()) {
                                    player.setPlayWhenReady(false);
                                    holderView.findViewById(R.id.img_full_screen).setVisibility(View.GONE);
                                    holderView.findViewById(R.id.img_play_video).setVisibility(View.VISIBLE);
                                    playerCardAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            // Any error while looking up rows or holders is printed and otherwise
                            // ignored, so scrolling goes on.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Keeps the sign of the last nonzero vertical scroll; a dy of 0 leaves the
                    // previous direction in place.
                    if (dy > 0) {
                        y = dy;
                    } else if (dy < 0) {
                        y = dy;
                    }
                }
            });
        }

        // check if feed has live video
        setLiveVideo();

        // Set on every update, so a later call replaces the previous listener. Each pull reloads
        // the data and reports the refresh to three analytics channels.
        feedComponent.swipeRefresh.setOnRefreshListener(() -> {
            refreshData();

            AnalyticsCollector.sendScreenEvent("Home");

            Properties properties = new Properties();
            properties.put("screen", "Home");
            AnalyticsCollector.sendSegmentEvent("User Refresh", properties);

            Bundle bundle = new Bundle();
            bundle.putString("AnalyticsParameterScreenName", "Home");
            bundle.putString("AnalyticsParameterScreenClass", getClass().getName());
            AnalyticsCollector.sendFirebaseEvent("AnalyticsEventScreenView", bundle);
        });
    }

    /**
     * Direction of the last vertical scroll in the feed, written by onScrolled and read when
     * scrolling stops.
     */
    int y;
    private int getCurrentItem() {
        RecyclerView.LayoutManager layoutManager = feedComponent.recyclerView.getLayoutManager();
        // Throws a NullPointerException if the feed list has no layout manager, instead of failing
        // at the cast below.
        Objects.requireNonNull(layoutManager);
        return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The breaking-news rotation and the live player go with the view; a view built again
        // starts its own.
        mainView = null;
        if (player != null)
            player.release();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null) {
            // Pauses inline videos in the feed's video holders of the two kinds that can play. The
            // live player below is only paused, not released, so it can be started again.
            for (RecyclerView.ViewHolder holder : adapter.videoHolders) {
                if (holder instanceof PlayerCardAssetViewHolder) {
                    ((PlayerCardAssetViewHolder) holder).pauseVideo();
                } else if (holder instanceof WeatherGlimpseViewHolder) {
                    ((WeatherGlimpseViewHolder) holder).pauseVideo();
                }
            }
        }

        if (player != null)
            player.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            // refresh for Weather cards
            adapter.notifyDataSetChanged();

            for (RecyclerView.ViewHolder holder : adapter.weatherHolders) {
                if (holder instanceof WeatherHourlyViewHolder) {
                    ((WeatherHourlyViewHolder) holder).updateWeatherData();
                } else if (holder instanceof WeatherWeekViewHolder) {
                    ((WeatherWeekViewHolder) holder).updateWeatherData();
                } else if (holder instanceof WeatherGlimpseViewHolder) {
                    ((WeatherGlimpseViewHolder) holder).updateWeatherData();
                }
            }
        }

        // The topic row is rebuilt on every resume, so removed favorites disappear and the list
        // never keeps entries from an earlier visit.
        topics.clear();
        if (Prefs.shouldShowFavoritesSlider()) {
            rvTopics.setVisibility(View.VISIBLE);
            // Keeps saved topics in their saved order, and only those whose title still matches a
            // configured topic. The break adds each saved topic at most once, even if several
            // configured topics share its title.
            for (String savedTopic : Prefs.getSavedTopics()) {
                // make sure saved topic is in the config
                for (Topics topic : Configuration.getInstance().topics) {
                    if (topic.title.equals(savedTopic)) {
                        topics.add(savedTopic);
                        break;
                    }
                }
            }
            // The adapter holds this same list, so a data-set change notice is enough to show the
            // new entries.
            rvTopics.getAdapter().notifyDataSetChanged();
        } else
            rvTopics.setVisibility(View.GONE);
    }
}
