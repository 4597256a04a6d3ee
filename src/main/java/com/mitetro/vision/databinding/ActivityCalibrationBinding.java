/*
 * Gives typed access to the views of the calibration layout. Both inflate overloads load the
 * layout and pass its root to bind. bind finds each required child by ID and throws at the first
 * one that is absent; otherwise it builds an instance that holds every view in a final field.
 * Nothing is reassigned after construction, and getRoot hands back the top view for setContentView
 * or a parent container.
 */
package com.mitetro.vision.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mitetro.vision.FaceMaskView;
import com.mitetro.vision.R;

public final class ActivityCalibrationBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, whose return type is narrowed to FrameLayout so
   * callers need no cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cameraPreview;

  @NonNull
  public final TextView debugDistanceText;

  @NonNull
  public final TextView debugGazeText;

  @NonNull
  public final TextView debugModeText;

  @NonNull
  public final LinearLayout debugPanel;

  @NonNull
  public final TextView debugPointText;

  @NonNull
  public final TextView debugProgressText;

  @NonNull
  public final TextView debugStatusText;

  @NonNull
  public final TextView debugTargetText;

  @NonNull
  public final ProgressBar dwellProgress;

  /**
   * Declared as the app's own FaceMaskView, so the view under this ID must be that class or a
   * subclass; any other class fails with ClassCastException when bind assigns it.
   */
  @NonNull
  public final FaceMaskView faceMask;

  @NonNull
  public final View gazeDot;

  @NonNull
  public final TextView instructionText;

  @NonNull
  public final View targetDot;

  /**
   * Private, so bind is the only way to get an instance, and bind calls it only after every lookup
   * returned non-null.
   */
  private ActivityCalibrationBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView cameraPreview, @NonNull TextView debugDistanceText,
      @NonNull TextView debugGazeText, @NonNull TextView debugModeText,
      @NonNull LinearLayout debugPanel, @NonNull TextView debugPointText,
      @NonNull TextView debugProgressText, @NonNull TextView debugStatusText,
      @NonNull TextView debugTargetText, @NonNull ProgressBar dwellProgress,
      @NonNull FaceMaskView faceMask, @NonNull View gazeDot, @NonNull TextView instructionText,
      @NonNull View targetDot) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
    this.debugDistanceText = debugDistanceText;
    this.debugGazeText = debugGazeText;
    this.debugModeText = debugModeText;
    this.debugPanel = debugPanel;
    this.debugPointText = debugPointText;
    this.debugProgressText = debugProgressText;
    this.debugStatusText = debugStatusText;
    this.debugTargetText = debugTargetText;
    this.dwellProgress = dwellProgress;
    this.faceMask = faceMask;
    this.gazeDot = gazeDot;
    this.instructionText = instructionText;
    this.targetDot = targetDot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent; a given parent still supplies layout params, and attaching happens separately
    // below.
    View root = inflater.inflate(R.layout.activity_calibration, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent throws NullPointerException here, so a
      // parent is required whenever attachment is asked for.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCalibrationBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so after a break it still holds the ID that was not found.
    int id;
    // Every failed lookup breaks out of this labeled block and skips the return; only a complete
    // set of views reaches the constructor.
    missingId: {
      id = R.id.cameraPreview;
      // findChildViewById searches rootView's descendants and yields null when no view carries the
      // ID.
      ImageView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.debugDistanceText;
      TextView debugDistanceText = ViewBindings.findChildViewById(rootView, id);
      if (debugDistanceText == null) {
        break missingId;
      }

      id = R.id.debugGazeText;
      TextView debugGazeText = ViewBindings.findChildViewById(rootView, id);
      if (debugGazeText == null) {
        break missingId;
      }

      id = R.id.debugModeText;
      TextView debugModeText = ViewBindings.findChildViewById(rootView, id);
      if (debugModeText == null) {
        break missingId;
      }

      id = R.id.debugPanel;
      LinearLayout debugPanel = ViewBindings.findChildViewById(rootView, id);
      if (debugPanel == null) {
        break missingId;
      }

      id = R.id.debugPointText;
      TextView debugPointText = ViewBindings.findChildViewById(rootView, id);
      if (debugPointText == null) {
        break missingId;
      }

      id = R.id.debugProgressText;
      TextView debugProgressText = ViewBindings.findChildViewById(rootView, id);
      if (debugProgressText == null) {
        break missingId;
      }

      id = R.id.debugStatusText;
      TextView debugStatusText = ViewBindings.findChildViewById(rootView, id);
      if (debugStatusText == null) {
        break missingId;
      }

      id = R.id.debugTargetText;
      TextView debugTargetText = ViewBindings.findChildViewById(rootView, id);
      if (debugTargetText == null) {
        break missingId;
      }

      id = R.id.dwellProgress;
      ProgressBar dwellProgress = ViewBindings.findChildViewById(rootView, id);
      if (dwellProgress == null) {
        break missingId;
      }

      id = R.id.faceMask;
      FaceMaskView faceMask = ViewBindings.findChildViewById(rootView, id);
      if (faceMask == null) {
        break missingId;
      }

      id = R.id.gazeDot;
      View gazeDot = ViewBindings.findChildViewById(rootView, id);
      if (gazeDot == null) {
        break missingId;
      }

      id = R.id.instructionText;
      TextView instructionText = ViewBindings.findChildViewById(rootView, id);
      if (instructionText == null) {
        break missingId;
      }

      id = R.id.targetDot;
      View targetDot = ViewBindings.findChildViewById(rootView, id);
      if (targetDot == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root class throws
      // ClassCastException here.
      return new ActivityCalibrationBinding((FrameLayout) rootView, cameraPreview,
          debugDistanceText, debugGazeText, debugModeText, debugPanel, debugPointText,
          debugProgressText, debugStatusText, debugTargetText, dwellProgress, faceMask, gazeDot,
          instructionText, targetDot);
    }
    // Reached only through a break. Lookups run alphabetically by ID, so only the first absent
    // view is named. For example, with debugPanel missing, cameraPreview through debugModeText are
    // found, id stays at R.id.debugPanel, and its package:id/name resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
