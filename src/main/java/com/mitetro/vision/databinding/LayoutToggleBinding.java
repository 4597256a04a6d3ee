/*
 * Gives typed access to a toggle row made of a card root holding an icon, a switch and a title.
 * inflate loads the layout and passes its root to bind. bind requires all three children and
 * throws with the missing view's resource name if one is absent.
 */
package com.mitetro.vision.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.mitetro.vision.R;

public final class LayoutToggleBinding implements ViewBinding {
  /**
   * Private; getRoot returns it typed as MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView icon;

  /**
   * The view under this ID must be a MaterialSwitch or subclass for the assignment in bind to
   * succeed.
   */
  @NonNull
  public final MaterialSwitch switchView;

  @NonNull
  public final TextView title;

  private LayoutToggleBinding(@NonNull MaterialCardView rootView, @NonNull ImageView icon,
      @NonNull MaterialSwitch switchView, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.switchView = switchView;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutToggleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the card itself is returned; attachment follows only
    // when attachToParent is true, and then a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutToggleBinding bind(@NonNull View rootView) {
    // Set before each lookup so it names the view that was not found.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.switchView;
      MaterialSwitch switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView.
      return new LayoutToggleBinding((MaterialCardView) rootView, icon, switchView, title);
    }
    // With switchView missing, icon is found first, id is left at R.id.switchView, and title is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
