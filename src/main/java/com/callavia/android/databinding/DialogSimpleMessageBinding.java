/*
 * Gives typed access to the two buttons and two text views of the simple message dialog layout.
 * Both inflate overloads build the view tree and pass its root to bind. bind looks up each child
 * by id and builds the binding only when all four exist; otherwise it throws, naming the first id
 * it could not find. getRoot returns the LinearLayout root, which is what gets placed in a dialog.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

/** Typed view references for R.layout.dialog_simple_message, whose root is a LinearLayout. */
public final class DialogSimpleMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bNo;

  @NonNull
  public final Button bYes;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvMessage;

  private DialogSimpleMessageBinding(@NonNull LinearLayout rootView, @NonNull Button bNo,
      @NonNull Button bYes, @NonNull TextView tvHeader, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.bNo = bNo;
    this.bYes = bYes;
    this.tvHeader = tvHeader;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSimpleMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML root's layout params are not resolved against any container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSimpleMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view afterwards, so root is the layout's own root, which is
    // what bind needs; attachToParent true requires a non-null parent because addView is called on
    // it.
    View root = inflater.inflate(R.layout.dialog_simple_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSimpleMessageBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id on the first missing view for
    // the message built below the block.
    missingId: {
      id = R.id.bNo;
      Button bNo = ViewBindings.findChildViewById(rootView, id);
      if (bNo == null) {
        break missingId;
      }

      id = R.id.bYes;
      Button bYes = ViewBindings.findChildViewById(rootView, id);
      if (bYes == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // The bound root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogSimpleMessageBinding((LinearLayout) rootView, bNo, bYes, tvHeader,
          tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
