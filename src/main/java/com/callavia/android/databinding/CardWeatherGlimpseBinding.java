/*
 * Gives typed access to the weather glimpse card: the root (also exposed as clMain), dividers,
 * icons, value and label text pairs, two plain views and an embedded video player. inflate builds
 * the view without attaching, adds it to the parent only on request, and leaves all lookups to
 * bind. bind finds forty children by ID in a fixed order and throws on the first one absent.
 * FeedComponentAdapter creates these through inflate with a parent and attach false.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.callavia.android.R;

/** Typed view references for R.layout.card_weather_glimpse, whose root LinearLayout is cl_main. */
public final class CardWeatherGlimpseBinding implements ViewBinding {
  /**
   * The inflated root; clMain refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same view as rootView, so bind takes it by casting the root instead of searching the
   * children for it.
   */
  @NonNull
  public final LinearLayout clMain;

  /**
   * Declared as plain View, so the view under this ID may be any widget class and no narrowing
   * cast applies.
   */
  @NonNull
  public final View divider;

  /**
   * The five horizontal dividers are separate required lookups, done in number order.
   */
  @NonNull
  public final View horDivider1;

  @NonNull
  public final View horDivider2;

  @NonNull
  public final View horDivider3;

  @NonNull
  public final View horDivider4;

  @NonNull
  public final View horDivider5;

  /**
   * Image views are checked after the dividers. Their assignment casts the lookup result to
   * ImageView, so another class under one of these IDs throws ClassCastException instead of taking
   * the missing-ID path.
   */
  @NonNull
  public final ImageView ivFullScreen;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final ImageView ivPlayVideo;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final ImageView ivToday;

  @NonNull
  public final ImageView ivTomorrow;

  /**
   * Most text views come in value and label pairs such as tvHumidity and tvHumidityLabel. Each
   * half is its own required lookup, so a layout that drops only a label still fails bind.
   */
  @NonNull
  public final TextView tvConditions;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDateLabel;

  @NonNull
  public final TextView tvDegrees;

  @NonNull
  public final TextView tvHighLowTemp;

  @NonNull
  public final TextView tvHumidity;

  @NonNull
  public final TextView tvHumidityLabel;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvRain;

  @NonNull
  public final TextView tvRainLabel;

  @NonNull
  public final TextView tvStoryHeader;

  @NonNull
  public final TextView tvStoryLabel;

  @NonNull
  public final TextView tvSunrise;

  @NonNull
  public final TextView tvSunriseLabel;

  @NonNull
  public final TextView tvSunset;

  @NonNull
  public final TextView tvSunsetLabel;

  @NonNull
  public final TextView tvTemperature;

  @NonNull
  public final TextView tvTimeAgo;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvToday;

  @NonNull
  public final TextView tvTomorrow;

  @NonNull
  public final TextView tvUvIndex;

  @NonNull
  public final TextView tvUvIndexLabel;

  @NonNull
  public final TextView tvWind;

  @NonNull
  public final TextView tvWindLabel;

  /**
   * vHiddenPlay and vPlaceholder are plain Views found like the dividers, with no type narrowing.
   */
  @NonNull
  public final View vHiddenPlay;

  @NonNull
  public final View vPlaceholder;

  /**
   * The ExoPlayer UI view, found last. The cast to StyledPlayerView happens on assignment, so
   * another view class under video_view throws ClassCastException there.
   */
  @NonNull
  public final StyledPlayerView videoView;

