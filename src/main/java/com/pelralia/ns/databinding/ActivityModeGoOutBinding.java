/*
 * Inflates or wraps the go-out mode screen layout and exposes its title container and hour
 * WheelPicker as typed final fields. Both inflate overloads end in bind, which looks up each
 * required child by id and builds the binding only when every lookup succeeds. A caller therefore
 * gets either a complete binding or an exception naming the first view that could not be found.
 */
package com.pelralia.ns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;
import com.pelralia.ns.wediget.picker.WheelPicker;

public final class ActivityModeGoOutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentTitle;

  @NonNull
  public final WheelPicker pickerHour;

  private ActivityModeGoOutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentTitle, @NonNull WheelPicker pickerHour) {
    this.rootView = rootView;
    this.contentTitle = contentTitle;
    this.pickerHour = pickerHour;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModeGoOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModeGoOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params for the root;
    // attaching is done separately below, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_mode_go_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModeGoOutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.content_title;
      ConstraintLayout contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.picker_hour;
      WheelPicker pickerHour = ViewBindings.findChildViewById(rootView, id);
      if (pickerHour == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast fails with ClassCastException
      // instead of the missing-view error.
      return new ActivityModeGoOutBinding((ConstraintLayout) rootView, contentTitle, pickerHour);
    }
    // If content_title is found but picker_hour is not, id still holds R.id.picker_hour, so the
    // message names it as package:id/picker_hour.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
