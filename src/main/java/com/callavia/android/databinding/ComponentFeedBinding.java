/*
 * Gives typed access to the views of the component_feed layout, so callers never look them up by
 * ID. The inflate overloads build the view tree and pass its root to bind. bind looks up twelve
 * child views and builds the binding only if every one is found; otherwise it throws, naming the
 * first ID that is absent. All fields are set once in the private constructor and are final, so a
 * binding always refers to the same views.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.callavia.android.R;

public final class ComponentFeedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout layoutLiveVideo;

  @NonNull
  public final RelativeLayout linearBreaking;

  @NonNull
  public final LinearLayout linearTopBreaking;

  @NonNull
  public final StyledPlayerView playerLive;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SwipeRefreshLayout swRefresh;

  @NonNull
  public final TextView tvBreakingTitle;

  @NonNull
  public final TextView tvIndicator;

  @NonNull
  public final TextView tvLiveLabel;

  @NonNull
  public final TextView tvLiveText;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private, so bind is the only way an instance is made, and it calls this only after every
   * lookup returned a view.
   */
  private ComponentFeedBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout layoutLiveVideo, @NonNull RelativeLayout linearBreaking,
      @NonNull LinearLayout linearTopBreaking, @NonNull StyledPlayerView playerLive,
      @NonNull RecyclerView recyclerView, @NonNull NestedScrollView scrollView,
      @NonNull SwipeRefreshLayout swRefresh, @NonNull TextView tvBreakingTitle,
      @NonNull TextView tvIndicator, @NonNull TextView tvLiveLabel, @NonNull TextView tvLiveText,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.layoutLiveVideo = layoutLiveVideo;
    this.linearBreaking = linearBreaking;
    this.linearTopBreaking = linearTopBreaking;
    this.playerLive = playerLive;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.swRefresh = swRefresh;
    this.tvBreakingTitle = tvBreakingTitle;
    this.tvIndicator = tvIndicator;
    this.tvLiveLabel = tvLiveLabel;
    this.tvLiveText = tvLiveText;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentFeedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the caller receives a detached tree to place wherever it
    // needs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated without attaching. With attaching on, inflate would return the
    // parent instead of the layout's root, and bind would then search the wrong tree. The parent
    // is still passed so the root gets layout params matching that parent.
    View root = inflater.inflate(R.layout.component_feed, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentFeedBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so the first missing view can be reported by name.
    int id;
    // Any break leaves this labelled block and skips the return, so control falls through to the
    // throw below. Only a run in which all twelve lookups succeed reaches the constructor.
    missingId: {
      id = R.id.layoutLiveVideo;
      // The lookup searches the views below rootView, so an ID placed on the root itself would not
      // be found.
      ConstraintLayout layoutLiveVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveVideo == null) {
        break missingId;
      }

      id = R.id.linear_breaking;
      RelativeLayout linearBreaking = ViewBindings.findChildViewById(rootView, id);
      if (linearBreaking == null) {
        break missingId;
      }

      id = R.id.linear_top_breaking;
      LinearLayout linearTopBreaking = ViewBindings.findChildViewById(rootView, id);
      if (linearTopBreaking == null) {
        break missingId;
      }

      id = R.id.playerLive;
      StyledPlayerView playerLive = ViewBindings.findChildViewById(rootView, id);
      if (playerLive == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sw_refresh;
      SwipeRefreshLayout swRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swRefresh == null) {
        break missingId;
      }

      id = R.id.tv_breaking_title;
      TextView tvBreakingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBreakingTitle == null) {
        break missingId;
      }

      id = R.id.tv_indicator;
      TextView tvIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvIndicator == null) {
        break missingId;
      }

      id = R.id.tvLiveLabel;
      TextView tvLiveLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveLabel == null) {
        break missingId;
      }

      id = R.id.tvLiveText;
      TextView tvLiveText = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveText == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the root of the layout to be a LinearLayout; any other root class fails
      // here with ClassCastException.
      return new ComponentFeedBinding((LinearLayout) rootView, layoutLiveVideo, linearBreaking,
          linearTopBreaking, playerLive, recyclerView, scrollView, swRefresh, tvBreakingTitle,
          tvIndicator, tvLiveLabel, tvLiveText, viewPager);
    }
    // getResourceName gives the full package:type/entry form, so a missing sw_refresh is reported
    // as com.callavia.android:id/sw_refresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
