/*
 * Gives typed, non-null references to the views of the view_accessibility_menu layout, so callers
 * can use them without looking them up by id. Either inflate overload inflates the layout and
 * passes its root to bind. bind looks up 21 required ids under that root in a fixed order and
 * stops at the first one that is absent by throwing a NullPointerException that names it. When
 * every lookup succeeds, it wraps the root and the views in an immutable binding that holds no
 * other state.
 */
package com.mitetro.vision.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.mitetro.vision.R;

/**
 * Every field is final and is set once by the private constructor, so a binding always points into
 * the one view tree it was built from; a new tree needs a new inflate or bind call.
 */
public final class ViewAccessibilityMenuBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; it is typed FrameLayout because bind casts the
   * root to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView btnChangePos;

  @NonNull
  public final MaterialCardView btnMagnifier;

  @NonNull
  public final MaterialCardView btnRestartCamera;

  @NonNull
  public final MaterialCardView btnSettings;

  @NonNull
  public final MaterialCardView btnStop;

  @NonNull
  public final MaterialCardView btnToggleClip;

  @NonNull
  public final ShapeableImageView btnZoomIn;

  @NonNull
  public final ShapeableImageView btnZoomOut;

  @NonNull
  public final ImageView iconClip;

  @NonNull
  public final ImageView iconClipMenu;

  @NonNull
  public final ImageView iconMagnifier;

  @NonNull
  public final ImageView iconZoom;

  @NonNull
  public final TextView labelClip;

  @NonNull
  public final TextView labelMagnifier;

  @NonNull
  public final LinearLayout menuContainer;

  @NonNull
  public final TextView statusClip;

  @NonNull
  public final TextView statusClipMenu;

  @NonNull
  public final TextView statusMagnifierMenu;

  @NonNull
  public final FrameLayout toggleButton;

  @NonNull
  public final TextView tvZoomLevel;

  @NonNull
  public final MaterialCardView zoomControlContainer;

  /**
   * Private, so instances come only from bind, directly or through inflate, and each argument has
   * already passed its null check there.
   */
  private ViewAccessibilityMenuBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView btnChangePos, @NonNull MaterialCardView btnMagnifier,
      @NonNull MaterialCardView btnRestartCamera, @NonNull MaterialCardView btnSettings,
      @NonNull MaterialCardView btnStop, @NonNull MaterialCardView btnToggleClip,
      @NonNull ShapeableImageView btnZoomIn, @NonNull ShapeableImageView btnZoomOut,
      @NonNull ImageView iconClip, @NonNull ImageView iconClipMenu,
      @NonNull ImageView iconMagnifier, @NonNull ImageView iconZoom, @NonNull TextView labelClip,
      @NonNull TextView labelMagnifier, @NonNull LinearLayout menuContainer,
      @NonNull TextView statusClip, @NonNull TextView statusClipMenu,
      @NonNull TextView statusMagnifierMenu, @NonNull FrameLayout toggleButton,
      @NonNull TextView tvZoomLevel, @NonNull MaterialCardView zoomControlContainer) {
    this.rootView = rootView;
    this.btnChangePos = btnChangePos;
    this.btnMagnifier = btnMagnifier;
    this.btnRestartCamera = btnRestartCamera;
    this.btnSettings = btnSettings;
    this.btnStop = btnStop;
    this.btnToggleClip = btnToggleClip;
    this.btnZoomIn = btnZoomIn;
    this.btnZoomOut = btnZoomOut;
    this.iconClip = iconClip;
    this.iconClipMenu = iconClipMenu;
    this.iconMagnifier = iconMagnifier;
    this.iconZoom = iconZoom;
    this.labelClip = labelClip;
    this.labelMagnifier = labelMagnifier;
    this.menuContainer = menuContainer;
    this.statusClip = statusClip;
    this.statusClipMenu = statusClipMenu;
    this.statusMagnifierMenu = statusMagnifierMenu;
    this.toggleButton = toggleButton;
    this.tvZoomLevel = tvZoomLevel;
    this.zoomControlContainer = zoomControlContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAccessibilityMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's own layout_ attributes are not resolved against any container,
    // so the caller must supply layout params when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAccessibilityMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, even when attaching, so the returned View is the layout root
    // itself and not the parent; a non-null parent still lets the inflater build layout params for
    // it.
    View root = inflater.inflate(R.layout.view_accessibility_menu, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout missing a required id fails the same way as a
    // direct call to bind.
    return bind(root);
  }

  @NonNull
  public static ViewAccessibilityMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block to the shared error code below, with id
    // still holding the id that failed; reaching the return means all 21 lookups succeeded.
    missingId: {
      id = R.id.btnChangePos;
      // findChildViewById searches the views under rootView, and the call infers the requested
      // type from the variable, so a view with this id but of another class fails the cast here
      // rather than the null check.
      MaterialCardView btnChangePos = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePos == null) {
        break missingId;
      }

      id = R.id.btnMagnifier;
      MaterialCardView btnMagnifier = ViewBindings.findChildViewById(rootView, id);
      if (btnMagnifier == null) {
        break missingId;
      }

      id = R.id.btnRestartCamera;
      MaterialCardView btnRestartCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnRestartCamera == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      MaterialCardView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      // Order matters for the message: if both btnStop and iconZoom are absent, the exception
      // names btnStop, because it is checked first.
      id = R.id.btnStop;
      MaterialCardView btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.btnToggleClip;
      MaterialCardView btnToggleClip = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleClip == null) {
        break missingId;
      }

      id = R.id.btnZoomIn;
      ShapeableImageView btnZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomIn == null) {
        break missingId;
      }

      id = R.id.btnZoomOut;
      ShapeableImageView btnZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomOut == null) {
        break missingId;
      }

      id = R.id.iconClip;
      ImageView iconClip = ViewBindings.findChildViewById(rootView, id);
      if (iconClip == null) {
        break missingId;
      }

      id = R.id.iconClipMenu;
      ImageView iconClipMenu = ViewBindings.findChildViewById(rootView, id);
      if (iconClipMenu == null) {
        break missingId;
      }

      id = R.id.iconMagnifier;
      ImageView iconMagnifier = ViewBindings.findChildViewById(rootView, id);
      if (iconMagnifier == null) {
        break missingId;
      }

      id = R.id.iconZoom;
      ImageView iconZoom = ViewBindings.findChildViewById(rootView, id);
      if (iconZoom == null) {
        break missingId;
      }

      id = R.id.labelClip;
      TextView labelClip = ViewBindings.findChildViewById(rootView, id);
      if (labelClip == null) {
        break missingId;
      }

      id = R.id.labelMagnifier;
      TextView labelMagnifier = ViewBindings.findChildViewById(rootView, id);
      if (labelMagnifier == null) {
        break missingId;
      }

      id = R.id.menuContainer;
      LinearLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuContainer == null) {
        break missingId;
      }

      id = R.id.statusClip;
      TextView statusClip = ViewBindings.findChildViewById(rootView, id);
      if (statusClip == null) {
        break missingId;
      }

      id = R.id.statusClipMenu;
      TextView statusClipMenu = ViewBindings.findChildViewById(rootView, id);
      if (statusClipMenu == null) {
        break missingId;
      }

      id = R.id.statusMagnifierMenu;
      TextView statusMagnifierMenu = ViewBindings.findChildViewById(rootView, id);
      if (statusMagnifierMenu == null) {
        break missingId;
      }

      id = R.id.toggleButton;
      FrameLayout toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = R.id.tvZoomLevel;
      TextView tvZoomLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvZoomLevel == null) {
        break missingId;
      }

      id = R.id.zoomControlContainer;
      MaterialCardView zoomControlContainer = ViewBindings.findChildViewById(rootView, id);
      if (zoomControlContainer == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; a root of any other class throws
      // ClassCastException here even after every child was found.
      return new ViewAccessibilityMenuBinding((FrameLayout) rootView, btnChangePos, btnMagnifier,
          btnRestartCamera, btnSettings, btnStop, btnToggleClip, btnZoomIn, btnZoomOut, iconClip,
          iconClipMenu, iconMagnifier, iconZoom, labelClip, labelMagnifier, menuContainer,
          statusClip, statusClipMenu, statusMagnifierMenu, toggleButton, tvZoomLevel,
          zoomControlContainer);
    }
    // id holds the first missing view in lookup order, and getResourceName turns it into a
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing catches this, so it propagates out of bind and out of both inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
