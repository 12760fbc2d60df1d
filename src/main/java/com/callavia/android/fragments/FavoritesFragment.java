/*
 * Shows one checkbox per configured topic, checked when its title is among the saved topics, and
 * stores each toggle at once. Topics are matched by title only, so two topics sharing a title
 * share one saved entry.
 */
package com.callavia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.callavia.android.R;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.Topics;
import com.callavia.android.utilities.Configuration;

import java.util.List;

/** Chooses which of the configured topics the topics bar shows. */
public class FavoritesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        LinearLayout list = view.findViewById(R.id.topicsList);
        List<String> saved = Prefs.getSavedTopics();

        for (Topics topic : Configuration.getInstance().topics) {
            CheckBox checkBox = new CheckBox(requireContext());
            checkBox.setText(topic.title);
            // Set before the listener is attached, so building the list rewrites nothing.
            checkBox.setChecked(saved.contains(topic.title));
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                // Read again, so that each change keeps the others.
                List<String> topics = Prefs.getSavedTopics();
                // Removing first keeps a title from being stored twice; rechecking a topic moves
                // it to the end of the saved order.
                topics.remove(topic.title);
                if (checked)
                    topics.add(topic.title);
                Prefs.setSavedTopics(topics);
            });
            list.addView(checkBox);
        }
        return view;
    }
}
