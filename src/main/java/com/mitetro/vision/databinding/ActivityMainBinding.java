/*
 * Gives typed access to the views of the main screen layout, with the root typed as
 * ConstraintLayout. inflate loads the layout and delegates to bind. bind looks up 21 required
 * children one by one, in alphabetical ID order, and keeps them in public final fields. If any
 * lookup comes back empty, bind reports that ID by its resource name and throws instead of
 * returning a partial object. Callers reach individual views through the fields and the whole
 * hierarchy through getRoot.
 */
package com.mitetro.vision.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.mitetro.vision.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Private; getRoot exposes it with the narrower ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ConstraintLayout rather than a button class, as are modeBlock, settingsButton and
   * trainingButton, so the layout must put a ConstraintLayout or subclass under these IDs or bind
   * fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout accessibilityButton;

  @NonNull
  public final ImageView accessibilityIcon;

  @NonNull
  public final TextView accessibilityLabel;

  @NonNull
  public final TextView accessibilityStatus;

  /**
   * Declared as plain View, so any view class under this ID is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView logoIcon;

  @NonNull
  public final ConstraintLayout modeBlock;

  @NonNull
  public final ImageView modeIcon;

  /**
   * Must be a LinearLayout or subclass in the layout, since bind assigns the found view to this
   * type.
   */
  @NonNull
  public final LinearLayout modeLabel;

  @NonNull
  public final TextView modeStatus;

  @NonNull
  public final TextView modeTitle;

  @NonNull
  public final TextView modeValue;

  @NonNull
  public final ConstraintLayout settingsButton;

  @NonNull
  public final ImageView settingsIcon;

  @NonNull
  public final TextView settingsLabel;

  /**
   * Uses the Material Components MaterialButton type, so a plain Button under this ID would not
   * satisfy bind.
   */
  @NonNull
  public final MaterialButton startButton;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout trainingButton;

  @NonNull
  public final ImageView trainingIcon;

  @NonNull
  public final TextView trainingLabel;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout accessibilityButton, @NonNull ImageView accessibilityIcon,
      @NonNull TextView accessibilityLabel, @NonNull TextView accessibilityStatus,
      @NonNull View divider, @NonNull ImageView logoIcon, @NonNull ConstraintLayout modeBlock,
      @NonNull ImageView modeIcon, @NonNull LinearLayout modeLabel, @NonNull TextView modeStatus,
      @NonNull TextView modeTitle, @NonNull TextView modeValue,
      @NonNull ConstraintLayout settingsButton, @NonNull ImageView settingsIcon,
      @NonNull TextView settingsLabel, @NonNull MaterialButton startButton,
      @NonNull TextView subtitleText, @NonNull TextView titleText,
      @NonNull ConstraintLayout trainingButton, @NonNull ImageView trainingIcon,
      @NonNull TextView trainingLabel) {
    this.rootView = rootView;
    this.accessibilityButton = accessibilityButton;
    this.accessibilityIcon = accessibilityIcon;
    this.accessibilityLabel = accessibilityLabel;
    this.accessibilityStatus = accessibilityStatus;
    this.divider = divider;
    this.logoIcon = logoIcon;
    this.modeBlock = modeBlock;
    this.modeIcon = modeIcon;
    this.modeLabel = modeLabel;
    this.modeStatus = modeStatus;
    this.modeTitle = modeTitle;
    this.modeValue = modeValue;
    this.settingsButton = settingsButton;
    this.settingsIcon = settingsIcon;
    this.settingsLabel = settingsLabel;
    this.startButton = startButton;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.trainingButton = trainingButton;
    this.trainingIcon = trainingIcon;
    this.trainingLabel = trainingLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container layout params and leaves it detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root itself; the parent,
    // if any, only contributes layout params here.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Attaching is a separate step, and it throws NullPointerException when attachToParent is
      // true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was missing.
    int id;
    // A failed lookup breaks out of this labeled block and jumps past the constructor call to the
    // error path.
    missingId: {
      id = R.id.accessibilityButton;
      // findChildViewById checks rootView's descendants and returns null when no view has the ID,
      // which is the only condition tested below.
      ConstraintLayout accessibilityButton = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityButton == null) {
        break missingId;
      }

      id = R.id.accessibilityIcon;
      ImageView accessibilityIcon = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityIcon == null) {
        break missingId;
      }

      id = R.id.accessibilityLabel;
      TextView accessibilityLabel = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityLabel == null) {
        break missingId;
      }

      id = R.id.accessibilityStatus;
      TextView accessibilityStatus = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityStatus == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.logoIcon;
      ImageView logoIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoIcon == null) {
        break missingId;
      }

      id = R.id.modeBlock;
      ConstraintLayout modeBlock = ViewBindings.findChildViewById(rootView, id);
      if (modeBlock == null) {
        break missingId;
      }

      id = R.id.modeIcon;
      ImageView modeIcon = ViewBindings.findChildViewById(rootView, id);
      if (modeIcon == null) {
        break missingId;
      }

      id = R.id.modeLabel;
      LinearLayout modeLabel = ViewBindings.findChildViewById(rootView, id);
      if (modeLabel == null) {
        break missingId;
      }

      id = R.id.modeStatus;
      TextView modeStatus = ViewBindings.findChildViewById(rootView, id);
      if (modeStatus == null) {
        break missingId;
      }

      id = R.id.modeTitle;
      TextView modeTitle = ViewBindings.findChildViewById(rootView, id);
      if (modeTitle == null) {
        break missingId;
      }

      id = R.id.modeValue;
      TextView modeValue = ViewBindings.findChildViewById(rootView, id);
      if (modeValue == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ConstraintLayout settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.settingsIcon;
      ImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.settingsLabel;
      TextView settingsLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsLabel == null) {
        break missingId;
      }

      id = R.id.startButton;
      MaterialButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.trainingButton;
      ConstraintLayout trainingButton = ViewBindings.findChildViewById(rootView, id);
      if (trainingButton == null) {
        break missingId;
      }

      id = R.id.trainingIcon;
      ImageView trainingIcon = ViewBindings.findChildViewById(rootView, id);
      if (trainingIcon == null) {
        break missingId;
      }

      id = R.id.trainingLabel;
      TextView trainingLabel = ViewBindings.findChildViewById(rootView, id);
      if (trainingLabel == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, accessibilityButton,
          accessibilityIcon, accessibilityLabel, accessibilityStatus, divider, logoIcon, modeBlock,
          modeIcon, modeLabel, modeStatus, modeTitle, modeValue, settingsButton, settingsIcon,
          settingsLabel, startButton, subtitleText, titleText, trainingButton, trainingIcon,
          trainingLabel);
    }
    // Runs only after a break. With startButton missing, the first 15 lookups succeed and the 16th
    // leaves id at R.id.startButton. The later lookups never run, so a second absent view such as
    // trainingLabel is reported only once startButton is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
