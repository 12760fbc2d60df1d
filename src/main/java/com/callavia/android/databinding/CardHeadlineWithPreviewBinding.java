/*
 * Gives typed access to the views of a headline card with preview by finding each child ID once.
 * Both inflate overloads inflate without attaching, add the root to the parent only when asked,
 * and then hand over to bind. bind either returns a binding with every field filled or throws,
 * naming the first ID it could not find.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.callavia.android.R;

/** Typed view references for R.layout.card_headline_with_preview, whose root is a LinearLayout. */
public final class CardHeadlineWithPreviewBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is non-null once built, because bind throws rather than leave one empty.
   */
  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView flagTextView;

  @NonNull
  public final ShapeableImageView imageView;

  @NonNull
  public final ImageView playIconImageView;

  @NonNull
  public final ImageButton saveButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final TextView sourceTextView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private CardHeadlineWithPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dateTextView, @NonNull TextView flagTextView,
      @NonNull ShapeableImageView imageView, @NonNull ImageView playIconImageView,
      @NonNull ImageButton saveButton, @NonNull ImageButton shareButton,
      @NonNull TextView sourceTextView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.dateTextView = dateTextView;
    this.flagTextView = flagTextView;
    this.imageView = imageView;
    this.playIconImageView = playIconImageView;
    this.saveButton = saveButton;
    this.shareButton = shareButton;
    this.sourceTextView = sourceTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardHeadlineWithPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardHeadlineWithPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the root take LayoutParams from the parent's type.
    // Attaching happens below only on request.
    View root = inflater.inflate(R.layout.card_headline_with_preview, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardHeadlineWithPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: a missing view breaks out with id still holding that resource ID, so the
    // code after the block can report it.
    missingId: {
      // IDs are checked in this order, and only the first missing one is reported. If both
      // save_button and title_text_view are absent, the message names save_button.
      id = R.id.date_text_view;
      // ViewBindings.findChildViewById searches the root's children and their descendants, never
      // the root itself.
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.flag_text_view;
      TextView flagTextView = ViewBindings.findChildViewById(rootView, id);
      if (flagTextView == null) {
        break missingId;
      }

      id = R.id.image_view;
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.play_icon_image_view;
      ImageView playIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (playIconImageView == null) {
        break missingId;
      }

      id = R.id.save_button;
      ImageButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.source_text_view;
      TextView sourceTextView = ViewBindings.findChildViewById(rootView, id);
      if (sourceTextView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only when all eight views were found. The cast requires the layout root to be a
      // LinearLayout.
      return new CardHeadlineWithPreviewBinding((LinearLayout) rootView, dateTextView, flagTextView,
          imageView, playIconImageView, saveButton, shareButton, sourceTextView, titleTextView);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The ID's name is in the message, so a layout that no longer matches the binding fails at
    // bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
