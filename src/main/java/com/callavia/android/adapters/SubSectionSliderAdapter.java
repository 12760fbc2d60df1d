/*
 * Holds a section's subsections in public mutable fields that callers fill in. organizeTopics then
 * reorders them so the current one leads, and the bind step draws that one bold. Taps go to a
 * listener supplied after construction.
 */
package com.callavia.android.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.models.Topics;

import java.util.ArrayList;
import java.util.List;

/** A section's subsections, the current one first and in bold. */
public class SubSectionSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /**
     * Must be set before organizeTopics. Topics.equals decides which entry counts as current.
     */
    public Topics currentTopic;
    public List<Topics> previousTopics = new ArrayList<>();
    public List<Topics> topics = new ArrayList<>();
    /**
     * Must be set before any row can be tapped, or the click handler dereferences null.
     */
    private SubSectionClickListener listener;

    public interface SubSectionClickListener {
        void subSectionClicked(Topics topic);
    }

    public SubSectionSliderAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setSubSectionClickListener(SubSectionClickListener listener) {
        this.listener = listener;
    }

    /** Puts the current topic first, once. */
    public void organizeTopics() {
        // Builds a new list instead of editing topics in place. For example, [A, B, C] with
        // current B gives [B, A, C]. A current topic that is not in the list is still placed
        // first, and a null current topic puts null first.
        List<Topics> organized = new ArrayList<>();
        organized.add(currentTopic);
        for (Topics topic : topics) {
            // Every entry equal to the current one is skipped, so it appears once even if topics
            // held it twice.
            if (!topic.equals(currentTopic))
                organized.add(topic);
        }
        topics = organized;
        // A full refresh, because every position may have shifted.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Topics topic = topics.get(position);
        TextView text = (TextView) holder.itemView;
        text.setText(topic.title);
        // A null typeface means the default family in the given style.
        text.setTypeface(null, topic.equals(currentTopic) ? Typeface.BOLD : Typeface.NORMAL);
        text.setOnClickListener(v -> listener.subSectionClicked(topic));
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }
}
