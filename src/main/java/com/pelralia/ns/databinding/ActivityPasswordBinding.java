/*
 * Binds the password screen layout, exposing its eye CheckBox, next-step Button, four TextViews,
 * password AppCompatEditText, clear ImageView and three ConstraintLayout containers as final
 * fields. Callers either inflate activity_password through one of the inflate overloads or pass an
 * existing root to bind. bind resolves all eleven children in field order, throwing a
 * NullPointerException that names the first one not found, and builds the binding only after every
 * lookup has succeeded. The root returned by getRoot is the same view that was inflated or passed
 * to bind.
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

public final class ActivityPasswordBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot; it is typed as ConstraintLayout because bind
   * casts the passed root to that type.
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
  public final TextView tvTitleContent;

  private ActivityPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox actionEye, @NonNull Button actionNextStep, @NonNull TextView actionSkip,
      @NonNull ConstraintLayout content, @NonNull ConstraintLayout contentPassword,
      @NonNull ConstraintLayout contentTitle, @NonNull AppCompatEditText etPassword,
      @NonNull ImageView ivClear, @NonNull TextView tvDesc, @NonNull TextView tvTips,
      @NonNull TextView tvTitleContent) {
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
    this.tvTitleContent = tvTitleContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the caller must add the
    // returned root to a hierarchy before it can be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so root is the layout's own top view; if
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so when a child is missing the exception is thrown after the
    // root has already been attached to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPasswordBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // For example, if et_password is absent, the first six lookups succeed, id is set to
    // R.id.et_password, the search returns null, and control jumps past the return to the throw
    // with that id; iv_clear and the later ids are never searched.
    missingId: {
      id = R.id.action_eye;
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

      id = R.id.tv_title_content;
      TextView tvTitleContent = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleContent == null) {
        break missingId;
      }

      // Only reached with all eleven views non-null; the cast throws ClassCastException if the
      // layout root is of another type.
      return new ActivityPasswordBinding((ConstraintLayout) rootView, actionEye,
          actionNextStep, actionSkip, content, contentPassword, contentTitle, etPassword,
          ivClear, tvDesc, tvTips, tvTitleContent);
    }
    // The NullPointerException carries the full resource name, such as package:id/tv_tips, which
    // identifies the id absent from the bound view tree.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