  /**
   * Private, so every instance comes from bind, with each argument a non-null lookup result.
   */
  private CardWeatherGlimpseBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout clMain,
      @NonNull View divider, @NonNull View horDivider1, @NonNull View horDivider2,
      @NonNull View horDivider3, @NonNull View horDivider4, @NonNull View horDivider5,
      @NonNull ImageView ivFullScreen, @NonNull ImageView ivLocation,
      @NonNull ImageView ivPlayVideo, @NonNull ImageView ivThumbnail, @NonNull ImageView ivToday,
      @NonNull ImageView ivTomorrow, @NonNull TextView tvConditions, @NonNull TextView tvDate,
      @NonNull TextView tvDateLabel, @NonNull TextView tvDegrees, @NonNull TextView tvHighLowTemp,
      @NonNull TextView tvHumidity, @NonNull TextView tvHumidityLabel, @NonNull TextView tvLocation,
      @NonNull TextView tvRain, @NonNull TextView tvRainLabel, @NonNull TextView tvStoryHeader,
      @NonNull TextView tvStoryLabel, @NonNull TextView tvSunrise, @NonNull TextView tvSunriseLabel,
      @NonNull TextView tvSunset, @NonNull TextView tvSunsetLabel, @NonNull TextView tvTemperature,
      @NonNull TextView tvTimeAgo, @NonNull TextView tvTitle, @NonNull TextView tvToday,
      @NonNull TextView tvTomorrow, @NonNull TextView tvUvIndex, @NonNull TextView tvUvIndexLabel,
      @NonNull TextView tvWind, @NonNull TextView tvWindLabel, @NonNull View vHiddenPlay,
      @NonNull View vPlaceholder, @NonNull StyledPlayerView videoView) {
    // Parameter order matches the argument order in bind. Swapping two parameters of the same type
    // would still compile but would wire the wrong views.
    this.rootView = rootView;
    this.clMain = clMain;
    this.divider = divider;
    this.horDivider1 = horDivider1;
    this.horDivider2 = horDivider2;
    this.horDivider3 = horDivider3;
    this.horDivider4 = horDivider4;
    this.horDivider5 = horDivider5;
    this.ivFullScreen = ivFullScreen;
    this.ivLocation = ivLocation;
    this.ivPlayVideo = ivPlayVideo;
    this.ivThumbnail = ivThumbnail;
    this.ivToday = ivToday;
    this.ivTomorrow = ivTomorrow;
    this.tvConditions = tvConditions;
    this.tvDate = tvDate;
    this.tvDateLabel = tvDateLabel;
    this.tvDegrees = tvDegrees;
    this.tvHighLowTemp = tvHighLowTemp;
    this.tvHumidity = tvHumidity;
    this.tvHumidityLabel = tvHumidityLabel;
    this.tvLocation = tvLocation;
    this.tvRain = tvRain;
    this.tvRainLabel = tvRainLabel;
    this.tvStoryHeader = tvStoryHeader;
    this.tvStoryLabel = tvStoryLabel;
    this.tvSunrise = tvSunrise;
    this.tvSunriseLabel = tvSunriseLabel;
    this.tvSunset = tvSunset;
    this.tvSunsetLabel = tvSunsetLabel;
    this.tvTemperature = tvTemperature;
    this.tvTimeAgo = tvTimeAgo;
    this.tvTitle = tvTitle;
    this.tvToday = tvToday;
    this.tvTomorrow = tvTomorrow;
    this.tvUvIndex = tvUvIndex;
    this.tvUvIndexLabel = tvUvIndexLabel;
    this.tvWind = tvWind;
    this.tvWindLabel = tvWindLabel;
    this.vHiddenPlay = vHiddenPlay;
    this.vPlaceholder = vPlaceholder;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout, narrower than the View that ViewBinding.getRoot declares.
    return rootView;
  }

  @NonNull
  public static CardWeatherGlimpseBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root keeps only its own layout attributes and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardWeatherGlimpseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the root LayoutParams of the parent's type.
    // Attaching happens below only on request.
    View root = inflater.inflate(R.layout.card_weather_glimpse, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, or addView throws NullPointerException.
      parent.addView(root);
    }
    // All lookups live in bind, so inflating and binding an existing view give the same result.
    return bind(root);
  }

  @NonNull
  public static CardWeatherGlimpseBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up; after a break it is the ID that was not found.
    int id;
    // Labelled block: a break skips the return below and lands on the error path after the block.
    missingId: {
      // The root is taken as clMain directly. A root that is not a LinearLayout throws
      // ClassCastException here, before any lookup runs.
      LinearLayout clMain = (LinearLayout) rootView;

      // Lookups search only under the root, in the order written here, and the first null ends
      // bind.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The dividers are checked one by one, from 1 to 5. With dividers 2 and 4 both absent, the
      // error names hor_divider_2.
      id = R.id.hor_divider_1;
      View horDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (horDivider1 == null) {
        break missingId;
      }

      id = R.id.hor_divider_2;
      View horDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (horDivider2 == null) {
        break missingId;
      }

      id = R.id.hor_divider_3;
      View horDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (horDivider3 == null) {
        break missingId;
      }

      id = R.id.hor_divider_4;
      View horDivider4 = ViewBindings.findChildViewById(rootView, id);
      if (horDivider4 == null) {
        break missingId;
      }

      id = R.id.hor_divider_5;
      View horDivider5 = ViewBindings.findChildViewById(rootView, id);
      if (horDivider5 == null) {
        break missingId;
      }

      // Image views follow the dividers. Their order, like every ID's, follows the ID names
      // alphabetically.
      id = R.id.iv_full_screen;
      ImageView ivFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (ivFullScreen == null) {
        break missingId;
      }

      id = R.id.iv_location;
      ImageView ivLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivLocation == null) {
        break missingId;
      }

      // The play and thumbnail views are required like the rest; bind treats no view as optional.
      id = R.id.iv_play_video;
      ImageView ivPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayVideo == null) {
        break missingId;
      }

      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.iv_today;
      ImageView ivToday = ViewBindings.findChildViewById(rootView, id);
      if (ivToday == null) {
        break missingId;
      }

      id = R.id.iv_tomorrow;
      ImageView ivTomorrow = ViewBindings.findChildViewById(rootView, id);
      if (ivTomorrow == null) {
        break missingId;
      }

      // Text lookups run alphabetically by ID name, tv_conditions first and tv_wind_label last.
      // When several are absent, the earliest in this sequence is reported.
      id = R.id.tv_conditions;
      TextView tvConditions = ViewBindings.findChildViewById(rootView, id);
      if (tvConditions == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      // A label is checked on its own, right after its value view; both must be present.
      id = R.id.tv_date_label;
      TextView tvDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDateLabel == null) {
        break missingId;
      }

      id = R.id.tv_degrees;
      TextView tvDegrees = ViewBindings.findChildViewById(rootView, id);
      if (tvDegrees == null) {
        break missingId;
      }

      id = R.id.tv_high_low_temp;
      TextView tvHighLowTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvHighLowTemp == null) {
        break missingId;
      }

      id = R.id.tv_humidity;
      TextView tvHumidity = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidity == null) {
        break missingId;
      }

      id = R.id.tv_humidity_label;
      TextView tvHumidityLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidityLabel == null) {
        break missingId;
      }

      id = R.id.tv_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_rain;
      TextView tvRain = ViewBindings.findChildViewById(rootView, id);
      if (tvRain == null) {
        break missingId;
      }

      id = R.id.tv_rain_label;
      TextView tvRainLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRainLabel == null) {
        break missingId;
      }

      // The story header and label come before the sunrise and sunset pairs because of this
      // alphabetical order.
      id = R.id.tv_story_header;
      TextView tvStoryHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvStoryHeader == null) {
        break missingId;
      }

      id = R.id.tv_story_label;
      TextView tvStoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStoryLabel == null) {
        break missingId;
      }

      id = R.id.tv_sunrise;
      TextView tvSunrise = ViewBindings.findChildViewById(rootView, id);
      if (tvSunrise == null) {
        break missingId;
      }

      id = R.id.tv_sunrise_label;
      TextView tvSunriseLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSunriseLabel == null) {
        break missingId;
      }

      id = R.id.tv_sunset;
      TextView tvSunset = ViewBindings.findChildViewById(rootView, id);
      if (tvSunset == null) {
        break missingId;
      }

      id = R.id.tv_sunset_label;
      TextView tvSunsetLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSunsetLabel == null) {
        break missingId;
      }

      // The temperature, time and title views come between the sunset pair and the today and
      // tomorrow views.
      id = R.id.tv_temperature;
      TextView tvTemperature = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperature == null) {
        break missingId;
      }

      id = R.id.tv_time_ago;
      TextView tvTimeAgo = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeAgo == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_today;
      TextView tvToday = ViewBindings.findChildViewById(rootView, id);
      if (tvToday == null) {
        break missingId;
      }

      id = R.id.tv_tomorrow;
      TextView tvTomorrow = ViewBindings.findChildViewById(rootView, id);
      if (tvTomorrow == null) {
        break missingId;
      }

      // The UV index pair and the wind pair are the last text views checked.
      id = R.id.tv_uv_index;
      TextView tvUvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvUvIndex == null) {
        break missingId;
      }

      id = R.id.tv_uv_index_label;
      TextView tvUvIndexLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvUvIndexLabel == null) {
        break missingId;
      }

      id = R.id.tv_wind;
      TextView tvWind = ViewBindings.findChildViewById(rootView, id);
      if (tvWind == null) {
        break missingId;
      }

      id = R.id.tv_wind_label;
      TextView tvWindLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvWindLabel == null) {
        break missingId;
      }

      // The two plain View IDs come after all the text views, because v_ sorts after tv_.
      id = R.id.v_hidden_play;
      View vHiddenPlay = ViewBindings.findChildViewById(rootView, id);
      if (vHiddenPlay == null) {
        break missingId;
      }

      id = R.id.v_placeholder;
      View vPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (vPlaceholder == null) {
        break missingId;
      }

      // The player view is checked last, so its absence is reported only when every other view was
      // found.
      id = R.id.video_view;
      StyledPlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only when all forty lookups succeeded. rootView is cast again for the rootView
      // parameter and is passed alongside clMain, which is the same object.
      return new CardWeatherGlimpseBinding((LinearLayout) rootView, clMain, divider, horDivider1,
          horDivider2, horDivider3, horDivider4, horDivider5, ivFullScreen, ivLocation, ivPlayVideo,
          ivThumbnail, ivToday, ivTomorrow, tvConditions, tvDate, tvDateLabel, tvDegrees,
          tvHighLowTemp, tvHumidity, tvHumidityLabel, tvLocation, tvRain, tvRainLabel,
          tvStoryHeader, tvStoryLabel, tvSunrise, tvSunriseLabel, tvSunset, tvSunsetLabel,
          tvTemperature, tvTimeAgo, tvTitle, tvToday, tvTomorrow, tvUvIndex, tvUvIndexLabel, tvWind,
          tvWindLabel, vHiddenPlay, vPlaceholder, videoView);
    }
    // getResourceName turns the ID that failed into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the view, for example ending in id/tv_wind when that text view is absent
    // from the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
