/*
 * Holds typed references into one inflated activity_wifi view tree: a ConstraintLayout root and
 * thirteen child views, among them two AppCompatEditText inputs, a CheckBox and a Button. Both
 * inflate overloads build the tree and pass it to bind. bind looks up each required id in a fixed
 * order and either constructs the binding or throws, naming the first id it could not find. Fields
 * are set once in the private constructor and point into the same tree that getRoot returns.
 */
package com.pelralia.ns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;

public final class ActivityWifiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionChangeSsid;

  @NonNull
  public final CheckBox actionEye;

  @NonNull
  public final TextView actionLog;

  @NonNull
  public final Button actionNextStep;

  @NonNull
  public final LinearLayoutCompat contentBottom;

  @NonNull
  public final ConstraintLayout contentTitle;

  @NonNull
  public final AppCompatEditText etPassword;

  @NonNull
  public final AppCompatEditText etSsid;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final TextView tvHow;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTipsTop;

  @NonNull
  public final TextView tvWifiTitle;

  private ActivityWifiBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionChangeSsid, @NonNull CheckBox actionEye, @NonNull TextView actionLog,
      @NonNull Button actionNextStep, @NonNull LinearLayoutCompat contentBottom,
      @NonNull ConstraintLayout contentTitle, @NonNull AppCompatEditText etPassword,
      @NonNull AppCompatEditText etSsid, @NonNull ImageView ivClear, @NonNull TextView tvHow,
      @NonNull TextView tvTips, @NonNull TextView tvTipsTop, @NonNull TextView tvWifiTitle) {
    this.rootView = rootView;
    this.actionChangeSsid = actionChangeSsid;
    this.actionEye = actionEye;
    this.actionLog = actionLog;
    this.actionNextStep = actionNextStep;
    this.contentBottom = contentBottom;
    this.contentTitle = contentTitle;
    this.etPassword = etPassword;
    this.etSsid = etSsid;
    this.ivClear = ivClear;
    this.tvHow = tvHow;
    this.tvTips = tvTips;
    this.tvTipsTop = tvTipsTop;
    this.tvWifiTitle = tvWifiTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWifiBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no LayoutParams for the root from its layout_
    // attributes, so whatever container later receives getRoot must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can create LayoutParams that suit it. Attaching is
    // left to the next step, so attachToParent set to true with a null parent fails with
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing view throws only after the root is already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityWifiBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // id is reassigned before each lookup, so after a break it holds the id that failed. For
    // example, if only et_password is absent, the six ids before it are found and the message
    // names et_password.
    missingId: {
      id = R.id.action_change_ssid;
      // The result is cast to the declared type on assignment, so a view of another class under
      // this id throws ClassCastException instead of taking the missing-view path.
      TextView actionChangeSsid = ViewBindings.findChildViewById(rootView, id);
      if (actionChangeSsid == null) {
        break missingId;
      }

      id = R.id.action_eye;
      CheckBox actionEye = ViewBindings.findChildViewById(rootView, id);
      if (actionEye == null) {
        break missingId;
      }

      id = R.id.action_log;
      TextView actionLog = ViewBindings.findChildViewById(rootView, id);
      if (actionLog == null) {
        break missingId;
      }

      id = R.id.action_next_step;
      Button actionNextStep = ViewBindings.findChildViewById(rootView, id);
      if (actionNextStep == null) {
        break missingId;
      }

      id = R.id.content_bottom;
      LinearLayoutCompat contentBottom = ViewBindings.findChildViewById(rootView, id);
      if (contentBottom == null) {
        break missingId;
      }

      id = R.id.content_title;
      ConstraintLayout contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.et_password;
      AppCompatEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_ssid;
      AppCompatEditText etSsid = ViewBindings.findChildViewById(rootView, id);
      if (etSsid == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.tv_how;
      TextView tvHow = ViewBindings.findChildViewById(rootView, id);
      if (tvHow == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tv_tips_top;
      TextView tvTipsTop = ViewBindings.findChildViewById(rootView, id);
      if (tvTipsTop == null) {
        break missingId;
      }

      id = R.id.tv_wifi_title;
      TextView tvWifiTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ActivityWifiBinding((ConstraintLayout) rootView, actionChangeSsid, actionEye,
          actionLog, actionNextStep, contentBottom, contentTitle, etPassword, etSsid, ivClear,
          tvHow, tvTips, tvTipsTop, tvWifiTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message is
    // readable; the exception carries that name appended to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
