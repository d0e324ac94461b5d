/*
 * Binds the activity_stove_advance_l layout, whose required views are two StoveProgressBar views
 * plus image and text views for a left side and a right side. Inflate builds the tree and passes
 * its root to bind. Bind looks up each of the fourteen views by id and calls the private
 * constructor only when all are present; otherwise it throws naming the first missing id. The root
 * must be a ConstraintLayout and is kept only as the value of getRoot.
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

public final class ActivityStoveAdvanceLBinding implements ViewBinding {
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

  /**
   * Typed as AppCompatTextView, so the view at this id must be that class or a subclass, or bind
   * throws ClassCastException.
   */
  @NonNull
  public final AppCompatTextView tvLeftUnit;

  /**
   * The view at this id must be a NoPaddingTextView or subclass; a plain TextView here makes bind
   * fail with ClassCastException.
   */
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
   * Reachable only from bind, after every lookup returned non-null.
   */
  private ActivityStoveAdvanceLBinding(@NonNull ConstraintLayout rootView,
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

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStoveAdvanceLBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null or addView throws. The view is added by
   * hand so that the inflater, given parent only for layout params, returns the layout's own root
   * for bind.
   */
  @NonNull
  public static ActivityStoveAdvanceLBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_stove_advance_l, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the views in field order and stops at the first null, leaving its id for the error
   * message. Unlike the larger binding, the root is cast only when the constructor is called, so a
   * non-ConstraintLayout root surfaces as a ClassCastException only after every child was found.
   */
  @NonNull
  public static ActivityStoveAdvanceLBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.device_arc_left;
      // Returns null when no view beneath rootView has this id; the break then carries this id to
      // the error.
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

      // The argument order must match the constructor exactly, since several neighbouring
      // parameters share a type and a swap would still compile.
      return new ActivityStoveAdvanceLBinding((ConstraintLayout) rootView, deviceArcLeft,
          deviceArcRight, ivLeft, ivRightIcon, tvLeftMaxTemp, tvLeftMinTemp, tvLeftTitle, tvLeftUnit,
          tvLeftValue, tvRightMaxTemp, tvRightMinTemp, tvRightTitle, tvRightUnit, tvRightValue);
    }
    // Reached only through a break; the thrown message names the resource of the first view that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
