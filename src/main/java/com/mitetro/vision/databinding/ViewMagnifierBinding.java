/*
 * Binds the view_magnifier layout, whose root is a LinearLayout, to typed fields for its two seek
 * bars, three switches and two value labels. Either inflate overload inflates the layout and hands
 * its root to bind. bind looks up each of the seven ids in turn and throws a NullPointerException
 * naming the first one that is absent, so a returned binding always has every field set.
 */
package com.mitetro.vision.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mitetro.vision.R;

/**
 * All fields are final and are assigned only by the private constructor, so one binding describes
 * exactly one inflated tree.
 */
public final class ViewMagnifierBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar seekSize;

  @NonNull
  public final SeekBar seekZoom;

  @NonNull
  public final SwitchCompat switchBorder;

  @NonNull
  public final SwitchCompat switchCrosshair;

  @NonNull
  public final SwitchCompat switchMagnifier;

  @NonNull
  public final TextView tvSizeValue;

  @NonNull
  public final TextView tvZoomValue;

  /**
   * Reached only from bind, after every argument has been checked for null.
   */
  private ViewMagnifierBinding(@NonNull LinearLayout rootView, @NonNull SeekBar seekSize,
      @NonNull SeekBar seekZoom, @NonNull SwitchCompat switchBorder,
      @NonNull SwitchCompat switchCrosshair, @NonNull SwitchCompat switchMagnifier,
      @NonNull TextView tvSizeValue, @NonNull TextView tvZoomValue) {
    this.rootView = rootView;
    this.seekSize = seekSize;
    this.seekZoom = seekZoom;
    this.switchBorder = switchBorder;
    this.switchCrosshair = switchCrosshair;
    this.switchMagnifier = switchMagnifier;
    this.tvSizeValue = tvSizeValue;
    this.tvZoomValue = tvZoomValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMagnifierBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMagnifierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so root is the layout's own LinearLayout even when a parent is
    // given; the parent only shapes its layout params.
    View root = inflater.inflate(R.layout.view_magnifier, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMagnifierBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from any failed check skips the return and leaves id set to the missing view's id,
    // for example seekZoom if seekSize was found and seekZoom was not.
    missingId: {
      id = R.id.seekSize;
      SeekBar seekSize = ViewBindings.findChildViewById(rootView, id);
      if (seekSize == null) {
        break missingId;
      }

      id = R.id.seekZoom;
      SeekBar seekZoom = ViewBindings.findChildViewById(rootView, id);
      if (seekZoom == null) {
        break missingId;
      }

      id = R.id.switchBorder;
      SwitchCompat switchBorder = ViewBindings.findChildViewById(rootView, id);
      if (switchBorder == null) {
        break missingId;
      }

      id = R.id.switchCrosshair;
      SwitchCompat switchCrosshair = ViewBindings.findChildViewById(rootView, id);
      if (switchCrosshair == null) {
        break missingId;
      }

      id = R.id.switchMagnifier;
      SwitchCompat switchMagnifier = ViewBindings.findChildViewById(rootView, id);
      if (switchMagnifier == null) {
        break missingId;
      }

      id = R.id.tvSizeValue;
      TextView tvSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeValue == null) {
        break missingId;
      }

      id = R.id.tvZoomValue;
      TextView tvZoomValue = ViewBindings.findChildViewById(rootView, id);
      if (tvZoomValue == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top view is a LinearLayout; any other root type
      // throws ClassCastException here.
      return new ViewMagnifierBinding((LinearLayout) rootView, seekSize, seekZoom, switchBorder,
          switchCrosshair, switchMagnifier, tvSizeValue, tvZoomValue);
    }
    // The resource name turns the numeric id into a readable package:type/name string for the
    // error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
