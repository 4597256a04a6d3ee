/*
 * Gives typed access to the views of the training screen, rooted in a FrameLayout. The two inflate
 * methods load the layout and hand the root to bind. bind checks ten required children in
 * alphabetical ID order and stores them in final fields. The first absent view ends the process
 * with an exception naming it, so a returned instance always holds all ten views.
 */
package com.mitetro.vision.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mitetro.vision.R;

public final class ActivityTrainingBinding implements ViewBinding {
  /**
   * Private and returned by getRoot as a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView modeIndicator;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Declared as Button, as is switchModeButton, so the layout may use Button or any subclass,
   * including MaterialButton, under these IDs.
   */
  @NonNull
  public final Button skipButton;

  @NonNull
  public final LinearLayout stepContainer;

  @NonNull
  public final TextView stepDescription;

  @NonNull
  public final ImageView stepIcon;

  @NonNull
  public final TextView stepInstruction;

  @NonNull
  public final TextView stepTitle;

  @NonNull
  public final Button switchModeButton;

  /**
   * Only bind calls this, and only once every lookup has returned a view.
   */
  private ActivityTrainingBinding(@NonNull FrameLayout rootView, @NonNull TextView hintText,
      @NonNull TextView modeIndicator, @NonNull ProgressBar progressBar, @NonNull Button skipButton,
      @NonNull LinearLayout stepContainer, @NonNull TextView stepDescription,
      @NonNull ImageView stepIcon, @NonNull TextView stepInstruction, @NonNull TextView stepTitle,
      @NonNull Button switchModeButton) {
    this.rootView = rootView;
    this.hintText = hintText;
    this.modeIndicator = modeIndicator;
    this.progressBar = progressBar;
    this.skipButton = skipButton;
    this.stepContainer = stepContainer;
    this.stepDescription = stepDescription;
    this.stepIcon = stepIcon;
    this.stepInstruction = stepInstruction;
    this.stepTitle = stepTitle;
    this.switchModeButton = switchModeButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrainingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrainingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root and not the parent; a non-null
    // parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_training, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrainingBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up, so the error path can name the missing view.
    int id;
    // Breaking out of this block skips the return and leads to the exception below.
    missingId: {
      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.modeIndicator;
      TextView modeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (modeIndicator == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.stepContainer;
      LinearLayout stepContainer = ViewBindings.findChildViewById(rootView, id);
      if (stepContainer == null) {
        break missingId;
      }

      id = R.id.stepDescription;
      TextView stepDescription = ViewBindings.findChildViewById(rootView, id);
      if (stepDescription == null) {
        break missingId;
      }

      id = R.id.stepIcon;
      ImageView stepIcon = ViewBindings.findChildViewById(rootView, id);
      if (stepIcon == null) {
        break missingId;
      }

      id = R.id.stepInstruction;
      TextView stepInstruction = ViewBindings.findChildViewById(rootView, id);
      if (stepInstruction == null) {
        break missingId;
      }

      id = R.id.stepTitle;
      TextView stepTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepTitle == null) {
        break missingId;
      }

      id = R.id.switchModeButton;
      Button switchModeButton = ViewBindings.findChildViewById(rootView, id);
      if (switchModeButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new ActivityTrainingBinding((FrameLayout) rootView, hintText, modeIndicator,
          progressBar, skipButton, stepContainer, stepDescription, stepIcon, stepInstruction,
          stepTitle, switchModeButton);
    }
    // With hintText missing, the very first lookup fails, id stays at R.id.hintText, no other view
    // is looked up, and the message carries that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
