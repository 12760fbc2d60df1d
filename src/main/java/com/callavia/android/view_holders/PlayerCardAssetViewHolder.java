/*
 * Binds a feed block to a row. It sets the title's visibility, text and colours, and shows the
 * block's cards in a vertical list run by a PlayerCardAdapter. A new adapter is made only when a
 * different Block object arrives. pauseVideo reaches the adapter's player to stop playback.
 */
package com.callavia.android.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.adapters.PlayerCardAdapter;
import com.callavia.android.models.Block;

/** A feed row showing a block's title and its cards. */
public class PlayerCardAssetViewHolder extends RecyclerView.ViewHolder {
    private final TextView title;
    private final RecyclerView cards;
    private PlayerCardAdapter adapter;
    private Block block;

    public PlayerCardAssetViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.tvBlockTitle);
        cards = itemView.findViewById(R.id.recyclerView_cards);
        // The layout manager is set once here and kept across binds; only the adapter is replaced.
        cards.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
    }

    public void bind(Block block) {
        // A null or empty title hides the view, so it takes no space in the row.
        title.setVisibility(block.title == null || block.title.isEmpty() ? View.GONE : View.VISIBLE);
        title.setText(block.title);
        title.setTextColor(block.getTextColor());
        itemView.setBackgroundColor(block.getBackgroundColor());
        // Binding the same block again (the screens rebind on resume) keeps its cards and their players.
        if (block != this.block) {
            this.block = block;
            adapter = new PlayerCardAdapter(itemView.getContext(), block);
            cards.setAdapter(adapter);
        }
    }

    public void pauseVideo() {
        // Before the first bind, or while the adapter has no player, there is nothing to pause.
        if (adapter != null && adapter.playerInstance != null)
            adapter.playerInstance.setPlayWhenReady(false);
    }
}
