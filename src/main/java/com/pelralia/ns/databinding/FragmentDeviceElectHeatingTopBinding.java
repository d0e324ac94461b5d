/*
 * Holds typed references into one inflated fragment_device_elect_heating_top tree: fourteen child
 * views found by id, plus deviceTop, which is the ConstraintLayout root itself. Both inflate
 * overloads build the tree and pass it to bind. bind looks up each id in a fixed order and either
 * constructs the binding or throws, naming the first missing id. Fields are set once in the
 * private constructor; deviceTop and getRoot return the same object.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;
import com.pelralia.ns.wediget.ArcProgressBar;
import com.pelralia.ns.wediget.LongTouchImageView;

/**
 * Binds R.layout.fragment_device_elect_heating_top. deviceArc, deviceMinus and devicePlus use the
 * widget classes from com.pelralia.ns.wediget, so the layout must declare those classes for these
 * ids.
 */
public final class FragmentDeviceElectHeatingTopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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
   * Not found by id: bind stores the root view here, so this field is the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout deviceTop;

  @NonNull
  public final ImageView deviceWifi;

  @NonNull
  public final RecyclerView recyclerLevel;

  /**
   * deviceTop receives the same object as rootView. Several arguments share a type, so a swapped
   * pair would compile yet bind the wrong views.
   */
  private FragmentDeviceElectHeatingTopBinding(@NonNull ConstraintLayout rootView,
      @NonNull ArcProgressBar deviceArc,
      @NonNull ConstraintLayout deviceContentTempCenter,
      @NonNull LongTouchImageView deviceMinus, @NonNull LongTouchImageView devicePlus,
      @NonNull TextView deviceQuantity, @NonNull ImageView deviceStateN0001,
      @NonNull ImageView deviceStateN0002, @NonNull ImageView deviceStateN0003,
      @NonNull TextView deviceTemp, @NonNull TextView deviceTempMax,
      @NonNull TextView deviceTempMin,
      @NonNull TextView deviceTempUnit, @NonNull ConstraintLayout deviceTop,
      @NonNull ImageView deviceWifi, @NonNull RecyclerView recyclerLevel) {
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
    this.recyclerLevel = recyclerLevel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceElectHeatingTopBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no LayoutParams, so the receiving
    // container must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceElectHeatingTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build suitable LayoutParams; attaching is done below, and
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_device_elect_heating_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind follows any addView, so a missing view throws after the root is already attached.
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceElectHeatingTopBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Tracing a failure: if device_temp is the only absent id, the eight lookups before it succeed
    // and the message names device_temp.
    missingId: {
      id = R.id.device_arc;
      // A view of another class under this id throws ClassCastException from the assignment's
      // cast, not the missing-view NullPointerException.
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

      // The root is taken as deviceTop with no lookup and no null check. id is not reassigned, so
      // this step is never named in the error. A root that is not a ConstraintLayout throws
      // ClassCastException here, before the last two lookups.
      ConstraintLayout deviceTop = (ConstraintLayout) rootView;

      id = R.id.device_wifi;
      ImageView deviceWifi = ViewBindings.findChildViewById(rootView, id);
      if (deviceWifi == null) {
        break missingId;
      }

      id = R.id.recycler_level;
      RecyclerView recyclerLevel = ViewBindings.findChildViewById(rootView, id);
      if (recyclerLevel == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the root is passed twice, as rootView
      // and as deviceTop.
      return new FragmentDeviceElectHeatingTopBinding((ConstraintLayout) rootView, deviceArc,
          deviceContentTempCenter, deviceMinus, devicePlus, deviceQuantity, deviceStateN0001,
          deviceStateN0002, deviceStateN0003, deviceTemp, deviceTempMax, deviceTempMin,
          deviceTempUnit, deviceTop, deviceWifi, recyclerLevel);
    }
    // getResourceName turns the failed id into its readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
