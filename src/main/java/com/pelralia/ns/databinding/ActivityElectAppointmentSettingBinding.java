/*
 * Binds the views of R.layout.activity_elect_appointment_setting to typed final fields, so callers
 * can use each view without looking it up again. Callers either call inflate, which creates the
 * layout and hands the new root to bind, or call bind directly on a root that already holds this
 * layout. bind resolves every id in a fixed order and builds an instance only when all of them are
 * found; otherwise it throws, naming the first id that is missing. Besides the root and the view
 * references, an instance holds no state.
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

public final class ActivityElectAppointmentSettingBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object that was passed to bind, cast
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four Barrier fields b01 to b04 are bound from ids b_01 to b_04. Like every public field
   * here, they are final and never null, because bind constructs an instance only after each
   * lookup succeeds.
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
   * The four WheelPicker fields are bound from ids picker_end_hour, picker_end_min,
   * picker_start_hour and picker_start_min. This class only holds them and sets no values on them.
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
   * Typed as a plain View, so a widget of any type placed under id space satisfies the lookup.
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
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor just stores each reference.
   */
  private ActivityElectAppointmentSettingBinding(@NonNull ConstraintLayout rootView,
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
   * Returns the root that was given to bind, typed as ConstraintLayout to match the cast made
   * there.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the layout is created with no parent, so it is
   * attached nowhere and gets no layout params from a parent.
   */
  @NonNull
  public static ActivityElectAppointmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and adds the root afterward, so bind always receives the
   * layout's own top view rather than parent. A non-null parent is still passed to inflate so it
   * can supply layout params. If attachToParent is true, parent must not be null, or addView
   * throws NullPointerException.
   */
  @NonNull
  public static ActivityElectAppointmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_elect_appointment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be a ConstraintLayout, because the cast before construction throws
   * ClassCastException otherwise. Each id is looked up under rootView, in the same order as the
   * fields are declared.
   */
  @NonNull
  public static ActivityElectAppointmentSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step sets id before its lookup, so a break leaves id naming the view that failed. For
      // example, if b_01 and b_02 are found but b_03 is not, the break after the third lookup
      // leaves id equal to R.id.b_03, and that name appears in the exception.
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

      // The pickers are looked up end-then-start, hour-then-minute, so when several of them are
      // absent, the first one in that order is the one reported.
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

      // Reached only when all 24 lookups returned non-null views, so the constructor never
      // receives null.
      return new ActivityElectAppointmentSettingBinding((ConstraintLayout) rootView, b01, b02, b03,
          b04, cbAppointmentCycle, content, contentAppointmentCycle, contentAppointmentMode,
          contentBottom, contentEnd, contentStart, contentTitle, ivAppointmentCycle,
          ivAppointmentMode, ivAppointmentModeOnce, pickerEndHour, pickerEndMin, pickerStartHour,
          pickerStartMin, space, tvAppointmentCycle, tvAppointmentMode, tvAppointmentModeCycle,
          tvAppointmentModeOnce);
    }
    // Runs only after a break. getResourceName turns the int id into its full package:type/entry
    // name, so the message identifies the element in the layout rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException instead of a null return, so callers
    // never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
