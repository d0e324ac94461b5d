/*
 * Binds the views of the fragment_main_mine layout (twenty-five required children plus the root)
 * to typed final fields. Both inflate overloads inflate the layout and pass the result to bind,
 * and bind can also be called on an existing view. bind looks up every child in alphabetical id
 * order and calls the private constructor only after all lookups succeed; the first failed lookup
 * ends the search and raises a NullPointerException naming that id. Callers then reach each view
 * through the public fields, and the layout root through getRoot.
 */
package com.pelralia.ns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;

public final class FragmentMainMineBinding implements ViewBinding {
  /**
   * Root view passed to bind, cast to ConstraintLayout and exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionLogout;

  @NonNull
  public final ConstraintLayout contentFactory;

  @NonNull
  public final ConstraintLayout contentLogout;

  @NonNull
  public final ConstraintLayout contentPassword;

  /**
   * Typed only as View, so bind accepts a view of any class under this id, unlike the other
   * fields.
   */
  @NonNull
  public final View contentPasswordTop;

  @NonNull
  public final ConstraintLayout contentPrivacyPolicy;

  @NonNull
  public final ConstraintLayout contentUserAgreement;

  @NonNull
  public final ConstraintLayout contentVersion;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivArrowFactory;

  @NonNull
  public final ImageView ivFactory;

  @NonNull
  public final ImageView ivPassword;

  @NonNull
  public final ImageView ivPrivacyPolicy;

  @NonNull
  public final ImageView ivUser;

  @NonNull
  public final ImageView ivUserAgreement;

  @NonNull
  public final ImageView ivVersion;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvFactory;

  @NonNull
  public final TextView tvFactoryValue;

  @NonNull
  public final TextView tvPassword;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvUserPhone;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvVersionValue;

