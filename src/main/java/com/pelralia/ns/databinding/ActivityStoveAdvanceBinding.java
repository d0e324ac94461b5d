/*
 * Wraps an inflated activity_stove_advance layout in an object whose final fields point at its
 * required views, so callers reach each view through a typed field instead of repeated id lookups.
 * Callers start at one of the two inflate methods or at bind. Inflate builds the view tree and
 * hands its root to bind, which finds every required child by id and only then calls the private
 * constructor. Because the fields are assigned once in that constructor, a binding either holds
 * every view or is never created. The root must be a ConstraintLayout, and getRoot returns that
 * same root.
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;

/**
 * Instances come only from bind, since the constructor is private. Nothing here changes after
 * construction, so the references stay fixed for the binding's lifetime.
 */
public final class ActivityStoveAdvanceBinding implements ViewBinding {
  /**
   * This is the root passed to bind and the value getRoot returns; it is the same object as
   * allContent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not found by a child lookup: bind casts the root itself to fill this field, so allContent and
   * rootView always refer to one view.
   */
  @NonNull
  public final ConstraintLayout allContent;

  @NonNull
  public final NestedScrollView content;

  @NonNull
  public final ConstraintLayout contentCenter;

  @NonNull
  public final ConstraintLayout contentTips;

  @NonNull
  public final ConstraintLayout contentTitle;

  @NonNull
  public final ConstraintLayout contentTop;

  @NonNull
  public final Button debug;

  @NonNull
  public final ImageView deviceActionActionPreHeatIcon;

  @NonNull
  public final ConstraintLayout deviceActionAppointment;

  @NonNull
  public final ImageView deviceActionAppointmentIcon;

  @NonNull
  public final TextView deviceActionAppointmentName;

  @NonNull
  public final ImageView deviceActionCirculationIcon;

  @NonNull
  public final TextView deviceActionCirculationName;

  @NonNull
  public final ConstraintLayout deviceActionClock;

  @NonNull
  public final ConstraintLayout deviceActionPreHeat;

  @NonNull
  public final TextView deviceActionPreHeatName;

  @NonNull
  public final TextView deviceBottomTitle;

  @NonNull
  public final ImageView deviceOnOffIcon;

  @NonNull
  public final TextView deviceOnOffName;

  @NonNull
  public final ConstraintLayout deviceShutOff;

  @NonNull
  public final ConstraintLayout deviceShutOffBack;

  @NonNull
  public final TextView deviceTips;

  @NonNull
  public final ImageView ivMode;

  @NonNull
  public final ImageView ivTips;

  /**
   * Declared as FragmentContainerView, so the view carrying this id must be that class or a
   * subclass; any other class makes bind fail with ClassCastException rather than the missing-id
   * error.
   */
  @NonNull
  public final FragmentContainerView mask;

  @NonNull
  public final TextView mqttStatus;

  @NonNull
  public final TextView right;

  @NonNull
  public final TextView space;

  @NonNull
  public final TextView tvCurModeTitle;

  @NonNull
  public final TextView tvMode;

  @NonNull
  public final TextView tvTopRight01;

  @NonNull
  public final TextView tvTopRight01Title;

  @NonNull
  public final TextView tvTopRight02;

  @NonNull
  public final TextView tvTopRight02Title;

