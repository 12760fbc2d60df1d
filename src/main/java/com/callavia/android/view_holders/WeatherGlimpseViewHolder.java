/*
 * Binds a list card that shows a location's weather for today or tomorrow next to a featured
 * story, which is either an inline video with ads or a tappable article preview. populateCard is
 * the entry point: it colors the views from the block, sets up the story, wires the day toggles,
 * then calls updateWeatherData. updateWeatherData observes shared daily and hourly LiveData for
 * the block's zipcode, stores each emission in fields and redraws through updateWeather. A playing
 * video posts its uuid to SharedData.sAssetPlaying, and any other observing card then pauses.
 * Observers use the item view's context as LifecycleOwner, so that context must be one.
 */
package com.callavia.android.view_holders;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.segment.analytics.Properties;
import com.callavia.android.R;
import com.callavia.android.activities.ArticleDetailActivity;
import com.callavia.android.activities.FullScreenVideoActivity;
import com.callavia.android.databinding.CardWeatherGlimpseBinding;
import com.callavia.android.models.Block;
import com.callavia.android.models.Card;
import com.callavia.android.models.DailyWeather;
import com.callavia.android.models.HourlyWeather;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.SharedData;
import com.callavia.android.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One holder is reused across bindings. Its fields keep the bound block, the player and the
 * observers, so the next bind can detach or release them first.
 */
public class WeatherGlimpseViewHolder extends RecyclerView.ViewHolder {
    private CardWeatherGlimpseBinding binding;
    /**
     * Starts empty so getTodayWeather returns null until hourly data arrives. Each hourly emission
     * replaces the reference outright.
     */
    private List<HourlyWeather> hourlyWeatherList = new ArrayList<>();
    /**
     * The day tab last chosen. Data emissions redraw with it, so a refresh keeps the user's
     * choice.
     */
    private boolean isTomorrow = false;
    /**
     * Set from the daily emission's first entry, and weatherTomorrow from its second. Each stays
     * null until data arrives, and updateWeather then skips the daily fields.
     */
    private DailyWeather weatherToday;
    private DailyWeather weatherTomorrow;
    /**
     * Built without a Looper, so it posts to the looper of the thread that creates the holder;
     * playerProgress runs on it.
     */
    private Handler handler = new Handler();
    /**
     * player and adsLoader are always created together in setupVideoPlayer, which is why its
     * player null check also guards adsLoader.release().
     */
    private ExoPlayer player;
    private AdsLoader adsLoader;
    // What this holder observes, so that a holder bound again drops its earlier observers.
    private Observer<String> assetObserver;
    private LiveData<List<DailyWeather>> dailyData;
    private Observer<List<DailyWeather>> dailyObserver;
    private LiveData<List<HourlyWeather>> hourlyData;
    private Observer<List<HourlyWeather>> hourlyObserver;
    /**
     * Percent of the duration reached at the last playerProgress tick. Milestones fire by
     * comparing it with the new value.
     */
    private int videoProgress = 0;
    /**
     * Position in ms of the last trackVideoPlayingAPI report. It is reset to 0 for each new
     * player.
     */
    private long initialPlayingPosition;
    private Block block;
    /**
     * The block's first asset. getProperties, the asset observer and the click handlers read it.
     */
    private Card story;

