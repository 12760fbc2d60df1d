/*
 * Shows the cards of one Block in a RecyclerView as video rows, banner ad rows, or headline rows
 * that hand audio to the host activity. Each video row builds its own ExoPlayer with an IMA ads
 * loader. The first tap on its thumbnail or play view loads the card's media with an ad tag and
 * starts it, and later taps pause or resume. Rows coordinate through SharedData.sAssetPlaying: the
 * row that starts or resumes writes its uuid, and every other started row's observer pauses. The
 * adapter fields playerInstance and videoCard, and the one-second videoTracker, follow the row
 * that acted last and feed the analytics built by getProperties, so tracking needs a row to have
 * started first.
 */
package com.callavia.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.segment.analytics.Properties;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.activities.FullScreenVideoActivity;
import com.callavia.android.activities.TabActivity;
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding;
import com.callavia.android.models.Block;
import com.callavia.android.models.Card;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.SharedData;
import com.callavia.android.utilities.Utility;
import com.callavia.android.view_holders.BannerViewHolder;

/**
 * Item positions map one-to-one onto block.assets, and each position's view type comes from that
 * card's asset_type.
 */
public class PlayerCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Player of the video row that last started, resumed, paused or was checked by isPlaying. The
     * tracker and getProperties read position and duration from it, so it must be set before
     * either runs.
     */
    public SimpleExoPlayer playerInstance;
    /**
     * Holds only the most recently created video holder; each new video row overwrites it.
     */
    public AssetVideoViewHolder assetVideoViewHolder;
    /**
     * Holds only the most recently created headline holder; each new one overwrites it.
     */
    public AssetAudioViewHolder assetAudioViewHolder;
    /**
     * Position in ms of the last 10-second report. It starts at 0 and is one value shared by every
     * video row.
     */
    private long initialPlayingPosition;
    Block block;
    Context context;
    /**
     * The no-argument constructor ties it to the looper of the thread that builds the adapter, and
     * videoTracker runs there.
     */
    private Handler handler = new Handler();
    /**
     * Last computed playback percent, starting at 0. Each tick compares the new value with it, so
     * a milestone fires only on the tick that crosses it.
     */
    private int videoProgress = 0;
    // Reports playback progress milestones once per second while a video plays.
    private Runnable videoTracker = new Runnable() {
        @Override
        public void run() {
            // With no player yet, the tick does nothing but reschedule itself.
            if (playerInstance != null) {
                int prevProgress = videoProgress;
                // Integer percent of the way through, computed in long before the cast. For
                // example, at 30,000 ms of a 120,000 ms video, 30,000 * 100 / 120,000 = 25.
                videoProgress = (int) (playerInstance.getCurrentPosition() * 100 / playerInstance.getDuration());
                // The 10% mark sends only the Segment event; the 25, 50 and 75 marks also send
                // Firebase and Google events.
                if (videoProgress >= 10 && prevProgress < 10) {
                    AnalyticsCollector.sendSegmentEvent("Video Content Playing", getProperties());
                }
                // The checks use >= so a jump past a mark still reports it. A seek from 20% to 60%
                // fires both the 25 and 50 events in the same tick.
                if (videoProgress >= 25 && prevProgress < 25) {
                    // Firebase payload for the 25% mark. The 50 and 75 blocks differ only in
                    // video_percent and the Google action name.
                    Bundle bundle = new Bundle();

                    bundle.putString("video_current_time", Utility.formatMillis(playerInstance.getCurrentPosition()));

                    bundle.putString("video_uuid", videoCard.uuid);
                    bundle.putString("video_duration", Utility.formatMillis(playerInstance.getDuration()));
                    bundle.putInt("video_percent", 25);
                    bundle.putString("video_provider", videoCard.getProvider());
                    bundle.putString("video_title", videoCard.title);
                    bundle.putString("video_url", videoCard.resource_url);
                    bundle.putString("visible", "YES");
                    AnalyticsCollector.sendFirebaseEvent("video_progress", bundle);
                    AnalyticsCollector.sendSegmentEvent("Video Content Playing", getProperties());
                    AnalyticsCollector.sendGoogleEvent("video", "video_25_complete", videoCard.title);
                }
                if (videoProgress >= 50 && prevProgress < 50) {
                    Bundle bundle = new Bundle();

                    bundle.putString("video_current_time", Utility.formatMillis(playerInstance.getCurrentPosition()));

                    bundle.putString("video_uuid", videoCard.uuid);
                    bundle.putString("video_duration", Utility.formatMillis(playerInstance.getDuration()));
                    bundle.putInt("video_percent", 50);
                    bundle.putString("video_provider", videoCard.getProvider());
                    bundle.putString("video_title", videoCard.title);
                    bundle.putString("video_url", videoCard.resource_url);
                    bundle.putString("visible", "YES");
                    AnalyticsCollector.sendFirebaseEvent("video_progress", bundle);
                    AnalyticsCollector.sendSegmentEvent("Video Content Playing", getProperties());
                    AnalyticsCollector.sendGoogleEvent("video", "video_50_complete", videoCard.title);
                }
                if (videoProgress >= 75 && prevProgress < 75) {
                    Bundle bundle = new Bundle();

                    bundle.putString("video_current_time", Utility.formatMillis(playerInstance.getCurrentPosition()));

                    bundle.putString("video_uuid", videoCard.uuid);
                    bundle.putString("video_duration", Utility.formatMillis(playerInstance.getDuration()));
                    bundle.putInt("video_percent", 75);
                    bundle.putString("video_provider", videoCard.getProvider());
                    bundle.putString("video_title", videoCard.title);
                    bundle.putString("video_url", videoCard.resource_url);
                    bundle.putString("visible", "YES");
                    AnalyticsCollector.sendFirebaseEvent("video_progress", bundle);
                    AnalyticsCollector.sendSegmentEvent("Video Content Playing", getProperties());
                    AnalyticsCollector.sendGoogleEvent("video", "video_75_complete", videoCard.title);
                }
                // This fires once the position reaches the duration; the end of playback runs a
                // last tick for it. isLastVideo chooses which completion event is sent.
                if (videoProgress >= 100 && prevProgress < 100) {
                    AnalyticsCollector.sendSegmentEvent(isLastVideo ? "Video Playback Completed" : "Video Content Completed", getProperties());
                }
            }
            // Reschedules every time, so the loop repeats every 1000 ms until
            // handler.removeCallbacks runs in pausePlayer or at playback end.
            handler.postDelayed(videoTracker, 1000);
        }
    };
    /**
     * Set on each video bind to whether that row is the adapter's last item, so it reflects the
     * most recently bound video row.
     */
    private boolean isLastVideo;
    /**
     * Card of the row that last started or resumed; the tracker, pausePlayer and getProperties
     * read it.
     */
    private Card videoCard;

    /**
     * Keeps the block itself, not a copy of its assets, so every count, type and bind reads
     * block.assets as it stands at that call.
     */
    public PlayerCardAdapter(Context context, Block block) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.block = block;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is video and type 2 is banner. Any other type, including -1 for a null
        // asset_type, gets the headline layout with the audio holder.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.adapter_asset_type_video, parent, false);
            assetVideoViewHolder = new AssetVideoViewHolder(view);
            return assetVideoViewHolder;
        } else if (viewType == 2) {
            // Banner holders are created fresh and not kept in a field.
            View view = inflater.inflate(R.layout.card_banner_ads, parent, false);
            return new BannerViewHolder(view);
        } else {
            CardHeadlineWithPreviewBinding binding = CardHeadlineWithPreviewBinding.inflate(inflater, parent, false);
            assetAudioViewHolder = new AssetAudioViewHolder(binding);
            return assetAudioViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Assumes position lies within block.assets, which getItemCount keeps true while assets is
        // non-null.
        Card card = block.assets.get(position);
        if (holder.getItemViewType() == 1) {
            // With five assets, binding the video at position 4 sets it true, and binding one at
            // position 2 afterwards sets it false again.
            isLastVideo = position == getItemCount() - 1;
            AssetVideoViewHolder viewHolder = (AssetVideoViewHolder) holder;
            viewHolder.card = card;
            // Only the thumbnail is bound here; the player and media are attached on the first tap
            // in onClick.
            Picasso.get().load(card.thumbnail).into(viewHolder.imageThumbnail);
            viewHolder.mainView.setBackgroundColor(block.getBackgroundColor());

            viewHolder.titleTextView.setText(card.title != null ? card.title : "");
            viewHolder.titleTextView.setTextColor(block.getTextColor());
            // A null source hides the label; otherwise its visibility follows the app-wide
            // Configuration setting.
            if (card.source == null) {
                viewHolder.sourceTextView.setVisibility(View.GONE);
            } else {
                viewHolder.sourceTextView.setVisibility(Configuration.getInstance().getSourceVisibility());
                viewHolder.sourceTextView.setText(card.source);
                viewHolder.sourceTextView.setTextColor(block.getTextColor());
            }

            viewHolder.shareButton.setOnClickListener(v -> {
                Utility.getInstance().shareArticle(card, context);
            });

            viewHolder.shareButton.setImageTintList(ColorStateList.valueOf(Configuration.getInstance().getBlockSecondaryColor()));
            viewHolder.saveButton.setImageTintList(ColorStateList.valueOf(Configuration.getInstance().getBlockSecondaryColor()));
            // The icon reflects the stored bookmark state at bind time.
            viewHolder.saveButton.setImageResource(!DbUtil.isBookmarked(card.uuid) ? R.drawable.bookmark : R.drawable.bookmark_fill);
            viewHolder.saveButton.setOnClickListener(v -> {
                DbUtil.toggleBookmark(card);
                // After the toggle, the state is read back from DbUtil rather than flipped
                // locally, so the icon matches what was stored.
                viewHolder.saveButton.setImageResource(DbUtil.isBookmarked(card.uuid) ? R.drawable.bookmark_fill : R.drawable.bookmark);
            });

            // Keeping video holders out of the recycle pool stops a holder, with its player and
            // ads loader, from being rebound to another card.
            holder.setIsRecyclable(false);
        } else if (holder.getItemViewType() == 2) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            // Load ads into views.
            Utility.getInstance().differentSizeOfNativeAds(context, block, bannerHolder);
        } else {
            // Headline rows cover every type other than 1 or 2. They open the card in the host's
            // audio player instead of playing in place.
            CardHeadlineWithPreviewBinding binding = ((AssetAudioViewHolder) holder).binding;
            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(block.getBackgroundColor()));
            binding.imageView.setShapeAppearanceModel(block.getThumbShapeAppearanceModel(context));
            holder.itemView.setOnClickListener(view -> {
                // Only a TabActivity host can take the audio; in any other context the tap does
                // nothing.
                if (context instanceof TabActivity) {
                    ((TabActivity) context).setAudioPlayer(block.getAudioPlayerCards(card));
                }
            });
            binding.titleTextView.setText(card.title != null ? card.title : "");
            binding.titleTextView.setTextColor(block.getTextColor());
            // A null or empty flags string hides the badge. Otherwise the badge shows the flags
            // upper-cased, on a color chosen from the flag text.
            if (card.flags != null && !card.flags.isEmpty()) {
                binding.flagTextView.setVisibility(View.VISIBLE);
                binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags));
                binding.flagTextView.setText(card.flags.toUpperCase());
                binding.flagTextView.setTextColor(Configuration.getInstance().accentTextColor);
            } else {
                binding.flagTextView.setVisibility(View.GONE);
            }
            if (card.source == null) {
                binding.sourceTextView.setVisibility(View.GONE);
            } else {
                binding.sourceTextView.setVisibility(Configuration.getInstance().getSourceVisibility());
                binding.sourceTextView.setText(card.source);
                binding.sourceTextView.setTextColor(block.getTextColor());
            }
            binding.dateTextView.setText(card.getTimeStamp());
            binding.dateTextView.setTextColor(block.getTextColor());
            binding.playIconImageView.setVisibility(View.VISIBLE);
            binding.playIconImageView.setImageResource(R.drawable.ic_speaker);
            binding.playIconImageView.setBackgroundColor(block.getAccentColor());
            // The audio background placeholder shows until the thumbnail loads, and stays if the
            // load fails.
            Picasso.get().load(card.thumbnail).placeholder(R.drawable.audio_bg).into(binding.imageView);

            binding.shareButton.setOnClickListener(v -> {
                Utility.getInstance().shareArticle(card, holder.itemView.getContext());
            });
            binding.shareButton.setImageTintList(ColorStateList.valueOf(Configuration.getInstance().getBlockSecondaryColor()));
            binding.saveButton.setImageTintList(ColorStateList.valueOf(Configuration.getInstance().getBlockSecondaryColor()));
            binding.saveButton.setImageResource(!DbUtil.isBookmarked(card.uuid) ? R.drawable.bookmark : R.drawable.bookmark_fill);
            binding.saveButton.setOnClickListener(v -> {
                DbUtil.toggleBookmark(card);
                binding.saveButton.setImageResource(DbUtil.isBookmarked(card.uuid) ? R.drawable.bookmark_fill : R.drawable.bookmark);
            });

        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // A video row is never recycled, so a row that leaves the list is dropped: its player and
        // ads loader go with it.
        if (holder instanceof AssetVideoViewHolder) {
            ((AssetVideoViewHolder) holder).player.release();
            ((AssetVideoViewHolder) holder).adsLoader.release();
        }
    }

    @Override
    public int getItemCount() {
        // A null asset list yields an empty list rather than a failure.
        return block.assets != null ? block.assets.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The match is case-sensitive: only exactly "banner" or "video" select those types.
        Card data = block.assets.get(position);
        // A null asset_type returns -1, which onCreateViewHolder treats the same as 0.
        if (data.asset_type == null)
            return -1;
        else if (data.asset_type.equals("banner"))
            return 2;
        else if ("video".equals(data.asset_type))
            return 1;
        else
            return 0;
    }

    /**
     * Wraps the headline view binding so onBindViewHolder can reach its views directly.
     */
    public static class AssetAudioViewHolder extends RecyclerView.ViewHolder {
        public CardHeadlineWithPreviewBinding binding;

        public AssetAudioViewHolder(CardHeadlineWithPreviewBinding cardHeadlineWithPreviewBinding) {
            super(cardHeadlineWithPreviewBinding.getRoot());
            this.binding = cardHeadlineWithPreviewBinding;
        }
    }

    /**
     * Inner rather than static, because it reads the adapter's context and writes its shared
     * player, card, tracker and position fields. Each instance owns one ads loader and one player,
     * released in onViewDetachedFromWindow.
     */
    public class AssetVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImaAdsLoader adsLoader;
        private SimpleExoPlayer player;
        Card card;
        View mainView, placeholder, hiddenPlay;

        StyledPlayerView videoView;
        ImageView imagePlay, imageFullScreen, imageThumbnail;
        TextView flagTextView, sourceTextView, titleTextView;
        ImageButton shareButton, saveButton;

        /**
         * The player read back from videoView's tag. A missing tag or an empty playlist marks the
         * row as not yet started.
         */
        private SimpleExoPlayer playerTag;

        public AssetVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            mainView = itemView;
            videoView = itemView.findViewById(R.id.video_view);
            imagePlay = itemView.findViewById(R.id.img_play_video);
            imageThumbnail = itemView.findViewById(R.id.image_thumbnail);
            imageFullScreen = itemView.findViewById(R.id.img_full_screen);
            flagTextView = itemView.findViewById(R.id.flagTextView);
            sourceTextView = itemView.findViewById(R.id.tv_source);
            titleTextView = itemView.findViewById(R.id.tv_title);
            shareButton = itemView.findViewById(R.id.shareButton);
            saveButton = itemView.findViewById(R.id.saveButton);
            placeholder = itemView.findViewById(R.id.vPlaceholder);
            hiddenPlay = itemView.findViewById(R.id.vHiddenPlay);

            // Ad events drive the row's controls. Once an ad completes or is skipped, the
            // full-screen button shows and the placeholder hides 300 ms later; a loaded ad starts
            // playback.
            adsLoader = new ImaAdsLoader.Builder(context).setAdEventListener(new AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent adEvent) {
                    if (adEvent.getType() == AdEvent.AdEventType.COMPLETED || adEvent.getType() == AdEvent.AdEventType.SKIPPED) {
                        Log.d("testAd", "Completed");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageFullScreen.setVisibility(View.VISIBLE);
                                placeholder.setVisibility(View.GONE);
                            }
                        }, 300);
                    }
                    if (adEvent.getType() == AdEvent.AdEventType.LOADED) {
                        player.setPlayWhenReady(true);
                    }
                }
            }).build();
            // Media is fetched with a user agent built from the app name.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                    Util.getUserAgent(context, context.getString(R.string.app_name)));
            // Every media item this player loads gets this row's adsLoader whatever its ads
            // configuration, and ads render over videoView.
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory).setAdsLoaderProvider(unusedConfiguration -> adsLoader).setAdViewProvider(videoView);
            player = new SimpleExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).build();

            // All four views route to onClick, which picks out the full-screen button by id and
            // treats the rest as play or pause.
            imageFullScreen.setOnClickListener(this);
            imageThumbnail.setOnClickListener(this);
            imagePlay.setOnClickListener(this);
            hiddenPlay.setOnClickListener(this);

            videoView.setControllerAutoShow(true);
            videoView.setUseController(true);
            videoView.setShowSubtitleButton(true);
            player.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (isPlaying) {
                        // Each switch into playing starts a chain of position reports after 10 s.
                        videoView.postDelayed(this::getCurrentPosition, 10000L);
                    }
                }

                // Reports the playing position every 10 seconds while playback continues.
                private void getCurrentPosition() {
                    long currentPosition = player.getCurrentPosition();
                    // A report is sent only once playback has moved at least 10,000 ms from the
                    // last reported position. For example, with a last report at 20,000 and a
                    // current position of 31,500, a report is sent and 31,500 becomes the new
                    // base. A backward seek of 10 s or more is reported the same way.
                    if (Math.abs(currentPosition - initialPlayingPosition) >= 10000L) {
                        // The tracking API gets the card this holder captured, while the Segment
                        // event reads the adapter's videoCard.
                        Utility.trackVideoPlayingAPI(card.uuid, currentPosition);
                        initialPlayingPosition = currentPosition;
                        AnalyticsCollector.sendSegmentEvent("Video Content Started", getProperties());
                    }
                    // The chain ends once playback stops; the next switch into playing starts a
                    // new one.
                    if (player.isPlaying()) {
                        videoView.postDelayed(this::getCurrentPosition, 10000L);
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playBackState) {
                    Player.Listener.super.onPlaybackStateChanged(playBackState);
                    if (playBackState == Player.STATE_ENDED) {
                        // Restores the thumbnail and play views, so the row looks as it did before
                        // its first tap.
                        imageThumbnail.setVisibility(View.VISIBLE);
                        imagePlay.setVisibility(View.VISIBLE);
                        imageFullScreen.setVisibility(View.GONE);
                        // On end, the shared seek position is reset to 0 and progress tracking
                        // stops after a last tick, which reports completion.
                        Constants.SEEK_TO = 0;
                        videoTracker.run();
                        handler.removeCallbacks(videoTracker);
                        // Reads the adapter's videoCard, which belongs to the row that last
                        // started or resumed.
                        AnalyticsCollector.sendGoogleEvent("video", "video_complete", videoCard.title);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Full screen acts only while playing. It pauses here, saves the position on the card
            // and hands the card to FullScreenVideoActivity.
            if (view.getId() == R.id.img_full_screen) {
                if (isPlaying()) {
                    pausePlayer();
                    card.seekTo = (int) player.getCurrentPosition();

                    Intent intent = new Intent(context, FullScreenVideoActivity.class);
                    intent.putExtra("resource_url", card.resource_url);
                    intent.putExtra("card", card);
                    context.startActivity(intent);
                }
            } else {
                playerTag = (SimpleExoPlayer) videoView.getTag();
                // First tap: nothing is loaded into this row's player yet, so the media and ad tag
                // are set up.
                if (playerTag == null || playerTag.getMediaItemCount() <= 0) {
                    // Setting this uuid before observing makes the other video rows' observers pause
                    // their players, and keeps an earlier uuid from pausing this one.
                    SharedData.sAssetPlaying.setValue(card.uuid);

                    imageThumbnail.setVisibility(View.GONE);
                    imagePlay.setVisibility(View.GONE);
                    // A fresh start discards any saved shared seek position.
                    Constants.SEEK_TO = 0;

                    videoView.setPlayer(player);
                    adsLoader.setPlayer(player);
                    // The media item carries the configured video ad unit as its ad tag, which the
                    // row's ads loader requests.
                    MediaItem mediaItem = new MediaItem.Builder()
                            .setUri(Uri.parse(card.resource_url))
                            .setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(Uri.parse(Configuration.getInstance().getVideoAdUnit())).build())
                            .build();
                    player.setMediaItem(mediaItem);
                    player.prepare();
                    // Set after the uuid write. Other rows, pausing through their observers,
                    // assign their own players to playerInstance, so this line points it back at
                    // this row.
                    playerInstance = player;
                    player.setPlayWhenReady(true);
                    // Tagging the view with the player sends later taps into the pause and resume
                    // branch.
                    videoView.setTag(player);
                    videoCard = card;

                    AnalyticsCollector.sendGoogleEvent("video", "video_playing", videoCard.title);
                    AnalyticsCollector.sendSegmentEvent("Video Playback Started", getProperties());
                    // Pausing rows removed the shared tracker callbacks, so this restarts the
                    // one-second chain for this row.
                    videoTracker.run();

                    // Pause when another asset starts playing.
                    SharedData.sAssetPlaying.observe(((LifecycleOwner) itemView.getContext()), uuid -> {
                        // Null values and this row's own uuid are ignored, and any other uuid
                        // pauses this row. The observer lasts as long as the host's lifecycle.
                        if (uuid != null && !uuid.equals(card.uuid)) {
                            pausePlayer();
                        }
                    });
                } else {
                    // Later taps toggle. When playing, the row pauses and saves the position both
                    // on the card and in the shared Constants.SEEK_TO.
                    if (isPlaying()) {
                        pausePlayer();
                        card.seekTo = (int) player.getCurrentPosition();
                        Constants.SEEK_TO = (int) player.getCurrentPosition();
                        pausePlayer();
                    } else {
                        imageFullScreen.setVisibility(View.VISIBLE);
                        // A nonzero Constants.IS_FULL makes this resume seek to the shared
                        // Constants.SEEK_TO once and clears the flag. Otherwise a paused video
                        // resumes where it stopped.
                        if (Constants.IS_FULL != 0) {
                            player.seekTo(Constants.SEEK_TO);
                            Constants.IS_FULL = 0;
                        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                            // A video that has ended plays again from its start.
                            imageThumbnail.setVisibility(View.GONE);
                            player.seekTo(0);
                        }
                        startPlayer();
                        imagePlay.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Counts as playing while buffering or ready with playWhenReady set; a paused, ended or
         * idle player does not. As a side effect, it points playerInstance at this row's player.
         */
        public boolean isPlaying() {
            playerInstance = player;
            return player != null && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady();
        }

        /**
         * Needs videoCard set, since the pause event reads its title. Stopping the tracker here
         * ends milestone reports until the next start or resume.
         */
        public void pausePlayer() {
            AnalyticsCollector.sendGoogleEvent("video", "video_paused", videoCard.title);
            handler.removeCallbacks(videoTracker);
            playerInstance = player;
            player.setPlayWhenReady(false);
            player.getPlaybackState();
            handler.removeCallbacks(videoTracker);
            // Hiding full screen while paused leaves it usable only during playback, matching the
            // check in onClick.
            imageFullScreen.setVisibility(View.GONE);
        }

        public void startPlayer() {
            // Resuming sets this uuid too, at once, so any other playing row pauses and no later
            // uuid pauses this one.
            SharedData.sAssetPlaying.setValue(card.uuid);
            // The other rows have paused; the tracker and its analytics now follow this row.
            playerInstance = player;
            videoCard = card;

            AnalyticsCollector.sendGoogleEvent("video", "video_resumed", videoCard.title);
            videoTracker.run();
            // Playback resumes through playWhenReady. The player keeps its position unless onClick
            // seeked before this call.
            player.setPlayWhenReady(true);
            player.getPlaybackState();
            videoTracker.run();
        }
    }

    /**
     * Builds the Segment video properties from videoCard and playerInstance, so both must be
     * non-null. Position and length pass through Utility.convertMillisToSec.
     */
    private Properties getProperties() {
        Properties properties = new Properties();
        properties.put("session_id", videoCard.uuid);
        properties.put("content_asset_id", videoCard.uuid);
        properties.put("content_pod_id", null);
        properties.put("position", Utility.convertMillisToSec(playerInstance.getCurrentPosition()));
        properties.put("total_length", Utility.convertMillisToSec(playerInstance.getDuration()));
        properties.put("title", videoCard.title != null ? videoCard.title : "");
        properties.put("description", videoCard.summary);
        properties.put("keywords", videoCard.keywords);
        properties.put("airdate", videoCard.pubDate);
        properties.put("visible", true);
        properties.put("video_player", "native");
        // livestream is added only for a non-empty URL, and is true when the URL contains ".m3u8";
        // a URL ending in index.m3u8 gives true.
        if (videoCard.resource_url != null && !videoCard.resource_url.equals(""))
            properties.put("livestream", videoCard.resource_url.contains(".m3u8"));
        return properties;
    }
}
