/*
 * Gives typed access to the twenty-four child views of the activity_appointment_setting layout:
 * four Barriers, a CheckBox, a NestedScrollView, six layout containers, three images, four
 * WheelPickers, a plain View and four text views. inflate produces the tree and hands its root to
 * bind. bind looks up each id in alphabetical order of id name and throws on the first one
 * missing, naming it. When all are found it builds an instance whose fields are all non-null, and
 * getRoot returns the same root cast to ConstraintLayout.
 */
package com.pelralia.ns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;
import com.pelralia.ns.wediget.picker.WheelPicker;

public final class ActivityAppointmentSettingBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind stores here the view it was given, after casting it to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each of the four Barrier fields is found by id like any other child, so each barrier needs its
   * own id in the layout or bind throws.
   */
  @NonNull
  public final Barrier b01;

  @NonNull
  public final Barrier b02;

  @NonNull
  public final Barrier b03;

  @NonNull
  public final Barrier b04;

  @NonNull
  public final CheckBox cbAppointmentCycle;

  @NonNull
  public final NestedScrollView content;

  @NonNull
  public final ConstraintLayout contentAppointmentCycle;

  @NonNull
  public final ConstraintLayout contentAppointmentMode;

  @NonNull
  public final LinearLayoutCompat contentBottom;

  @NonNull
  public final LinearLayoutCompat contentEnd;

  @NonNull
  public final LinearLayoutCompat contentStart;

  @NonNull
  public final ConstraintLayout contentTitle;

  @NonNull
  public final ImageView ivAppointmentCycle;

  @NonNull
  public final ImageView ivAppointmentMode;

  @NonNull
  public final ImageView ivAppointmentModeOnce;

  /**
   * The four WheelPicker fields share one type, so only their ids in bind and their argument
   * positions in the constructor keep start and end hours and minutes apart.
   */
  @NonNull
  public final WheelPicker pickerEndHour;

  @NonNull
  public final WheelPicker pickerEndMin;

  @NonNull
  public final WheelPicker pickerStartHour;

  @NonNull
  public final WheelPicker pickerStartMin;

  /**
   * Declared as a plain View, so whatever class the layout uses for this id is accepted without a
   * cast failure.
   */
  @NonNull
  public final View space;

  @NonNull
  public final TextView tvAppointmentCycle;

  @NonNull
  public final TextView tvAppointmentMode;

  @NonNull
  public final TextView tvAppointmentModeCycle;

  @NonNull
  public final TextView tvAppointmentModeOnce;

  /**
   * Only bind calls this, with twenty-four views in a fixed positional order. Runs of same-typed
   * parameters (Barriers, LinearLayoutCompats, WheelPickers, TextViews) mean a reordered call
   * still compiles but puts views in the wrong fields.
   */
  private ActivityAppointmentSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier b01, @NonNull Barrier b02, @NonNull Barrier b03, @NonNull Barrier b04,
      @NonNull CheckBox cbAppointmentCycle, @NonNull NestedScrollView content,
      @NonNull ConstraintLayout contentAppointmentCycle,
      @NonNull ConstraintLayout contentAppointmentMode,
      @NonNull LinearLayoutCompat contentBottom, @NonNull LinearLayoutCompat contentEnd,
      @NonNull LinearLayoutCompat contentStart, @NonNull ConstraintLayout contentTitle,
      @NonNull ImageView ivAppointmentCycle, @NonNull ImageView ivAppointmentMode,
      @NonNull ImageView ivAppointmentModeOnce, @NonNull WheelPicker pickerEndHour,
      @NonNull WheelPicker pickerEndMin, @NonNull WheelPicker pickerStartHour,
      @NonNull WheelPicker pickerStartMin, @NonNull View space,
      @NonNull TextView tvAppointmentCycle, @NonNull TextView tvAppointmentMode,
      @NonNull TextView tvAppointmentModeCycle, @NonNull TextView tvAppointmentModeOnce) {
    this.rootView = rootView;
    this.b01 = b01;
    this.b02 = b02;
    this.b03 = b03;
    this.b04 = b04;
    this.cbAppointmentCycle = cbAppointmentCycle;
    this.content = content;
    this.contentAppointmentCycle = contentAppointmentCycle;
    this.contentAppointmentMode = contentAppointmentMode;
    this.contentBottom = contentBottom;
    this.contentEnd = contentEnd;
    this.contentStart = contentStart;
    this.contentTitle = contentTitle;
    this.ivAppointmentCycle = ivAppointmentCycle;
    this.ivAppointmentMode = ivAppointmentMode;
    this.ivAppointmentModeOnce = ivAppointmentModeOnce;
    this.pickerEndHour = pickerEndHour;
    this.pickerEndMin = pickerEndMin;
    this.pickerStartHour = pickerStartHour;
    this.pickerStartMin = pickerStartMin;
    this.space = space;
    this.tvAppointmentCycle = tvAppointmentCycle;
    this.tvAppointmentMode = tvAppointmentMode;
    this.tvAppointmentModeCycle = tvAppointmentModeCycle;
    this.tvAppointmentModeOnce = tvAppointmentModeOnce;
  }

  /**
   * Returns the root passed to bind. The narrower ConstraintLayout return type is allowed because
   * it overrides ViewBinding.getRoot covariantly.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppointmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppointmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only shapes the root's layout params. Attaching is done
    // by addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_appointment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives root itself, never parent, so the lookups search only the newly inflated tree.
    return bind(root);
  }

  @NonNull
  public static ActivityAppointmentSettingBinding bind(@NonNull View rootView) {
    // Each lookup that finds no view leaves the block so its id can be reported.
    int id;
    missingId: {
      // Lookups run in a fixed order, so when several ids are absent only the first one reached is
      // reported. The later ones surface only after that one is restored.
      id = R.id.b_01;
      Barrier b01 = ViewBindings.findChildViewById(rootView, id);
      if (b01 == null) {
        break missingId;
      }

      id = R.id.b_02;
      Barrier b02 = ViewBindings.findChildViewById(rootView, id);
      if (b02 == null) {
        break missingId;
      }

      id = R.id.b_03;
      Barrier b03 = ViewBindings.findChildViewById(rootView, id);
      if (b03 == null) {
        break missingId;
      }

      id = R.id.b_04;
      Barrier b04 = ViewBindings.findChildViewById(rootView, id);
      if (b04 == null) {
        break missingId;
      }

      id = R.id.cb_appointment_cycle;
      CheckBox cbAppointmentCycle = ViewBindings.findChildViewById(rootView, id);
      if (cbAppointmentCycle == null) {
        break missingId;
      }

      id = R.id.content;
      // The generic lookup casts to the declared type, so a view with this id of another class
      // throws ClassCastException here rather than breaking out to the missing-id report.
      NestedScrollView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_appointment_cycle;
      ConstraintLayout contentAppointmentCycle = ViewBindings.findChildViewById(rootView, id);
      if (contentAppointmentCycle == null) {
        break missingId;
      }

      id = R.id.content_appointment_mode;
      ConstraintLayout contentAppointmentMode = ViewBindings.findChildViewById(rootView, id);
      if (contentAppointmentMode == null) {
        break missingId;
      }

      id = R.id.content_bottom;
      LinearLayoutCompat contentBottom = ViewBindings.findChildViewById(rootView, id);
      if (contentBottom == null) {
        break missingId;
      }

      id = R.id.content_end;
      LinearLayoutCompat contentEnd = ViewBindings.findChildViewById(rootView, id);
      if (contentEnd == null) {
        break missingId;
      }

      id = R.id.content_start;
      LinearLayoutCompat contentStart = ViewBindings.findChildViewById(rootView, id);
      if (contentStart == null) {
        break missingId;
      }

      id = R.id.content_title;
      ConstraintLayout contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.iv_appointment_cycle;
      ImageView ivAppointmentCycle = ViewBindings.findChildViewById(rootView, id);
      if (ivAppointmentCycle == null) {
        break missingId;
      }

      id = R.id.iv_appointment_mode;
      ImageView ivAppointmentMode = ViewBindings.findChildViewById(rootView, id);
      if (ivAppointmentMode == null) {
        break missingId;
      }

      id = R.id.iv_appointment_mode_once;
      ImageView ivAppointmentModeOnce = ViewBindings.findChildViewById(rootView, id);
      if (ivAppointmentModeOnce == null) {
        break missingId;
      }

      id = R.id.picker_end_hour;
      WheelPicker pickerEndHour = ViewBindings.findChildViewById(rootView, id);
      if (pickerEndHour == null) {
        break missingId;
      }

      id = R.id.picker_end_min;
      WheelPicker pickerEndMin = ViewBindings.findChildViewById(rootView, id);
      if (pickerEndMin == null) {
        break missingId;
      }

      id = R.id.picker_start_hour;
      WheelPicker pickerStartHour = ViewBindings.findChildViewById(rootView, id);
      if (pickerStartHour == null) {
        break missingId;
      }

      id = R.id.picker_start_min;
      WheelPicker pickerStartMin = ViewBindings.findChildViewById(rootView, id);
      if (pickerStartMin == null) {
        break missingId;
      }

      id = R.id.space;
      View space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.tv_appointment_cycle;
      TextView tvAppointmentCycle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppointmentCycle == null) {
        break missingId;
      }

      id = R.id.tv_appointment_mode;
      TextView tvAppointmentMode = ViewBindings.findChildViewById(rootView, id);
      if (tvAppointmentMode == null) {
        break missingId;
      }

      id = R.id.tv_appointment_mode_cycle;
      TextView tvAppointmentModeCycle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppointmentModeCycle == null) {
        break missingId;
      }

      id = R.id.tv_appointment_mode_once;
      TextView tvAppointmentModeOnce = ViewBindings.findChildViewById(rootView, id);
      if (tvAppointmentModeOnce == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups succeed. The cast to ConstraintLayout throws if
      // the layout's root is some other type, even though every child was already found.
      return new ActivityAppointmentSettingBinding((ConstraintLayout) rootView, b01, b02, b03, b04,
          cbAppointmentCycle, content, contentAppointmentCycle, contentAppointmentMode,
          contentBottom, contentEnd, contentStart, contentTitle, ivAppointmentCycle,
          ivAppointmentMode, ivAppointmentModeOnce, pickerEndHour, pickerEndMin, pickerStartHour,
          pickerStartMin, space, tvAppointmentCycle, tvAppointmentMode, tvAppointmentModeCycle,
          tvAppointmentModeOnce);
    }
    // id holds the last value assigned before the break. For instance, with picker_start_hour
    // absent, seventeen lookups pass and the NullPointerException message names picker_start_hour.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