  private ActivityStoveAdvanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout allContent, @NonNull NestedScrollView content,
      @NonNull ConstraintLayout contentCenter, @NonNull ConstraintLayout contentTips,
      @NonNull ConstraintLayout contentTitle, @NonNull ConstraintLayout contentTop,
      @NonNull Button debug, @NonNull ImageView deviceActionActionPreHeatIcon,
      @NonNull ConstraintLayout deviceActionAppointment,
      @NonNull ImageView deviceActionAppointmentIcon,
      @NonNull TextView deviceActionAppointmentName, @NonNull ImageView deviceActionCirculationIcon,
      @NonNull TextView deviceActionCirculationName, @NonNull ConstraintLayout deviceActionClock,
      @NonNull ConstraintLayout deviceActionPreHeat, @NonNull TextView deviceActionPreHeatName,
      @NonNull TextView deviceBottomTitle, @NonNull ImageView deviceOnOffIcon,
      @NonNull TextView deviceOnOffName, @NonNull ConstraintLayout deviceShutOff,
      @NonNull ConstraintLayout deviceShutOffBack, @NonNull TextView deviceTips,
      @NonNull ImageView ivMode, @NonNull ImageView ivTips, @NonNull FragmentContainerView mask,
      @NonNull TextView mqttStatus, @NonNull TextView right, @NonNull TextView space,
      @NonNull TextView tvCurModeTitle, @NonNull TextView tvMode, @NonNull TextView tvTopRight01,
      @NonNull TextView tvTopRight01Title, @NonNull TextView tvTopRight02,
      @NonNull TextView tvTopRight02Title) {
    this.rootView = rootView;
    this.allContent = allContent;
    this.content = content;
    this.contentCenter = contentCenter;
    this.contentTips = contentTips;
    this.contentTitle = contentTitle;
    this.contentTop = contentTop;
    this.debug = debug;
    this.deviceActionActionPreHeatIcon = deviceActionActionPreHeatIcon;
    this.deviceActionAppointment = deviceActionAppointment;
    this.deviceActionAppointmentIcon = deviceActionAppointmentIcon;
    this.deviceActionAppointmentName = deviceActionAppointmentName;
    this.deviceActionCirculationIcon = deviceActionCirculationIcon;
    this.deviceActionCirculationName = deviceActionCirculationName;
    this.deviceActionClock = deviceActionClock;
    this.deviceActionPreHeat = deviceActionPreHeat;
    this.deviceActionPreHeatName = deviceActionPreHeatName;
    this.deviceBottomTitle = deviceBottomTitle;
    this.deviceOnOffIcon = deviceOnOffIcon;
    this.deviceOnOffName = deviceOnOffName;
    this.deviceShutOff = deviceShutOff;
    this.deviceShutOffBack = deviceShutOffBack;
    this.deviceTips = deviceTips;
    this.ivMode = ivMode;
    this.ivTips = ivTips;
    this.mask = mask;
    this.mqttStatus = mqttStatus;
    this.right = right;
    this.space = space;
    this.tvCurModeTitle = tvCurModeTitle;
    this.tvMode = tvMode;
    this.tvTopRight01 = tvTopRight01;
    this.tvTopRight01Title = tvTopRight01Title;
    this.tvTopRight02 = tvTopRight02;
    this.tvTopRight02Title = tvTopRight02Title;
  }

  /**
   * Returns the root given to bind, not a new or re-inflated view, so repeated calls give the one
   * instance under which every field's view lives.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params taken from a parent and stays
   * detached; the caller must attach it.
   */
  @NonNull
  public static ActivityStoveAdvanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to the inflater while attachToRoot is false lets the inflater build layout
   * params suited to parent without adding the view. The view is then added by hand only when
   * attachToParent is true, in which case parent must be non-null or addView throws a
   * NullPointerException. Either way, bind runs on the new root, so a layout lacking a required id
   * fails here.
   */
  @NonNull
  public static ActivityStoveAdvanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept false so the inflater returns the layout's own root. With true it would return parent,
    // and bind would cast and search the wrong view.
    View root = inflater.inflate(R.layout.activity_stove_advance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the views one by one in field order. Each id is stored in id before its lookup, so when
   * a lookup returns null the labelled block is left with id naming the missing view. Only the
   * first missing view is reported; later ones are not examined. A view that has the right id but
   * an unrelated class fails with ClassCastException at its assignment instead.
   */
  @NonNull
  public static ActivityStoveAdvanceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every break in this block jumps to the code after it, which turns the remembered id into an
    // error. Reaching the return means every lookup succeeded.
    missingId: {
      // The root doubles as allContent without any lookup. If the inflated root is not a
      // ConstraintLayout, this cast throws ClassCastException before any child is checked.
      ConstraintLayout allContent = (ConstraintLayout) rootView;

      id = R.id.content;
      // findChildViewById searches the children beneath rootView, not rootView itself, and returns
      // null when no view has the id; the check below turns that into the missing-id error.
      NestedScrollView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_center;
      ConstraintLayout contentCenter = ViewBindings.findChildViewById(rootView, id);
      if (contentCenter == null) {
        break missingId;
      }

      id = R.id.content_tips;
      ConstraintLayout contentTips = ViewBindings.findChildViewById(rootView, id);
      if (contentTips == null) {
        break missingId;
      }

      id = R.id.content_title;
      ConstraintLayout contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.content_top;
      ConstraintLayout contentTop = ViewBindings.findChildViewById(rootView, id);
      if (contentTop == null) {
        break missingId;
      }

      // The view with id debug is required like the rest; a layout without it makes bind throw.
      id = R.id.debug;
      Button debug = ViewBindings.findChildViewById(rootView, id);
      if (debug == null) {
        break missingId;
      }

      id = R.id.device_action_action_pre_heat_icon;
      ImageView deviceActionActionPreHeatIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionActionPreHeatIcon == null) {
        break missingId;
      }

      id = R.id.device_action_appointment;
      ConstraintLayout deviceActionAppointment = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionAppointment == null) {
        break missingId;
      }

      id = R.id.device_action_appointment_icon;
      ImageView deviceActionAppointmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionAppointmentIcon == null) {
        break missingId;
      }

      id = R.id.device_action_appointment_name;
      TextView deviceActionAppointmentName = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionAppointmentName == null) {
        break missingId;
      }

      id = R.id.device_action_circulation_icon;
      ImageView deviceActionCirculationIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionCirculationIcon == null) {
        break missingId;
      }

      id = R.id.device_action_circulation_name;
      TextView deviceActionCirculationName = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionCirculationName == null) {
        break missingId;
      }

      id = R.id.device_action_clock;
      ConstraintLayout deviceActionClock = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionClock == null) {
        break missingId;
      }

      id = R.id.device_action_pre_heat;
      ConstraintLayout deviceActionPreHeat = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionPreHeat == null) {
        break missingId;
      }

      id = R.id.device_action_pre_heat_name;
      TextView deviceActionPreHeatName = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionPreHeatName == null) {
        break missingId;
      }

      id = R.id.device_bottom_title;
      TextView deviceBottomTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceBottomTitle == null) {
        break missingId;
      }

      id = R.id.device_on_off_icon;
      ImageView deviceOnOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceOnOffIcon == null) {
        break missingId;
      }

      id = R.id.device_on_off_name;
      TextView deviceOnOffName = ViewBindings.findChildViewById(rootView, id);
      if (deviceOnOffName == null) {
        break missingId;
      }

      id = R.id.device_shut_off;
      ConstraintLayout deviceShutOff = ViewBindings.findChildViewById(rootView, id);
      if (deviceShutOff == null) {
        break missingId;
      }

      id = R.id.device_shut_off_back;
      ConstraintLayout deviceShutOffBack = ViewBindings.findChildViewById(rootView, id);
      if (deviceShutOffBack == null) {
        break missingId;
      }

      id = R.id.device_tips;
      TextView deviceTips = ViewBindings.findChildViewById(rootView, id);
      if (deviceTips == null) {
        break missingId;
      }

      id = R.id.iv_mode;
      ImageView ivMode = ViewBindings.findChildViewById(rootView, id);
      if (ivMode == null) {
        break missingId;
      }

      id = R.id.iv_tips;
      ImageView ivTips = ViewBindings.findChildViewById(rootView, id);
      if (ivTips == null) {
        break missingId;
      }

      id = R.id.mask;
      FragmentContainerView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.mqtt_status;
      TextView mqttStatus = ViewBindings.findChildViewById(rootView, id);
      if (mqttStatus == null) {
        break missingId;
      }

      id = R.id.right;
      TextView right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = R.id.space;
      TextView space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.tv_cur_mode_title;
      TextView tvCurModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCurModeTitle == null) {
        break missingId;
      }

      id = R.id.tv_mode;
      TextView tvMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMode == null) {
        break missingId;
      }

      id = R.id.tv_top_right_01;
      TextView tvTopRight01 = ViewBindings.findChildViewById(rootView, id);
      if (tvTopRight01 == null) {
        break missingId;
      }

      id = R.id.tv_top_right_01_title;
      TextView tvTopRight01Title = ViewBindings.findChildViewById(rootView, id);
      if (tvTopRight01Title == null) {
        break missingId;
      }

      id = R.id.tv_top_right_02;
      TextView tvTopRight02 = ViewBindings.findChildViewById(rootView, id);
      if (tvTopRight02 == null) {
        break missingId;
      }

      id = R.id.tv_top_right_02_title;
      TextView tvTopRight02Title = ViewBindings.findChildViewById(rootView, id);
      if (tvTopRight02Title == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as allContent, and both refer to the
      // same ConstraintLayout. The arguments must follow the constructor's parameter order
      // exactly: many neighbouring parameters share a type, so a swap would still compile but bind
      // views to the wrong fields.
      return new ActivityStoveAdvanceBinding((ConstraintLayout) rootView, allContent, content,
          contentCenter, contentTips, contentTitle, contentTop, debug, deviceActionActionPreHeatIcon,
          deviceActionAppointment, deviceActionAppointmentIcon, deviceActionAppointmentName,
          deviceActionCirculationIcon, deviceActionCirculationName, deviceActionClock,
          deviceActionPreHeat, deviceActionPreHeatName, deviceBottomTitle, deviceOnOffIcon,
          deviceOnOffName, deviceShutOff, deviceShutOffBack, deviceTips, ivMode, ivTips, mask,
          mqttStatus, right, space, tvCurModeTitle, tvMode, tvTopRight01, tvTopRight01Title,
          tvTopRight02, tvTopRight02Title);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, so if the first lookup fails the message names a resource ending in id/content.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a binding with a null field. The
    // message is the fixed prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