  /**
   * Parameters are matched by position with the argument list in bind. Many share a type (several
   * TextViews and ImageViews), so swapping two of them in either place still compiles but binds
   * the wrong views to the fields.
   */
  private FragmentMainMineBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionLogout, @NonNull ConstraintLayout contentFactory,
      @NonNull ConstraintLayout contentLogout, @NonNull ConstraintLayout contentPassword,
      @NonNull View contentPasswordTop, @NonNull ConstraintLayout contentPrivacyPolicy,
      @NonNull ConstraintLayout contentUserAgreement, @NonNull ConstraintLayout contentVersion,
      @NonNull ImageView ivArrow, @NonNull ImageView ivArrowFactory, @NonNull ImageView ivFactory,
      @NonNull ImageView ivPassword, @NonNull ImageView ivPrivacyPolicy, @NonNull ImageView ivUser,
      @NonNull ImageView ivUserAgreement, @NonNull ImageView ivVersion,
      @NonNull TextView tvAgreement, @NonNull TextView tvFactory, @NonNull TextView tvFactoryValue,
      @NonNull TextView tvPassword, @NonNull TextView tvPrivacyPolicy,
      @NonNull TextView tvUserName, @NonNull TextView tvUserPhone, @NonNull TextView tvVersion,
      @NonNull TextView tvVersionValue) {
    this.rootView = rootView;
    this.actionLogout = actionLogout;
    this.contentFactory = contentFactory;
    this.contentLogout = contentLogout;
    this.contentPassword = contentPassword;
    this.contentPasswordTop = contentPasswordTop;
    this.contentPrivacyPolicy = contentPrivacyPolicy;
    this.contentUserAgreement = contentUserAgreement;
    this.contentVersion = contentVersion;
    this.ivArrow = ivArrow;
    this.ivArrowFactory = ivArrowFactory;
    this.ivFactory = ivFactory;
    this.ivPassword = ivPassword;
    this.ivPrivacyPolicy = ivPrivacyPolicy;
    this.ivUser = ivUser;
    this.ivUserAgreement = ivUserAgreement;
    this.ivVersion = ivVersion;
    this.tvAgreement = tvAgreement;
    this.tvFactory = tvFactory;
    this.tvFactoryValue = tvFactoryValue;
    this.tvPassword = tvPassword;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvUserName = tvUserName;
    this.tvUserPhone = tvUserPhone;
    this.tvVersion = tvVersion;
    this.tvVersionValue = tvVersionValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns exactly the view given to bind, so it is the view the caller inflated or supplied.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container and stays
   * unattached.
   */
  @NonNull
  public static FragmentMainMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; the parent only supplies LayoutParams for the root, and
    // attaching happens through the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_main_mine, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainMineBinding bind(@NonNull View rootView) {
    // Each lookup records its id and breaks out on a missing view so it can be reported below.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still set.
    // For example, if both iv_user and tv_version are absent, iv_user is checked first, so the
    // message names iv_user and tv_version is never looked up.
    missingId: {
      id = R.id.action_logout;
      TextView actionLogout = ViewBindings.findChildViewById(rootView, id);
      if (actionLogout == null) {
        break missingId;
      }

      id = R.id.content_factory;
      ConstraintLayout contentFactory = ViewBindings.findChildViewById(rootView, id);
      if (contentFactory == null) {
        break missingId;
      }

      id = R.id.content_logout;
      ConstraintLayout contentLogout = ViewBindings.findChildViewById(rootView, id);
      if (contentLogout == null) {
        break missingId;
      }

      id = R.id.content_password;
      ConstraintLayout contentPassword = ViewBindings.findChildViewById(rootView, id);
      if (contentPassword == null) {
        break missingId;
      }

      id = R.id.content_password_top;
      // The generic lookup infers View here, so this check fails only if no view carries the id at
      // all.
      View contentPasswordTop = ViewBindings.findChildViewById(rootView, id);
      if (contentPasswordTop == null) {
        break missingId;
      }

      id = R.id.content_privacy_policy;
      ConstraintLayout contentPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (contentPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.content_user_agreement;
      ConstraintLayout contentUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (contentUserAgreement == null) {
        break missingId;
      }

      id = R.id.content_version;
      ConstraintLayout contentVersion = ViewBindings.findChildViewById(rootView, id);
      if (contentVersion == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_arrow_factory;
      ImageView ivArrowFactory = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowFactory == null) {
        break missingId;
      }

      id = R.id.iv_factory;
      ImageView ivFactory = ViewBindings.findChildViewById(rootView, id);
      if (ivFactory == null) {
        break missingId;
      }

      id = R.id.iv_password;
      ImageView ivPassword = ViewBindings.findChildViewById(rootView, id);
      if (ivPassword == null) {
        break missingId;
      }

      id = R.id.iv_privacy_policy;
      ImageView ivPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.iv_user;
      ImageView ivUser = ViewBindings.findChildViewById(rootView, id);
      if (ivUser == null) {
        break missingId;
      }

      id = R.id.iv_user_agreement;
      ImageView ivUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAgreement == null) {
        break missingId;
      }

      id = R.id.iv_version;
      ImageView ivVersion = ViewBindings.findChildViewById(rootView, id);
      if (ivVersion == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_factory;
      TextView tvFactory = ViewBindings.findChildViewById(rootView, id);
      if (tvFactory == null) {
        break missingId;
      }

      id = R.id.tv_factory_value;
      TextView tvFactoryValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFactoryValue == null) {
        break missingId;
      }

      id = R.id.tv_password;
      TextView tvPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tv_privacy_policy;
      TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tv_user_phone;
      TextView tvUserPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvUserPhone == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.tv_version_value;
      TextView tvVersionValue = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionValue == null) {
        break missingId;
      }

      // The root is cast only here, after all twenty-five lookups have succeeded. A root that is
      // not a ConstraintLayout therefore throws ClassCastException, not the missing-view error.
      return new FragmentMainMineBinding((ConstraintLayout) rootView, actionLogout, contentFactory,
          contentLogout, contentPassword, contentPasswordTop, contentPrivacyPolicy,
          contentUserAgreement, contentVersion, ivArrow, ivArrowFactory, ivFactory, ivPassword,
          ivPrivacyPolicy, ivUser, ivUserAgreement, ivVersion, tvAgreement, tvFactory,
          tvFactoryValue, tvPassword, tvPrivacyPolicy, tvUserName, tvUserPhone, tvVersion,
          tvVersionValue);
    }
    // Converts the numeric id left over from the failed lookup into its full resource name, ending
    // in id/ and the layout's id, so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