    public WeatherGlimpseViewHolder(CardWeatherGlimpseBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * Builds the Segment video properties from story and player, so both must be non-null. It is
     * only called from player callbacks and taps. Position and length go from ms to seconds
     * through Utility. session_id and content_asset_id both carry the story uuid. content_pod_id
     * is always null.
     */
    private Properties getProperties() {
        Properties properties = new Properties();
        properties.put("session_id", story.uuid);
        properties.put("content_asset_id", story.uuid);
        properties.put("content_pod_id", null);
        properties.put("position", Utility.convertMillisToSec(player.getCurrentPosition()));
        properties.put("total_length", Utility.convertMillisToSec(player.getDuration()));
        properties.put("title", story.title != null ? story.title : "");
        properties.put("description", story.summary);
        properties.put("keywords", story.keywords);
        properties.put("airdate", story.pubDate);
        properties.put("visible", true);
        properties.put("video_player", "native");

        // livestream is added only for a non-empty url and is true when the url names an .m3u8
        // playlist.
        if (story.url != null && !story.url.equals("")) {
            properties.put("livestream", story.url.contains(".m3u8"));
        }

        return properties;
    }

    /**
     * Requires block.assets to be non-null and block.text_color to be a color string
     * Color.parseColor accepts; an unknown format throws IllegalArgumentException.
     * updateWeatherData runs last, so the first redraw happens after every listener is wired.
     */
    public void populateCard(Block block) {
        this.block = block;
        binding.clMain.setBackgroundColor(block.getBackgroundColor());
        // The title uses the app-wide Configuration text color, not the block's text_color like
        // the rest of the card.
        if (block.title == null || block.title.isEmpty()) {
            binding.tvTitle.setVisibility(View.GONE);
        } else {
            binding.tvTitle.setText(block.title);
            binding.tvTitle.setTextColor(Configuration.getInstance().textColor);
            binding.tvTitle.setVisibility(View.VISIBLE);
        }
        binding.tvLocation.setTextColor(Color.parseColor(block.text_color));
        ImageViewCompat.setImageTintList(binding.ivLocation, ColorStateList.valueOf(Color.parseColor(block.text_color)));
        binding.tvDateLabel.setTextColor(Color.parseColor(block.text_color));
        binding.tvDate.setTextColor(Color.parseColor(block.text_color));
        binding.tvTemperature.setTextColor(Color.parseColor(block.text_color));
        binding.tvDegrees.setTextColor(Color.parseColor(block.text_color));
        binding.tvConditions.setTextColor(Color.parseColor(block.text_color));
        binding.tvHighLowTemp.setTextColor(Color.parseColor(block.text_color));
        binding.tvToday.setTextColor(Color.parseColor(block.text_color));
        binding.tvTomorrow.setTextColor(Color.parseColor(block.text_color));
        binding.divider.setBackgroundColor(Color.parseColor(block.text_color));
        binding.tvStoryLabel.setTextColor(Color.parseColor(block.text_color));
        binding.tvStoryHeader.setTextColor(Color.parseColor(block.text_color));
        binding.tvTimeAgo.setTextColor(Color.parseColor(block.text_color));
        binding.horDivider1.setBackgroundColor(Color.parseColor(block.text_color));
        binding.divider.setBackgroundColor(Color.parseColor(block.text_color));
        binding.horDivider2.setBackgroundColor(Color.parseColor(block.text_color));
        binding.horDivider3.setBackgroundColor(Color.parseColor(block.text_color));
        binding.horDivider4.setBackgroundColor(Color.parseColor(block.text_color));
        binding.horDivider5.setBackgroundColor(Color.parseColor(block.text_color));
        binding.tvSunrise.setTextColor(Color.parseColor(block.text_color));
        binding.tvSunset.setTextColor(Color.parseColor(block.text_color));
        binding.tvRain.setTextColor(Color.parseColor(block.text_color));
        binding.tvHumidity.setTextColor(Color.parseColor(block.text_color));
        binding.tvWind.setTextColor(Color.parseColor(block.text_color));
        binding.tvUvIndex.setTextColor(Color.parseColor(block.text_color));
        binding.tvSunriseLabel.setTextColor(Color.parseColor(block.text_color));
        binding.tvSunsetLabel.setTextColor(Color.parseColor(block.text_color));
        binding.tvHumidityLabel.setTextColor(Color.parseColor(block.text_color));
        binding.tvWindLabel.setTextColor(Color.parseColor(block.text_color));
        binding.tvRainLabel.setTextColor(Color.parseColor(block.text_color));
        binding.tvUvIndexLabel.setTextColor(Color.parseColor(block.text_color));

        // Only the first asset is shown. With no assets the story views are left untouched.
        if (!block.assets.isEmpty()) {
            story = block.assets.get(0);
            binding.tvStoryHeader.setText(story.title);
            binding.tvTimeAgo.setText(getTimeAgoText(itemView.getContext(), story));
            // story.type must be non-null. "video" selects the inline player; any other type shows
            // a thumbnail whose taps open the article.
            if (story.type.equals("video")) {
                // INVISIBLE keeps the thumbnail's layout space while the video view shows.
                binding.ivThumbnail.setVisibility(View.INVISIBLE);
                binding.videoView.setVisibility(View.VISIBLE);
                // The full-screen button stays hidden until an ad completes or is skipped, or
                // playerProgress sees progress above 0.
                binding.ivFullScreen.setVisibility(View.GONE);
                setupVideoPlayer(story.resource_url, story.title, story.uuid);
                // Detaching the earlier observer keeps one holder from collecting an observer per
                // bind.
                SharedData.sAssetPlaying.removeObserver(assetObserver);
                // Pauses this card's video when any other uuid is posted. A null value or this
                // story's own uuid leaves it playing. The lambda reads the story field when it
                // fires.
                SharedData.sAssetPlaying.observe((LifecycleOwner) itemView.getContext(), assetObserver = s -> {
                    if (s != null && !s.equals(story.uuid)) {
                        pauseVideo();
                    }
                });
            } else {
                binding.ivThumbnail.setVisibility(View.VISIBLE);
                binding.videoView.setVisibility(View.GONE);
                binding.ivFullScreen.setVisibility(View.GONE);
                // Both the thumbnail and the header open the same article through openStory.
                Utility.loadImageFromResourceOrThumbnail(story, binding.ivThumbnail);
                binding.ivThumbnail.setOnClickListener(view -> openStory(story));
                binding.tvStoryHeader.setOnClickListener(view -> openStory(story));
            }
        }

        // The text label and the icon of each day switch to the same tab.
        binding.tvToday.setOnClickListener(view -> {
            updateWeather(false);
        });

        binding.tvTomorrow.setOnClickListener(view -> {
            updateWeather(true);
        });

        binding.ivToday.setOnClickListener(view -> {
            updateWeather(false);
        });

        binding.ivTomorrow.setOnClickListener(view -> {
            updateWeather(true);
        });

        updateWeatherData();
    }

    /**
     * Public so the card can re-subscribe later. Old observers come off first, so repeated calls
     * never stack them. A zipcode missing from a shared map attaches no observer for that kind,
     * and the views keep what they showed.
     */
    public void updateWeatherData() {
        if (dailyData != null)
            dailyData.removeObserver(dailyObserver);
        if (hourlyData != null)
            hourlyData.removeObserver(hourlyObserver);
        dailyData = SharedData.sDailyWeatherMap.get(block.getZipcode());
        if (dailyData != null) {
            // Once the lifecycle owner is started, LiveData delivers its latest value to a new
            // observer, so data already loaded draws at once.
            dailyData.observe((LifecycleOwner) itemView.getContext(), dailyObserver = weather -> {
                // The first entry supplies both the city and state label and today's data. A list
                // with one entry leaves weatherTomorrow unchanged.
                if (weather.size() > 0) {
                    DailyWeather location = weather.get(0);
                    binding.tvLocation.setText(String.format("%s, %s", location.city, location.state));
                }
                if (weather.size() > 0) {
                    weatherToday = weather.get(0);
                }

                if (weather.size() > 1) {
                    weatherTomorrow = weather.get(1);
                }

                // Redraws the tab the user last picked, not always today.
                updateWeather(isTomorrow);
            });
        }

        hourlyData = SharedData.sHourlyWeatherMap.get(block.getZipcode());
        if (hourlyData != null) {
            hourlyData.observe((LifecycleOwner) itemView.getContext(), hourlyObserver = hourlyWeather -> {
                // The emitted list is kept as is; isToday and both getters read it on every
                // redraw.
                hourlyWeatherList = hourlyWeather;
                updateWeather(isTomorrow);
            });
        }
    }

    /**
     * Stores the tab first so later data emissions keep it. The hourly and daily parts are
     * independent. For example, tapping Tomorrow before hourly data arrives switches the tab
     * styling and daily fields, while date, conditions and temperature keep their old text.
     */
    private void updateWeather(boolean isTomorrow) {
        this.isTomorrow = isTomorrow;
        // Today's hourly entry is the list's first; tomorrow's is the first entry on a different
        // calendar day.
        HourlyWeather hourlyWeather = isTomorrow ? getTomorrowWeather() : getTodayWeather();
        DailyWeather dailyWeather = isTomorrow ? weatherTomorrow : weatherToday;

        if (isTomorrow) {
            binding.tvToday.setTypeface(null, Typeface.NORMAL);
            binding.tvTomorrow.setTypeface(null, Typeface.BOLD);
            binding.tvDateLabel.setText(R.string.tomorrow);
            // The chosen icon is tinted blue. Clearing the other's tint list shows its drawable's
            // own colors.
            binding.ivTomorrow.setImageTintList(ColorStateList.valueOf(Color.BLUE));
            binding.ivToday.setImageTintList(null);
        } else {
            binding.tvToday.setTypeface(null, Typeface.BOLD);
            binding.tvTomorrow.setTypeface(null, Typeface.NORMAL);
            binding.tvDateLabel.setText(R.string.today);
            binding.ivTomorrow.setImageTintList(null);
            binding.ivToday.setImageTintList(ColorStateList.valueOf(Color.BLUE));
        }

        if (hourlyWeather != null) {
            // Formats with the device locale, for example "Tue, March 5".
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMMM d", Locale.getDefault());
            binding.tvDate.setText(sdf.format(hourlyWeather.getDate()));
            binding.tvConditions.setText(hourlyWeather.conditions);
            binding.tvTemperature.setText(String.valueOf(hourlyWeather.temperature));
        }

        if (dailyWeather != null) {
            // %d needs integer fields; with 78 and 61 this gives "H:78 L:61".
            binding.tvHighLowTemp.setText(String.format(Locale.getDefault(), "H:%d L:%d", dailyWeather.high_temp, dailyWeather.low_temp));
            binding.tvSunrise.setText(dailyWeather.sunrise);
            binding.tvSunset.setText(dailyWeather.sunset);
            // %% adds a literal percent sign, so a precip_chance of 40 gives "40%". Wind gives,
            // for example, "NW 12mph".
            binding.tvRain.setText(String.format("%s%%", dailyWeather.precip_chance));
            binding.tvHumidity.setText(String.format("%s%%", dailyWeather.humidity));
            binding.tvWind.setText(String.format("%s %smph", dailyWeather.wind_direction, dailyWeather.wind_speed));
            binding.tvUvIndex.setText(dailyWeather.uv_index);
        }
    }

    /**
     * Order matters. The ads loader exists before the media source factory that returns it, and it
     * gets the player before the media item is set and prepared. The ad tag comes from
     * block.getVideoAdUnit().
     */
    public void setupVideoPlayer(String resourceUrl, String title, String uuid) {
        // A holder bound again lets its earlier player, ads loader and progress ticks go.
        if (player != null) {
            // playerProgress reposts itself, so removing it here keeps the old loop from ticking
            // against the new player.
            handler.removeCallbacks(playerProgress);
            player.release();
            adsLoader.release();
        }
        initialPlayingPosition = 0;
        adsLoader = new ImaAdsLoader.Builder(itemView.getContext())
                .setAdEventListener(adEvent -> {
                    if (adEvent.getType() == AdEvent.AdEventType.COMPLETED
                            || adEvent.getType() == AdEvent.AdEventType.SKIPPED) {
                        // After the ad ends, this waits 300 ms, then shows the full-screen button,
                        // hides the placeholder and restores controller auto-show.
                        new Handler().postDelayed(() -> {
                            binding.ivFullScreen.setVisibility(View.VISIBLE);
                            binding.vPlaceholder.setVisibility(View.GONE);
                            binding.videoView.setControllerAutoShow(true);
                        }, 300);
                    }

                    // Playback starts as soon as an ad loads, so with an ad available the card
                    // plays without a tap.
                    if (adEvent.getType() == AdEvent.AdEventType.LOADED) {
                        player.setPlayWhenReady(true);
                    }
                }
                )
                .build();

        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(itemView.getContext());
        // The factory returns this one loader for every ads configuration and draws ads over
        // videoView.
        DefaultMediaSourceFactory defaultMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory)
                .setAdsLoaderProvider(configuration -> adsLoader)
                .setAdViewProvider(binding.videoView);

        player = new ExoPlayer.Builder(itemView.getContext())
                .setMediaSourceFactory(defaultMediaSourceFactory)
                .build();

        player.addListener(
                new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        Player.Listener.super.onPlaybackStateChanged(playbackState);
                        // On the end of playback, the final tick lets playerProgress send its 100
                        // percent completion before the loop is removed.
                        if (playbackState == Player.STATE_ENDED) {
                            // A last tick reports completion before the ticks stop.
                            playerProgress.run();
                            handler.removeCallbacks(playerProgress);
                            AnalyticsCollector.sendGoogleEvent("video", "video_complete", title);
                        }
                    }

                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        Player.Listener.super.onIsPlayingChanged(isPlaying);
                        // Posting the uuid makes other observing cards pause. postValue delivers
                        // on the main thread later.
                        if (isPlaying) {
                            playerProgress.run();
                            SharedData.sAssetPlaying.postValue(uuid);
                            // Only playing from position 0 counts as a start. For example,
                            // resuming from 42,000 ms sends just video_resumed.
                            if (player.getCurrentPosition() == 0) {
                                AnalyticsCollector.sendSegmentEvent("Video Content Started", getProperties());
                                AnalyticsCollector.sendGoogleEvent("video", "video_playing", title);
                            } else {
                                AnalyticsCollector.sendGoogleEvent("video", "video_resumed", title);
                            }
                            // Position reports run on the view's queue, apart from the handler,
                            // and stop rescheduling once the player is not playing.
                            binding.videoView.postDelayed(this::getCurrentPosition, 10000);
                        } else {
                            // Pausing stops the ticks. Stopping because playback ended sends no
                            // pause event, since the ended branch sends video_complete.
                            handler.removeCallbacks(playerProgress);
                            if (player.getPlaybackState() != Player.STATE_ENDED) {
                                AnalyticsCollector.sendGoogleEvent("video", "video_paused", title);
                            }
                        }
                    }

