/*
 * Shows a topic list framed by two fixed entries and reports each tap as a key to one listener.
 * getItem maps a position to a fixed key or to the topic one place earlier. The bind step turns
 * the fixed keys into localized labels and shows topics as stored.
 */
package com.callavia.android.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.utilities.Configuration;

import java.util.List;

/** The topics bar: "headlines", the saved topics, then "topic_settings". */
public class HorizontalTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> topics;
    private final TopicClickListener listener;

    /**
     * Receives the raw key: "headlines", "topic_settings" or the topic string itself.
     */
    public interface TopicClickListener {
        void onTopicClicked(String topic);
    }

    public HorizontalTopicsAdapter(List<String> topics, TopicClickListener listener) {
        this.topics = topics;
        this.listener = listener;
    }

    /**
     * With topics [A, B] the count is 4, and positions map 0 to headlines, 1 to A, 2 to B and 3 to
     * topic_settings, since 3 is greater than 2.
     */
    private String getItem(int position) {
        if (position == 0)
            return "headlines";
        if (position > topics.size())
            return "topic_settings";
        return topics.get(position - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String item = getItem(position);
        // The row root itself is cast, so item_text's root view must be a TextView.
        TextView text = (TextView) holder.itemView;
        // A saved topic spelled "headlines" or "topic_settings" is labelled and reported like the
        // fixed entry.
        if (item.equals("headlines"))
            text.setText(R.string.headlines);
        else if (item.equals("topic_settings"))
            text.setText(R.string.topic_settings);
        else
            text.setText(item);
        // The colour is read from Configuration at every bind, so a rebind picks up a changed
        // accent colour.
        text.setTextColor(Configuration.getInstance().accentTextColor);
        text.setOnClickListener(v -> listener.onTopicClicked(item));
    }

    @Override
    public int getItemCount() {
        // Two more than the topics for the fixed entries, so an empty list still shows both.
        return topics.size() + 2;
    }
}
