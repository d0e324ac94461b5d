/*
 * Turns the activity_stove_advance_r layout into an object with one final field per required child
 * view: a left and a right side, each with a progress arc, an image, min and max temperature text,
 * a title, a unit and a value view. Both inflate overloads end in bind. bind looks up all fourteen
 * children under the root and either returns a fully filled binding or throws, so no instance ever
 * holds a null view.
 */
package com.pelralia.ns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;
import com.pelralia.ns.wediget.NoPaddingTextView;
import com.pelralia.ns.wediget.StoveProgressBar;

/**
 * Instances come only from bind, since the constructor is private. The fields are final, so the
 * view references stay fixed for the binding's lifetime.
 */
public final class ActivityStoveAdvanceRBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the view it was given to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StoveProgressBar deviceArcLeft;

  @NonNull
  public final StoveProgressBar deviceArcRight;

  @NonNull
  public final ImageView ivLeft;

  @NonNull
  public final ImageView ivRightIcon;

  @NonNull
  public final TextView tvLeftMaxTemp;

  @NonNull
  public final TextView tvLeftMinTemp;

  @NonNull
  public final TextView tvLeftTitle;

  @NonNull
  public final AppCompatTextView tvLeftUnit;

  @NonNull
  public final NoPaddingTextView tvLeftValue;

  @NonNull
  public final TextView tvRightMaxTemp;

  @NonNull
  public final TextView tvRightMinTemp;

  @NonNull
  public final TextView tvRightTitle;

  @NonNull
  public final AppCompatTextView tvRightUnit;

  @NonNull
  public final NoPaddingTextView tvRightValue;

  /**
   * Stores references only; every null check has already happened in bind before this runs.
   */
  private ActivityStoveAdvanceRBinding(@NonNull ConstraintLayout rootView,
      @NonNull StoveProgressBar deviceArcLeft, @NonNull StoveProgressBar deviceArcRight,
      @NonNull ImageView ivLeft, @NonNull ImageView ivRightIcon, @NonNull TextView tvLeftMaxTemp,
      @NonNull TextView tvLeftMinTemp, @NonNull TextView tvLeftTitle,
      @NonNull AppCompatTextView tvLeftUnit, @NonNull NoPaddingTextView tvLeftValue,
      @NonNull TextView tvRightMaxTemp, @NonNull TextView tvRightMinTemp,
      @NonNull TextView tvRightTitle, @NonNull AppCompatTextView tvRightUnit,
      @NonNull NoPaddingTextView tvRightValue) {
    this.rootView = rootView;
    this.deviceArcLeft = deviceArcLeft;
    this.deviceArcRight = deviceArcRight;
    this.ivLeft = ivLeft;
    this.ivRightIcon = ivRightIcon;
    this.tvLeftMaxTemp = tvLeftMaxTemp;
    this.tvLeftMinTemp = tvLeftMinTemp;
    this.tvLeftTitle = tvLeftTitle;
    this.tvLeftUnit = tvLeftUnit;
    this.tvLeftValue = tvLeftValue;
    this.tvRightMaxTemp = tvRightMaxTemp;
    this.tvRightMinTemp = tvRightMinTemp;
    this.tvRightTitle = tvRightTitle;
    this.tvRightUnit = tvRightUnit;
    this.tvRightValue = tvRightValue;
  }

  /**
   * Returns the same root on each call; this is the view to attach or set as content.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no parent to build layout params from, so the layout
   * root's own layout attributes are not applied.
   */
  @NonNull
  public static ActivityStoveAdvanceRBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoveAdvanceRBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the returned View is the layout's own root
    // rather than the parent. A given parent still supplies layout params, and attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.activity_stove_advance_r, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required ids in a fixed order, and the first view that is absent stops the search.
   */
  @NonNull
  public static ActivityStoveAdvanceRBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it names the view that was missing.
    int id;
    // Labeled block: any break skips past the return to the error path below, so one throw serves
    // every lookup.
    missingId: {
      id = R.id.device_arc_left;
      StoveProgressBar deviceArcLeft = ViewBindings.findChildViewById(rootView, id);
      if (deviceArcLeft == null) {
        break missingId;
      }

      id = R.id.device_arc_right;
      StoveProgressBar deviceArcRight = ViewBindings.findChildViewById(rootView, id);
      if (deviceArcRight == null) {
        break missingId;
      }

      id = R.id.iv_left;
      ImageView ivLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = R.id.iv_right_icon;
      ImageView ivRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRightIcon == null) {
        break missingId;
      }

      id = R.id.tv_left_max_temp;
      TextView tvLeftMaxTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftMaxTemp == null) {
        break missingId;
      }

      id = R.id.tv_left_min_temp;
      TextView tvLeftMinTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftMinTemp == null) {
        break missingId;
      }

      id = R.id.tv_left_title;
      TextView tvLeftTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTitle == null) {
        break missingId;
      }

      id = R.id.tv_left_unit;
      AppCompatTextView tvLeftUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftUnit == null) {
        break missingId;
      }

      id = R.id.tv_left_value;
      NoPaddingTextView tvLeftValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftValue == null) {
        break missingId;
      }

      id = R.id.tv_right_max_temp;
      TextView tvRightMaxTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvRightMaxTemp == null) {
        break missingId;
      }

      id = R.id.tv_right_min_temp;
      TextView tvRightMinTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvRightMinTemp == null) {
        break missingId;
      }

      id = R.id.tv_right_title;
      TextView tvRightTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRightTitle == null) {
        break missingId;
      }

      id = R.id.tv_right_unit;
      AppCompatTextView tvRightUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvRightUnit == null) {
        break missingId;
      }

      id = R.id.tv_right_value;
      NoPaddingTextView tvRightValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRightValue == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. rootView must be a ConstraintLayout,
      // otherwise this cast throws ClassCastException.
      return new ActivityStoveAdvanceRBinding((ConstraintLayout) rootView, deviceArcLeft,
          deviceArcRight, ivLeft, ivRightIcon, tvLeftMaxTemp, tvLeftMinTemp, tvLeftTitle, tvLeftUnit,
          tvLeftValue, tvRightMaxTemp, tvRightMinTemp, tvRightTitle, tvRightUnit, tvRightValue);
    }
    // Turns the numeric id into its resource name. For example, a missing tv_right_unit gives a
    // name ending in id/tv_right_unit, so the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
