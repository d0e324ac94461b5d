/*
 * Gives typed access to the views of the activity_add_device_01 layout, including the app's
 * CircleView and a ConstraintLayout Group. inflate builds the tree and passes its root to bind.
 * bind checks nine child ids in a fixed order and either throws naming the first one absent, or
 * returns an instance holding every view plus the root as a ConstraintLayout.
 */
package com.pelralia.ns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;
import com.pelralia.ns.wediget.CircleView;

public final class ActivityAddDevice01Binding implements ViewBinding {
  /**
   * Returned by getRoot. The other fields are the children found by bind and are never null once
   * construction succeeds.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionNextStep;

  @NonNull
  public final CircleView circleView;

  @NonNull
  public final ConstraintLayout contentBottom;

  @NonNull
  public final ConstraintLayout contentTitle;

  @NonNull
  public final Group groupResult;

  @NonNull
  public final ImageView ivResult;

  @NonNull
  public final TextView tvBleHelp;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvResult;

  /**
   * Called only from bind. contentBottom and contentTitle share a type, as do the three TextViews,
   * so swapping those arguments would compile yet put the wrong views in those fields.
   */
  private ActivityAddDevice01Binding(@NonNull ConstraintLayout rootView,
      @NonNull Button actionNextStep, @NonNull CircleView circleView,
      @NonNull ConstraintLayout contentBottom, @NonNull ConstraintLayout contentTitle,
      @NonNull Group groupResult, @NonNull ImageView ivResult, @NonNull TextView tvBleHelp,
      @NonNull TextView tvLoading, @NonNull TextView tvResult) {
    this.rootView = rootView;
    this.actionNextStep = actionNextStep;
    this.circleView = circleView;
    this.contentBottom = contentBottom;
    this.contentTitle = contentTitle;
    this.groupResult = groupResult;
    this.ivResult = ivResult;
    this.tvBleHelp = tvBleHelp;
    this.tvLoading = tvLoading;
    this.tvResult = tvResult;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddDevice01Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddDevice01Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true, so parent only supplies layout
    // params. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_add_device_01, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddDevice01Binding bind(@NonNull View rootView) {
    // Each lookup that finds no view leaves the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.action_next_step;
      Button actionNextStep = ViewBindings.findChildViewById(rootView, id);
      if (actionNextStep == null) {
        break missingId;
      }

      id = R.id.circleView;
      // The declared type drives the generic lookup's cast, so a view with this id that is not a
      // CircleView throws ClassCastException instead of breaking out.
      CircleView circleView = ViewBindings.findChildViewById(rootView, id);
      if (circleView == null) {
        break missingId;
      }

      id = R.id.content_bottom;
      ConstraintLayout contentBottom = ViewBindings.findChildViewById(rootView, id);
      if (contentBottom == null) {
        break missingId;
      }

      id = R.id.content_title;
      ConstraintLayout contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.group_result;
      // A Group is found by id like any other child, so the layout must give it the group_result
      // id or bind reports it as missing.
      Group groupResult = ViewBindings.findChildViewById(rootView, id);
      if (groupResult == null) {
        break missingId;
      }

      id = R.id.iv_result;
      ImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = R.id.tv_ble_help;
      TextView tvBleHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvBleHelp == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view; the cast throws if the layout's root is
      // not a ConstraintLayout.
      return new ActivityAddDevice01Binding((ConstraintLayout) rootView, actionNextStep, circleView,
          contentBottom, contentTitle, groupResult, ivResult, tvBleHelp, tvLoading, tvResult);
    }
    // id still holds the lookup that broke out. If tv_loading is absent, seven lookups pass and
    // the message names tv_loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
