/*
 * A fragment whose whole view is a RecyclerView, exposed so the host can attach an adapter and
 * layout manager.
 */
package com.callavia.android.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;

/** The row of a section's subsections. */
public class SubSectionSlider extends Fragment {
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView, or this cast throws ClassCastException.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.component_sub_section_slider, container, false);
        return recyclerView;
    }
}
