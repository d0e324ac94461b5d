/*
 * Binds the views of R.layout.activity_login to typed final fields. Callers either call inflate,
 * which creates the layout and passes its root to bind, or call bind directly on an existing root.
 * bind looks up fourteen ids in a fixed order and builds the instance only when every one is
 * found; the first missing id ends the lookups and is named in a NullPointerException. Apart from
 * the root and the view references, the class keeps no state.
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

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionLogin;

  @NonNull
  public final TextView actionPasswordLogin;

  @NonNull
  public final TextView actionSend;

  @NonNull
  public final CheckBox cbStatement;

  @NonNull
  public final LinearLayoutCompat contentBottom;

  @NonNull
  public final ConstraintLayout contentTitle;

  /**
   * etCode and etPhone are typed AppCompatEditText, so the layout elements under these ids must be
   * that class or a subclass, or assigning the lookup result fails with ClassCastException.
   */
  @NonNull
  public final AppCompatEditText etCode;

  @NonNull
  public final AppCompatEditText etPhone;

  @NonNull
  public final ImageView ivCodeClear;

  @NonNull
  public final ImageView ivPhoneClear;

  @NonNull
  public final TextView tvCodeHint;

  /**
   * Typed ConstraintLayout even though it is bound from id tv_phone. Changing the element type in
   * the layout requires changing this field type as well.
   */
  @NonNull
  public final ConstraintLayout tvPhone;

  @NonNull
  public final TextView tvPhoneHint;

  @NonNull
  public final TextView tvStatement;

  /**
   * Private, so only bind can create an instance, and only after it has found all fourteen views.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionLogin,
      @NonNull TextView actionPasswordLogin, @NonNull TextView actionSend,
      @NonNull CheckBox cbStatement, @NonNull LinearLayoutCompat contentBottom,
      @NonNull ConstraintLayout contentTitle, @NonNull AppCompatEditText etCode,
      @NonNull AppCompatEditText etPhone, @NonNull ImageView ivCodeClear,
      @NonNull ImageView ivPhoneClear, @NonNull TextView tvCodeHint,
      @NonNull ConstraintLayout tvPhone, @NonNull TextView tvPhoneHint,
      @NonNull TextView tvStatement) {
    this.rootView = rootView;
    this.actionLogin = actionLogin;
    this.actionPasswordLogin = actionPasswordLogin;
    this.actionSend = actionSend;
    this.cbStatement = cbStatement;
    this.contentBottom = contentBottom;
    this.contentTitle = contentTitle;
    this.etCode = etCode;
    this.etPhone = etPhone;
    this.ivCodeClear = ivCodeClear;
    this.ivPhoneClear = ivPhoneClear;
    this.tvCodeHint = tvCodeHint;
    this.tvPhone = tvPhone;
    this.tvPhoneHint = tvPhoneHint;
    this.tvStatement = tvStatement;
  }

  /**
   * Returns the ConstraintLayout that bind was given.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment by delegating to the three-argument overload.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always calls inflate with attachToRoot false, so the returned root is the layout's top view;
   * it is added to parent afterward only on request. attachToParent true with a null parent throws
   * NullPointerException at addView.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout for the cast at construction to succeed. Lookups run in
   * declaration order, so when several ids are absent, the earliest one is reported.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Setting id before each lookup keeps it pointing at the view that failed. For example, if
      // action_login and action_password_login resolve but action_send does not, id holds
      // R.id.action_send when the block is left.
      id = R.id.action_login;
      Button actionLogin = ViewBindings.findChildViewById(rootView, id);
      if (actionLogin == null) {
        break missingId;
      }

      id = R.id.action_password_login;
      TextView actionPasswordLogin = ViewBindings.findChildViewById(rootView, id);
      if (actionPasswordLogin == null) {
        break missingId;
      }

      id = R.id.action_send;
      TextView actionSend = ViewBindings.findChildViewById(rootView, id);
      if (actionSend == null) {
        break missingId;
      }

      id = R.id.cb_statement;
      CheckBox cbStatement = ViewBindings.findChildViewById(rootView, id);
      if (cbStatement == null) {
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

      id = R.id.et_code;
      AppCompatEditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_phone;
      AppCompatEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.iv_code_clear;
      ImageView ivCodeClear = ViewBindings.findChildViewById(rootView, id);
      if (ivCodeClear == null) {
        break missingId;
      }

      id = R.id.iv_phone_clear;
      ImageView ivPhoneClear = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoneClear == null) {
        break missingId;
      }

      id = R.id.tv_code_hint;
      TextView tvCodeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvCodeHint == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      ConstraintLayout tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tv_phone_hint;
      TextView tvPhoneHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneHint == null) {
        break missingId;
      }

      id = R.id.tv_statement;
      TextView tvStatement = ViewBindings.findChildViewById(rootView, id);
      if (tvStatement == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeeded.
      return new ActivityLoginBinding((ConstraintLayout) rootView, actionLogin, actionPasswordLogin,
          actionSend, cbStatement, contentBottom, contentTitle, etCode, etPhone, ivCodeClear,
          ivPhoneClear, tvCodeHint, tvPhone, tvPhoneHint, tvStatement);
    }
    // Runs only after a break; converts the failing id into its package:type/entry resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning a partial binding, so every public field of a returned instance
    // is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
