/*
 * Gives typed access to the views of the activity_account_password layout. Either inflate overload
 * builds the view tree and hands its root to bind. bind looks up each required child by id in a
 * fixed order and stops at the first one it cannot find, throwing with that id's resource name.
 * Otherwise it builds an instance whose fields are all non-null, and getRoot returns the root as a
 * ConstraintLayout.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;

public final class ActivityAccountPasswordBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same view bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox actionEye;

  @NonNull
  public final Button actionNextStep;

  @NonNull
  public final TextView actionSkip;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ConstraintLayout contentPassword;

  @NonNull
  public final ConstraintLayout contentTitle;

  @NonNull
  public final AppCompatEditText etPassword;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, passing arguments by position. Several parameters share a type (three
   * ConstraintLayouts, three TextViews), so a reordered argument would still compile but put the
   * wrong view in a field.
   */
  private ActivityAccountPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox actionEye, @NonNull Button actionNextStep, @NonNull TextView actionSkip,
      @NonNull ConstraintLayout content, @NonNull ConstraintLayout contentPassword,
      @NonNull ConstraintLayout contentTitle, @NonNull AppCompatEditText etPassword,
      @NonNull ImageView ivClear, @NonNull TextView tvDesc, @NonNull TextView tvTips,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actionEye = actionEye;
    this.actionNextStep = actionNextStep;
    this.actionSkip = actionSkip;
    this.content = content;
    this.contentPassword = contentPassword;
    this.contentTitle = contentTitle;
    this.etPassword = etPassword;
    this.ivClear = ivClear;
    this.tvDesc = tvDesc;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflated root gets no layout params from a parent and stays
   * detached.
   */
  @NonNull
  public static ActivityAccountPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, because parent.addView is called on it.
   */
  @NonNull
  public static ActivityAccountPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the inflater use parent to build the root's
    // layout params. Attaching is left to addView below, so bind receives root rather than parent
    // in both cases.
    View root = inflater.inflate(R.layout.activity_account_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountPasswordBinding bind(@NonNull View rootView) {
    // Each lookup that finds no view leaves the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.action_eye;
      // findChildViewById is generic, so its result is cast to the declared type. A view with this
      // id but of another class fails here with ClassCastException instead of being reported as
      // missing.
      CheckBox actionEye = ViewBindings.findChildViewById(rootView, id);
      if (actionEye == null) {
        break missingId;
      }

      id = R.id.action_next_step;
      Button actionNextStep = ViewBindings.findChildViewById(rootView, id);
      if (actionNextStep == null) {
        break missingId;
      }

      id = R.id.action_skip;
      TextView actionSkip = ViewBindings.findChildViewById(rootView, id);
      if (actionSkip == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_password;
      ConstraintLayout contentPassword = ViewBindings.findChildViewById(rootView, id);
      if (contentPassword == null) {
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

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after every lookup has succeeded; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ActivityAccountPasswordBinding((ConstraintLayout) rootView, actionEye,
          actionNextStep, actionSkip, content, contentPassword, contentTitle, etPassword, ivClear,
          tvDesc, tvTips, tvTitle);
    }
    // Runs only after a break, when id still holds the failing lookup's id. For example, if
    // et_password is absent, the six earlier lookups succeed and the NullPointerException message
    // names et_password in its package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