                    // Reports the playing position every 10 seconds while the video plays.
                    private void getCurrentPosition() {
                        long currentPosition = player.getCurrentPosition();
                        // Reports only after at least 10 s of progress since the last report, or a
                        // seek of 10 s or more. For example, with the last report at 20,000 ms,
                        // 29,000 gives nothing and 30,500 reports and becomes the new baseline.
                        if (Math.abs(currentPosition - initialPlayingPosition) >= 10000) {
                            Utility.trackVideoPlayingAPI(uuid, currentPosition);
                            initialPlayingPosition = currentPosition;
                        }

                        if (player.isPlaying()) {
                            binding.videoView.postDelayed(this::getCurrentPosition, 10000);
                        }
                    }
                }
        );

        binding.videoView.setUseController(true);
        binding.videoView.setControllerAutoShow(true);
        binding.videoView.setShowSubtitleButton(true);
        // Pauses the inline player and stores its position in ms on the first asset's seekTo. It
        // then passes that card and the url to the full-screen activity.
        binding.ivFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.pause();
                Card card = block.assets.get(0);
                card.seekTo = (int) player.getCurrentPosition();
                Intent intent = new Intent(itemView.getContext(), FullScreenVideoActivity.class);
                intent.putExtra("resource_url", resourceUrl);
                intent.putExtra("card", card);
                itemView.getContext().startActivity(intent);
            }
        });
        binding.videoView.setPlayer(player);
        adsLoader.setPlayer(player);
        // Combines the content URI with the ad tag URI, from which the ads loader requests ads.
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(Uri.parse(resourceUrl))
                .setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(Uri.parse(block.getVideoAdUnit())).build())
                .build();
        player.setMediaItem(mediaItem);
        // Prepares without playing; playWhenReady stays false until an ad loads or the user taps.
        player.prepare();

        binding.vHiddenPlay.setOnClickListener(view -> {
            // Toggles play and pause. The Segment event is sent when the tap starts playback.
            player.setPlayWhenReady(!player.getPlayWhenReady());
            if (player.getPlayWhenReady())
                AnalyticsCollector.sendSegmentEvent("Video Playback Started", getProperties());
        });

        // A tap on the video surface can only start playback and hide the play icon; it never
        // pauses.
        binding.videoView.getVideoSurfaceView().setOnClickListener(view -> {
            if (!player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
                binding.ivPlayVideo.setVisibility(View.GONE);
            }
        });
    }

    // Checks the playback progress every second and sends the progress analytics events.
    private Runnable playerProgress = new Runnable() {
        @Override
        public void run() {
            // The runnable can run before any player exists, so this check guards every tick.
            if (player != null) {
                if (!player.isPlayingAd()) {
                    int lastProgress = videoProgress;
                    // Integer percent, truncated in long arithmetic: 15,300 ms of 60,000 gives
                    // 1,530,000 / 60,000 = 25.
                    videoProgress = (int) ((player.getCurrentPosition() * 100) / player.getDuration());
                    // Any content progress shows the full-screen button, even if no ad event did.
                    if (videoProgress > 0) {
                        binding.ivFullScreen.setVisibility(View.VISIBLE);
                    }
                    // The same first asset as story, read fresh from the bound block on every
                    // tick.
                    Card video = block.assets.get(0);
                    // Each milestone compares against the previous tick, so it fires once, on the
                    // first tick at or past the mark.
                    if (videoProgress >= 10 && lastProgress < 10) {
                        AnalyticsCollector.sendSegmentEvent("Video Content Playing", getProperties());
                    }

                    // A jump can pass several marks in one tick. A seek from 20 to 80 percent
                    // gives lastProgress 20 and videoProgress 80, so the 25, 50 and 75 events all
                    // fire on that tick.
                    if (videoProgress >= 25 && lastProgress < 25) {
                        Bundle bundle = new Bundle();
                        bundle.putString("video_current_time", Utility.formatMillis(player.getCurrentPosition()));
                        bundle.putString("video_uuid", video.uuid);
                        bundle.putString("video_duration", Utility.formatMillis(player.getDuration()));
                        bundle.putInt("video_percent", 25);
                        bundle.putString("video_provider", video.getProvider());
                        bundle.putString("video_title", video.title);
                        bundle.putString("video_url", video.resource_url);
                        bundle.putString("visible", "YES");
                        AnalyticsCollector.sendFirebaseEvent("video_progress", bundle);
                        AnalyticsCollector.sendSegmentEvent("Video Content Playing", getProperties());
                        AnalyticsCollector.sendGoogleEvent("video", "video_25_complete", video.title);
                    }

                    if (videoProgress >= 50 && lastProgress < 50) {
                        Bundle bundle = new Bundle();
                        bundle.putString("video_current_time", Utility.formatMillis(player.getCurrentPosition()));
                        bundle.putString("video_uuid", video.uuid);
                        bundle.putString("video_duration", Utility.formatMillis(player.getDuration()));
                        bundle.putInt("video_percent", 50);
                        bundle.putString("video_provider", video.getProvider());
                        bundle.putString("video_title", video.title);
                        bundle.putString("video_url", video.resource_url);
                        bundle.putString("visible", "YES");
                        AnalyticsCollector.sendFirebaseEvent("video_progress", bundle);
                        AnalyticsCollector.sendSegmentEvent("Video Content Playing", getProperties());
                        AnalyticsCollector.sendGoogleEvent("video", "video_50_complete", video.title);
                    }

                    if (videoProgress >= 75 && lastProgress < 75) {
                        Bundle bundle = new Bundle();
                        bundle.putString("video_current_time", Utility.formatMillis(player.getCurrentPosition()));
                        bundle.putString("video_uuid", video.uuid);
                        bundle.putString("video_duration", Utility.formatMillis(player.getDuration()));
                        bundle.putInt("video_percent", 75);
                        bundle.putString("video_provider", video.getProvider());
                        bundle.putString("video_title", video.title);
                        bundle.putString("video_url", video.resource_url);
                        bundle.putString("visible", "YES");
                        AnalyticsCollector.sendFirebaseEvent("video_progress", bundle);
                        AnalyticsCollector.sendSegmentEvent("Video Content Playing", getProperties());
                        AnalyticsCollector.sendGoogleEvent("video", "video_75_complete", video.title);
                    }

                    // Completion is sent once a tick reaches 100; the end of playback runs one.
                    if (videoProgress >= 100 && lastProgress < 100) {
                        AnalyticsCollector.sendSegmentEvent("Video Content Completed", getProperties());
                    }
                }
            }

            // Reschedules itself every second unconditionally, even when player is null or an ad
            // is playing. The loop stops only through handler.removeCallbacks in the player
            // listener or when the holder is bound again.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Does nothing for a null or empty uuid. Otherwise it stores the block on the SharedData
     * singleton, then starts the detail activity with the uuid as articleID.
     */
    public void openStory(Card story) {
        if (story.uuid != null && !story.uuid.equals("")) {
            SharedData.getInstance().block = block;
            Intent intent = new Intent(itemView.getContext(), ArticleDetailActivity.class);
            intent.putExtra("articleID", story.uuid);
            itemView.getContext().startActivity(intent);
        }
    }

    /**
     * Compares only the day of year, in the default time zone, with the list's first entry, so the
     * list must be non-empty. getTomorrowWeather only calls it from inside its loop.
     */
    public boolean isToday(HourlyWeather hourly) {
        HourlyWeather first = hourlyWeatherList.get(0);

        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTime(first.getDate());

        Calendar hourlyCalendar = Calendar.getInstance();
        hourlyCalendar.setTime(hourly.getDate());

        return firstCalendar.get(Calendar.DAY_OF_YEAR) == hourlyCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the first entry on a different day from the first entry. With hours at 22:00 and
     * 23:00 today and 00:00 next, it returns the midnight entry. It returns null for an empty list
     * or a single-day list.
     */
    public HourlyWeather getTomorrowWeather() {
        for (HourlyWeather hourly : hourlyWeatherList) {
            if (!isToday(hourly)) {
                return hourly;
            }
        }

        return null;
    }

    /**
     * Null on an empty list, else the first entry, which the code treats as the current
     * conditions.
     */
    public HourlyWeather getTodayWeather() {
        if (hourlyWeatherList.isEmpty()) {
            return null;
        }

        return hourlyWeatherList.get(0);
    }

    /**
     * Each step uses integer division and truncates. For example, 150 minutes fails the minutes
     * test; 150 / 60 gives 2 hours. 3,000 minutes gives 50 hours, and 50 / 24 gives 2 days.
     */
    public String getTimeAgoText(Context context, Card story) {
        try {
            Date now = new Date();

            Date date;
            // Any parse failure, including a null pubDate, falls to the catch and returns "".
            // Publication dates name their day and month in English, whatever the device's language.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            date = sdf.parse(story.pubDate);

            long diff = (now.getTime() - date.getTime()) / 1000 / 60;
            if (diff < 60) { // under 60 minutes, it's minutes ago.
                return String.format(Locale.getDefault(), context.getString(R.string.minutes_ago), diff);
            }

            diff /= 60;
            if (diff < 24) { // under 24 hours, it's hours ago.
                return String.format(Locale.getDefault(), context.getString(R.string.hours_ago), diff);
            }

            diff /= 24;
            return String.format(Locale.getDefault(), context.getString(R.string.days_ago), diff);

        } catch (Exception e) {
            // The error is printed and the method returns "", so the time label shows blank.
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Only clears playWhenReady and keeps the player and its position. It does nothing before a
     * player exists.
     */
    public void pauseVideo() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }
}
