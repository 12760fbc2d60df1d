/*
 * Inflates its layout through the view binding and exposes the views as public fields for the
 * owning screen to fill and drive. The fields are null until onCreateView runs, and nothing clears
 * them when the view is destroyed. Callers should therefore use them only while the fragment's
 * view exists.
 */
package com.callavia.android.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.callavia.android.databinding.ComponentFeedBinding;

/** The feed of the home and section screens: live video, breaking news and the feed's rows. */
public class FeedComponent extends Fragment {
    public RecyclerView recyclerView;
    /**
     * The breaking-news strip: outer and inner containers, title, story pager and indicator text.
     */
    public LinearLayout linear_top_breaking;
    public RelativeLayout linear_breaking;
    public TextView tv_breaking_title;
    public ViewPager pager;
    public TextView tvIndicator;
    public NestedScrollView scrollView;
    /**
     * The live-video section: container, text, label and player view.
     */
    public ConstraintLayout layoutLiveVideo;
    public TextView tvLiveText;
    public TextView tvLiveLabel;
    public StyledPlayerView videoPlayer;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching because the fragment manager attaches the returned root
        // itself.
        ComponentFeedBinding binding = ComponentFeedBinding.inflate(inflater, container, false);
        recyclerView = binding.recyclerView;
        linear_top_breaking = binding.linearTopBreaking;
        linear_breaking = binding.linearBreaking;
        tv_breaking_title = binding.tvBreakingTitle;
        pager = binding.viewPager;
        tvIndicator = binding.tvIndicator;
        scrollView = binding.scrollView;
        layoutLiveVideo = binding.layoutLiveVideo;
        tvLiveText = binding.tvLiveText;
        tvLiveLabel = binding.tvLiveLabel;
        videoPlayer = binding.playerLive;
        swipeRefresh = binding.swRefresh;
        // The binding object is not kept; only the views copied into the fields outlive this call.
        return binding.getRoot();
    }
}
