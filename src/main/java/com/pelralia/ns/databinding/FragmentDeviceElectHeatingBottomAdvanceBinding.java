/*
 * Holds typed references into one inflated fragment_device_elect_heating_bottom_advance tree: a
 * ConstraintLayout root, a RecyclerView and a title TextView. The inflate overloads build the tree
 * and pass it to bind. bind checks both ids in order and either constructs the binding or throws,
 * naming the missing one.
 */
package com.pelralia.ns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;

public final class FragmentDeviceElectHeatingBottomAdvanceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView deviceBottomAction;

  @NonNull
  public final TextView deviceBottomTitle;

  private FragmentDeviceElectHeatingBottomAdvanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView deviceBottomAction, @NonNull TextView deviceBottomTitle) {
    this.rootView = rootView;
    this.deviceBottomAction = deviceBottomAction;
    this.deviceBottomTitle = deviceBottomTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceElectHeatingBottomAdvanceBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceElectHeatingBottomAdvanceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent set to true needs a non-null parent, because addView below is called on it
    // directly; the inflater itself only uses parent to build the root's LayoutParams.
    View root = inflater.inflate(R.layout.fragment_device_elect_heating_bottom_advance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceElectHeatingBottomAdvanceBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // With both views absent the message names device_bottom_action, since that id is held when
    // the first break leaves the block.
    missingId: {
      id = R.id.device_bottom_action;
      RecyclerView deviceBottomAction = ViewBindings.findChildViewById(rootView, id);
      if (deviceBottomAction == null) {
        break missingId;
      }

      id = R.id.device_bottom_title;
      TextView deviceBottomTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceBottomTitle == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root must itself be a ConstraintLayout or
      // this cast throws ClassCastException.
      return new FragmentDeviceElectHeatingBottomAdvanceBinding((ConstraintLayout) rootView,
          deviceBottomAction, deviceBottomTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
