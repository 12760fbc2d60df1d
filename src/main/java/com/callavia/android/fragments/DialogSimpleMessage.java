/*
 * Shows a modal message with an optional title, an HTML-formatted body and one or two buttons,
 * each of which runs an optional callback. The static create overloads or the Builder write the
 * settings straight into fields of a new instance and then show it under the tag "dialog".
 * onCreateView reads those fields to set up the views, so every setting must be made before the
 * dialog is shown. Both entry points do nothing once the FragmentManager is destroyed.
 */
package com.callavia.android.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.callavia.android.databinding.DialogSimpleMessageBinding;
import com.callavia.android.utilities.Utility;

public class DialogSimpleMessage extends DialogFragment {

  private DialogSimpleMessageBinding binding;
  private String                     title;
  private String                     message;
  private String                     yesMessage;
  private String                     noMessage;
  private YesListener                yesListener;
  private NoListener                 noListener;
  /**
   * Only the Builder can set this; none of the create overloads do. It runs for every close,
   * including after a button callback.
   */
  private DismissListener            dismissListener;
  /**
   * When false, the dialog cannot be cancelled, so it closes only through a button or a dismiss
   * call.
   */
  private boolean                    cancellable   = true;
  
  /**
   * A null noMessage hides the No button. A null yesMessage keeps the Yes label defined in the
   * layout.
   */
  public static void create(String title, String message, String yesMessage, String noMessage,
                            YesListener yesListener, NoListener noListener, FragmentManager fm) {
    DialogSimpleMessage dialog = new DialogSimpleMessage();
    dialog.title               = title;
    dialog.message             = message;
    dialog.yesMessage          = yesMessage;
    dialog.noMessage           = noMessage;
    dialog.yesListener         = yesListener;
    dialog.noListener          = noListener;
    
    if (!fm.isDestroyed()) {
      dialog.show(fm, "dialog");
    }
  }
  
  /**
   * Gives a single Yes button, because noMessage is null.
   */
  public static void create(String title, String message, YesListener yesListener, FragmentManager fm) {
    create(title, message, null, null, yesListener, null, fm);
  }
  
  public static void create(String title, String message, FragmentManager fm) {
    create(title, message, null, null, null, null, fm);
  }
  
  /**
   * With a null title, the header is hidden.
   */
  public static void create(String message, FragmentManager fm) {
    create(null, message, fm);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Kept across a rotation with its texts and listeners. One that the system makes anew after
    // the process was ended has neither, so it closes.
    setRetainInstance(true);
    if (savedInstanceState != null) {
      dismiss();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // This has to run before the view returned below is placed in the dialog, because a window
    // feature cannot be requested once content is set.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCancelable(cancellable);
    
    binding = DialogSimpleMessageBinding.inflate(inflater, container, false);
    Utility.setSelectedButtonColors(binding.bYes);
    Utility.setUnselectedButtonColors(binding.bNo);
    
    if (title == null) {
      binding.tvHeader.setVisibility(View.GONE);
    } else {
      binding.tvHeader.setVisibility(View.VISIBLE);
      binding.tvHeader.setText(title);
    }
    // The message is parsed as HTML, so markup such as bold tags is rendered. A null message shows
    // as empty text.
    binding.tvMessage.setText(message == null ? "" : Html.fromHtml(message));
    
    if (yesMessage != null) {
      binding.bYes.setText(yesMessage);
    }
    
    // The callback runs before dismiss. This gives the order onYes, then
    // DismissListener.onDismiss.
    binding.bYes.setOnClickListener(v -> {
      if (yesListener != null) {
        yesListener.onYes();
      }
      
      dismiss();
    });
    
    // When hidden, the No button gets no click listener, so noListener never fires.
    if (noMessage == null) {
      binding.bNo.setVisibility(View.GONE);
    } else {
      binding.bNo.setVisibility(View.VISIBLE);
      binding.bNo.setText(noMessage);
      
      binding.bNo.setOnClickListener(v -> {
        if (noListener != null) {
          noListener.onNo();
        }
        
        dismiss();
      });
    }
    
    return binding.getRoot();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
    
    super.onDismiss(dialog);
  }

  public interface YesListener {
    public void onYes();
  }

  public interface NoListener {
    public void onNo();
  }

  public interface DismissListener {
    public void onDismiss();
  }

  public static class Builder {
    /**
     * Each Builder wraps a single dialog instance, and every setter changes that instance in
     * place. Showing twice from one Builder would reuse the same fragment.
     */
    private DialogSimpleMessage dialog = new DialogSimpleMessage();

    public Builder setTitle(String title) {
      dialog.title = title;
      return this;
    }

    public Builder setMessage(String message) {
      dialog.message = message;
      return this;
    }
    
    public Builder setYesMessage(String yesMessage) {
      dialog.yesMessage = yesMessage;
      return this;
    }
    
    public Builder setNoMessage(String noMessage) {
      dialog.noMessage = noMessage;
      return this;
    }
    
    public Builder setYesListener(YesListener listener) {
      dialog.yesListener = listener;
      return this;
    }
    
    public Builder setNoListener(NoListener listener) {
      dialog.noListener = listener;
      return this;
    }
    
    public Builder setDismissListener(DismissListener listener) {
      dialog.dismissListener = listener;
      return this;
    }
    
    public Builder setCancellable(boolean cancellable) {
      dialog.cancellable = cancellable;
      return this;
    }

    public void show(FragmentManager fm) {
      if (!fm.isDestroyed()) {
        try {
          // Unlike create, this catches any exception from show and prints it, so a failed show
          // leaves the caller with no dialog and no error.
          dialog.show(fm, "dialog");
        } catch (Exception e) {
          e.printStackTrace();
        } 
      }
    }
  }
}
