/*
 * Binds the views of the fragment_device_splus_heating_top layout to typed final fields, so
 * callers reach them without their own id lookups. An instance comes from either inflate overload,
 * which inflates the layout and hands the result to bind, or from calling bind on an already
 * inflated view. bind resolves each required child by id and constructs the binding only once all
 * of them are found; otherwise it throws, naming the first missing id. The instance holds nothing
 * beyond these view references.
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
import com.pelralia.ns.wediget.ArcProgressBar;
import com.pelralia.ns.wediget.LongTouchImageView;

/**
 * SPLUS 加热模式顶部
 */
public final class FragmentDeviceSplusHeatingTopBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it is the same object as deviceTop.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This and the other public view fields are never null, because bind refuses to construct the
   * binding when any of them is absent.
   */
  @NonNull
  public final ArcProgressBar deviceArc;

  @NonNull
  public final ConstraintLayout deviceContentTempCenter;

  @NonNull
  public final LongTouchImageView deviceMinus;

  @NonNull
  public final LongTouchImageView devicePlus;

  @NonNull
  public final TextView deviceQuantity;

  @NonNull
  public final ImageView deviceStateN0001;

  @NonNull
  public final ImageView deviceStateN0002;

  @NonNull
  public final ImageView deviceStateN0003;

  @NonNull
  public final TextView deviceTemp;

  @NonNull
  public final TextView deviceTempMax;

  @NonNull
  public final TextView deviceTempMin;

  @NonNull
  public final TextView deviceTempUnit;

  /**
   * Not a separate child: bind assigns the root layout itself here, so this field and getRoot
   * return the same view.
   */
  @NonNull
  public final ConstraintLayout deviceTop;

  @NonNull
  public final ImageView deviceWifi;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * the layout.
   */
  private FragmentDeviceSplusHeatingTopBinding(@NonNull ConstraintLayout rootView,
      @NonNull ArcProgressBar deviceArc, @NonNull ConstraintLayout deviceContentTempCenter,
      @NonNull LongTouchImageView deviceMinus, @NonNull LongTouchImageView devicePlus,
      @NonNull TextView deviceQuantity, @NonNull ImageView deviceStateN0001,
      @NonNull ImageView deviceStateN0002, @NonNull ImageView deviceStateN0003,
      @NonNull TextView deviceTemp, @NonNull TextView deviceTempMax, @NonNull TextView deviceTempMin,
      @NonNull TextView deviceTempUnit, @NonNull ConstraintLayout deviceTop,
      @NonNull ImageView deviceWifi) {
    this.rootView = rootView;
    this.deviceArc = deviceArc;
    this.deviceContentTempCenter = deviceContentTempCenter;
    this.deviceMinus = deviceMinus;
    this.devicePlus = devicePlus;
    this.deviceQuantity = deviceQuantity;
    this.deviceStateN0001 = deviceStateN0001;
    this.deviceStateN0002 = deviceStateN0002;
    this.deviceStateN0003 = deviceStateN0003;
    this.deviceTemp = deviceTemp;
    this.deviceTempMax = deviceTempMax;
    this.deviceTempMin = deviceTempMin;
    this.deviceTempUnit = deviceTempUnit;
    this.deviceTop = deviceTop;
    this.deviceWifi = deviceWifi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout_* attributes on the root are not turned into LayoutParams
   * and the view is left unattached.
   */
  @NonNull
  public static FragmentDeviceSplusHeatingTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceSplusHeatingTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build LayoutParams that fit it. attachToRoot
    // is always false here, because attaching is done by the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_device_splus_heating_top, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceSplusHeatingTopBinding bind(@NonNull View rootView) {
    // Each lookup records its id and breaks out on a missing view so it can be reported below.
    int id;
    // Lookups run in alphabetical id order and stop at the first failure, so only one missing id
    // is reported even when several are absent. A view found under the right id but of another
    // class fails the implicit cast from the generic lookup with a ClassCastException instead.
    missingId: {
      id = R.id.device_arc;
      ArcProgressBar deviceArc = ViewBindings.findChildViewById(rootView, id);
      if (deviceArc == null) {
        break missingId;
      }

      id = R.id.device_content_temp_center;
      ConstraintLayout deviceContentTempCenter = ViewBindings.findChildViewById(rootView, id);
      if (deviceContentTempCenter == null) {
        break missingId;
      }

      id = R.id.device_minus;
      LongTouchImageView deviceMinus = ViewBindings.findChildViewById(rootView, id);
      if (deviceMinus == null) {
        break missingId;
      }

      id = R.id.device_plus;
      LongTouchImageView devicePlus = ViewBindings.findChildViewById(rootView, id);
      if (devicePlus == null) {
        break missingId;
      }

      id = R.id.device_quantity;
      TextView deviceQuantity = ViewBindings.findChildViewById(rootView, id);
      if (deviceQuantity == null) {
        break missingId;
      }

      id = R.id.device_state_n0001;
      ImageView deviceStateN0001 = ViewBindings.findChildViewById(rootView, id);
      if (deviceStateN0001 == null) {
        break missingId;
      }

      id = R.id.device_state_n0002;
      ImageView deviceStateN0002 = ViewBindings.findChildViewById(rootView, id);
      if (deviceStateN0002 == null) {
        break missingId;
      }

      id = R.id.device_state_n0003;
      ImageView deviceStateN0003 = ViewBindings.findChildViewById(rootView, id);
      if (deviceStateN0003 == null) {
        break missingId;
      }

      id = R.id.device_temp;
      TextView deviceTemp = ViewBindings.findChildViewById(rootView, id);
      if (deviceTemp == null) {
        break missingId;
      }

      id = R.id.device_temp_max;
      TextView deviceTempMax = ViewBindings.findChildViewById(rootView, id);
      if (deviceTempMax == null) {
        break missingId;
      }

      id = R.id.device_temp_min;
      TextView deviceTempMin = ViewBindings.findChildViewById(rootView, id);
      if (deviceTempMin == null) {
        break missingId;
      }

      id = R.id.device_temp_unit;
      TextView deviceTempUnit = ViewBindings.findChildViewById(rootView, id);
      if (deviceTempUnit == null) {
        break missingId;
      }

      // The root is taken by cast rather than looked up. A root that is not a ConstraintLayout
      // throws ClassCastException here, before device_wifi is checked.
      ConstraintLayout deviceTop = (ConstraintLayout) rootView;

      id = R.id.device_wifi;
      ImageView deviceWifi = ViewBindings.findChildViewById(rootView, id);
      if (deviceWifi == null) {
        break missingId;
      }

      return new FragmentDeviceSplusHeatingTopBinding((ConstraintLayout) rootView, deviceArc,
          deviceContentTempCenter, deviceMinus, devicePlus, deviceQuantity, deviceStateN0001,
          deviceStateN0002, deviceStateN0003, deviceTemp, deviceTempMax, deviceTempMin,
          deviceTempUnit, deviceTop, deviceWifi);
    }
    // id still holds the last id tried, which is the one whose lookup returned null. Its full
    // resource name, for example one ending in id/device_wifi, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
