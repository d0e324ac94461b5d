/*
 * Builds a typed holder of references to the views of the activity_stove layout, so callers can
 * reach them without doing their own ID lookups. Either inflate overload inflates the layout and
 * hands the root to bind. bind looks up each required child by resource ID in a fixed order and
 * passes the results to the private constructor, which stores them in final fields. The root
 * itself is cast to ConstraintLayout and kept twice: as rootView, returned by getRoot, and as
 * allContent. If any lookup returns null, bind stops at that ID and throws a NullPointerException
 * naming it, so a partly filled binding is never created.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;
import com.pelralia.ns.wediget.StoveProgressBar;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 * Every field is final and set once, so a binding keeps pointing at the same view objects for its
 * whole life. If the layout is inflated again, a new binding is needed to reach the new views.
 */
public final class ActivityStoveBinding implements ViewBinding {
  /**
   * This is the same object as allContent, because bind passes the cast root in both positions. It
   * stays private and is exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is not found by an ID lookup like the other public fields. It is the root view cast
   * to ConstraintLayout, so allContent and getRoot() return the same instance.
   */
  @NonNull
  public final ConstraintLayout allContent;

  @NonNull
  public final NestedScrollView content;

  @NonNull
  public final ConstraintLayout contentCenter;

  @NonNull
  public final ConstraintLayout contentInfoLeft;

  @NonNull
  public final ConstraintLayout contentInfoRight;

  @NonNull
  public final ConstraintLayout contentLeft;

  /**
   * Typed as LinearLayoutCompat rather than ConstraintLayout. If the layout changes the element
   * type, this declaration, the local in bind and the constructor parameter must all change
   * together.
   */
  @NonNull
  public final LinearLayoutCompat contentLeftTemp;

  @NonNull
  public final ConstraintLayout contentRight;

  @NonNull
  public final LinearLayoutCompat contentRightTemp;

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
  public final ConstraintLayout deviceActionEnergy;

  @NonNull
  public final ImageView deviceActionEnergyIcon;

  @NonNull
  public final TextView deviceActionEnergyName;

  @NonNull
  public final ConstraintLayout deviceActionPreHeat;

  @NonNull
  public final TextView deviceActionPreHeatName;

  /**
   * A project widget rather than a framework class. The generic lookup in bind casts the found
   * view to this type when it is assigned, so a layout element of another class fails with a
   * ClassCastException, not with the missing-view NullPointerException.
   */
  @NonNull
  public final StoveProgressBar deviceArcLeft;

  @NonNull
  public final StoveProgressBar deviceArcRight;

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
  public final ImageView ivLeft;

  @NonNull
  public final ImageView ivMode;

  @NonNull
  public final ImageView ivRightIcon;

  @NonNull
  public final ImageView ivTips;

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
  public final TextView tvLeftMaxTemp;

  @NonNull
  public final TextView tvLeftMinTemp;

  @NonNull
  public final TextView tvLeftTitle;

  /**
   * Narrower than the TextView used by most other text fields. Code that needs AppCompat-specific
   * methods on the unit labels can call them here without a cast.
   */
  @NonNull
  public final AppCompatTextView tvLeftUnit;

  @NonNull
  public final TextView tvLeftValue;

  @NonNull
  public final TextView tvMode;

  @NonNull
  public final TextView tvRightMaxTemp;

  @NonNull
  public final TextView tvRightMinTemp;

  @NonNull
  public final TextView tvRightTitle;

  @NonNull
  public final AppCompatTextView tvRightUnit;

  @NonNull
  public final TextView tvRightValue;

  @NonNull
  public final TextView tvTopRight01;

  @NonNull
  public final TextView tvTopRight01Title;

  @NonNull
  public final TextView tvTopRight02;

  @NonNull
  public final TextView tvTopRight02Title;

  /**
   * The parameter order must match the argument order of the single call in bind. Many parameters
   * share a type, mostly TextView, ImageView and ConstraintLayout. Swapping two of them, such as
   * tvLeftMaxTemp and tvLeftMinTemp, still compiles but silently wires each field to the wrong
   * view.
   */
  private ActivityStoveBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout allContent, @NonNull NestedScrollView content,
      @NonNull ConstraintLayout contentCenter, @NonNull ConstraintLayout contentInfoLeft,
      @NonNull ConstraintLayout contentInfoRight, @NonNull ConstraintLayout contentLeft,
      @NonNull LinearLayoutCompat contentLeftTemp, @NonNull ConstraintLayout contentRight,
      @NonNull LinearLayoutCompat contentRightTemp, @NonNull ConstraintLayout contentTips,
      @NonNull ConstraintLayout contentTitle, @NonNull ConstraintLayout contentTop,
      @NonNull Button debug, @NonNull ImageView deviceActionActionPreHeatIcon,
      @NonNull ConstraintLayout deviceActionAppointment,
      @NonNull ImageView deviceActionAppointmentIcon,
      @NonNull TextView deviceActionAppointmentName,
      @NonNull ImageView deviceActionCirculationIcon,
      @NonNull TextView deviceActionCirculationName, @NonNull ConstraintLayout deviceActionClock,
      @NonNull ConstraintLayout deviceActionEnergy, @NonNull ImageView deviceActionEnergyIcon,
      @NonNull TextView deviceActionEnergyName,
      @NonNull ConstraintLayout deviceActionPreHeat,
      @NonNull TextView deviceActionPreHeatName, @NonNull StoveProgressBar deviceArcLeft,
      @NonNull StoveProgressBar deviceArcRight, @NonNull TextView deviceBottomTitle,
      @NonNull ImageView deviceOnOffIcon, @NonNull TextView deviceOnOffName,
      @NonNull ConstraintLayout deviceShutOff, @NonNull ConstraintLayout deviceShutOffBack,
      @NonNull TextView deviceTips, @NonNull ImageView ivLeft, @NonNull ImageView ivMode,
      @NonNull ImageView ivRightIcon, @NonNull ImageView ivTips,
      @NonNull FragmentContainerView mask, @NonNull TextView mqttStatus, @NonNull TextView right,
      @NonNull TextView space, @NonNull TextView tvCurModeTitle, @NonNull TextView tvLeftMaxTemp,
      @NonNull TextView tvLeftMinTemp, @NonNull TextView tvLeftTitle,
      @NonNull AppCompatTextView tvLeftUnit, @NonNull TextView tvLeftValue,
      @NonNull TextView tvMode, @NonNull TextView tvRightMaxTemp,
      @NonNull TextView tvRightMinTemp, @NonNull TextView tvRightTitle,
      @NonNull AppCompatTextView tvRightUnit, @NonNull TextView tvRightValue, @NonNull TextView tvTopRight01,
      @NonNull TextView tvTopRight01Title, @NonNull TextView tvTopRight02, @NonNull TextView tvTopRight02Title) {
    // No null checks happen here. The non-null guarantee comes entirely from bind, which returns
    // before construction if any lookup yields null.
    this.rootView = rootView;
    this.allContent = allContent;
    this.content = content;
    this.contentCenter = contentCenter;
    this.contentInfoLeft = contentInfoLeft;
    this.contentInfoRight = contentInfoRight;
    this.contentLeft = contentLeft;
    this.contentLeftTemp = contentLeftTemp;
    this.contentRight = contentRight;
    this.contentRightTemp = contentRightTemp;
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
    this.deviceActionEnergy = deviceActionEnergy;
    this.deviceActionEnergyIcon = deviceActionEnergyIcon;
    this.deviceActionEnergyName = deviceActionEnergyName;
    this.deviceActionPreHeat = deviceActionPreHeat;
    this.deviceActionPreHeatName = deviceActionPreHeatName;
    this.deviceArcLeft = deviceArcLeft;
    this.deviceArcRight = deviceArcRight;
    this.deviceBottomTitle = deviceBottomTitle;
    this.deviceOnOffIcon = deviceOnOffIcon;
    this.deviceOnOffName = deviceOnOffName;
    this.deviceShutOff = deviceShutOff;
    this.deviceShutOffBack = deviceShutOffBack;
    this.deviceTips = deviceTips;
    this.ivLeft = ivLeft;
    this.ivMode = ivMode;
    this.ivRightIcon = ivRightIcon;
    this.ivTips = ivTips;
    this.mask = mask;
    this.mqttStatus = mqttStatus;
    this.right = right;
    this.space = space;
    this.tvCurModeTitle = tvCurModeTitle;
    this.tvLeftMaxTemp = tvLeftMaxTemp;
    this.tvLeftMinTemp = tvLeftMinTemp;
    this.tvLeftTitle = tvLeftTitle;
    this.tvLeftUnit = tvLeftUnit;
    this.tvLeftValue = tvLeftValue;
    this.tvMode = tvMode;
    this.tvRightMaxTemp = tvRightMaxTemp;
    this.tvRightMinTemp = tvRightMinTemp;
    this.tvRightTitle = tvRightTitle;
    this.tvRightUnit = tvRightUnit;
    this.tvRightValue = tvRightValue;
    this.tvTopRight01 = tvTopRight01;
    this.tvTopRight01Title = tvTopRight01Title;
    this.tvTopRight02 = tvTopRight02;
    this.tvTopRight02Title = tvTopRight02Title;
  }

  /**
   * Overrides the ViewBinding method with the narrower ConstraintLayout return type. This is the
   * view a caller hands to setContentView or adds to a container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. Android's LayoutInflater ignores the root
   * element's layout_ attributes when it has no parent to build LayoutParams from. Use the
   * three-argument overload when those attributes must take effect.
   */
  @NonNull
  public static ActivityStoveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching LayoutParams from the XML.
    // Attaching is always false here and is done by hand below, so bind receives the layout's own
    // root instead of the parent that inflate would return when attaching.
    View root = inflater.inflate(R.layout.activity_stove, parent, false);
    // Callers that pass attachToParent as true must also pass a non-null parent, since addView is
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run after any attachment. A missing view therefore throws only after the root has
    // already been added to the parent.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a ConstraintLayout and must contain a descendant for each
   * required ID, each of the declared class. This method returns a binding or throws; it never
   * returns null.
   */
  @NonNull
  public static ActivityStoveBinding bind(@NonNull View rootView) {
    // Updated before each lookup. When a lookup fails, this still holds the failing ID after the
    // labelled block ends, and that ID feeds the error message.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below. The only other way
    // out is the return at its end, so reaching the statements after the block means some required
    // view was not found. The label and the later local string share a name, but Java keeps labels
    // and variables in separate namespaces.
    missingId: {
      // The root is cast, not looked up, so a root of any other class throws ClassCastException
      // here, before any ID is checked.
      ConstraintLayout allContent = (ConstraintLayout) rootView;

      id = R.id.content;
      // ViewBindings.findChildViewById searches below rootView for the ID and returns null when
      // nothing matches. Lookups stop at the first null, so check order decides what is reported.
      // For example, if both content and debug are absent, the message names content because it is
      // checked first.
      NestedScrollView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_center;
      ConstraintLayout contentCenter = ViewBindings.findChildViewById(rootView, id);
      if (contentCenter == null) {
        break missingId;
      }

      id = R.id.content_info_left;
      ConstraintLayout contentInfoLeft = ViewBindings.findChildViewById(rootView, id);
      if (contentInfoLeft == null) {
        break missingId;
      }

      id = R.id.content_info_right;
      ConstraintLayout contentInfoRight = ViewBindings.findChildViewById(rootView, id);
      if (contentInfoRight == null) {
        break missingId;
      }

      id = R.id.content_left;
      ConstraintLayout contentLeft = ViewBindings.findChildViewById(rootView, id);
      if (contentLeft == null) {
        break missingId;
      }

      id = R.id.content_left_temp;
      LinearLayoutCompat contentLeftTemp = ViewBindings.findChildViewById(rootView, id);
      if (contentLeftTemp == null) {
        break missingId;
      }

      id = R.id.content_right;
      ConstraintLayout contentRight = ViewBindings.findChildViewById(rootView, id);
      if (contentRight == null) {
        break missingId;
      }

      id = R.id.content_right_temp;
      LinearLayoutCompat contentRightTemp = ViewBindings.findChildViewById(rootView, id);
      if (contentRightTemp == null) {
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

      id = R.id.debug;
      // The view declared as a Button with this ID must be a Button or a subclass in the layout,
      // or the implicit cast on assignment fails.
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

      id = R.id.device_action_energy;
      ConstraintLayout deviceActionEnergy = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionEnergy == null) {
        break missingId;
      }

      id = R.id.device_action_energy_icon;
      ImageView deviceActionEnergyIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionEnergyIcon == null) {
        break missingId;
      }

      id = R.id.device_action_energy_name;
      TextView deviceActionEnergyName = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionEnergyName == null) {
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

      id = R.id.device_arc_left;
      // Both arc views are checked here, in the same sequence as every other required view.
      // Neither is optional, so a layout variant without the left arc cannot be bound by this
      // class.
      StoveProgressBar deviceArcLeft = ViewBindings.findChildViewById(rootView, id);
      if (deviceArcLeft == null) {
        break missingId;
      }

      id = R.id.device_arc_right;
      StoveProgressBar deviceArcRight = ViewBindings.findChildViewById(rootView, id);
      if (deviceArcRight == null) {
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

      id = R.id.iv_left;
      ImageView ivLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = R.id.iv_mode;
      ImageView ivMode = ViewBindings.findChildViewById(rootView, id);
      if (ivMode == null) {
        break missingId;
      }

      id = R.id.iv_right_icon;
      ImageView ivRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRightIcon == null) {
        break missingId;
      }

      id = R.id.iv_tips;
      ImageView ivTips = ViewBindings.findChildViewById(rootView, id);
      if (ivTips == null) {
        break missingId;
      }

      id = R.id.mask;
      // Only the container view is looked up. The binding holds no reference to whatever fragment
      // is placed inside it.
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

      id = R.id.tv_left_max_temp;
      TextView tvLeftMaxTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftMaxTemp == null) {
        break missingId;
      }

      id = R.id.tv_left_min_temp;
      TextView tvLeftMinTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftMinTemp == null) {
        break missingId;
      }

      id = R.id.tv_left_title;
      TextView tvLeftTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTitle == null) {
        break missingId;
      }

      id = R.id.tv_left_unit;
      // The local is declared as AppCompatTextView, so the view with this ID must be that class or
      // a subclass. A plain TextView there would fail the implicit cast.
      AppCompatTextView tvLeftUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftUnit == null) {
        break missingId;
      }

      id = R.id.tv_left_value;
      TextView tvLeftValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftValue == null) {
        break missingId;
      }

      id = R.id.tv_mode;
      TextView tvMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMode == null) {
        break missingId;
      }

      id = R.id.tv_right_max_temp;
      TextView tvRightMaxTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvRightMaxTemp == null) {
        break missingId;
      }

      id = R.id.tv_right_min_temp;
      TextView tvRightMinTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvRightMinTemp == null) {
        break missingId;
      }

      id = R.id.tv_right_title;
      TextView tvRightTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRightTitle == null) {
        break missingId;
      }

      id = R.id.tv_right_unit;
      AppCompatTextView tvRightUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvRightUnit == null) {
        break missingId;
      }

      id = R.id.tv_right_value;
      TextView tvRightValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRightValue == null) {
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
      // This is the last lookup. Once it passes, every local is non-null and construction can
      // proceed.
      TextView tvTopRight02Title = ViewBindings.findChildViewById(rootView, id);
      if (tvTopRight02Title == null) {
        break missingId;
      }

      // The cast root is passed first as rootView and again through allContent, which holds the
      // same reference. The remaining arguments must stay in the constructor's parameter order;
      // the compiler catches a type mismatch but not two same-typed views swapped.
      return new ActivityStoveBinding((ConstraintLayout) rootView, allContent, content,
          contentCenter, contentInfoLeft, contentInfoRight, contentLeft, contentLeftTemp,
          contentRight, contentRightTemp, contentTips, contentTitle, contentTop, debug,
          deviceActionActionPreHeatIcon, deviceActionAppointment, deviceActionAppointmentIcon,
          deviceActionAppointmentName, deviceActionCirculationIcon, deviceActionCirculationName,
          deviceActionClock, deviceActionEnergy, deviceActionEnergyIcon, deviceActionEnergyName,
          deviceActionPreHeat, deviceActionPreHeatName, deviceArcLeft, deviceArcRight,
          deviceBottomTitle, deviceOnOffIcon, deviceOnOffName, deviceShutOff, deviceShutOffBack,
          deviceTips, ivLeft, ivMode, ivRightIcon, ivTips, mask, mqttStatus, right, space,
          tvCurModeTitle, tvLeftMaxTemp, tvLeftMinTemp, tvLeftTitle, tvLeftUnit, tvLeftValue, tvMode,
          tvRightMaxTemp, tvRightMinTemp, tvRightTitle, tvRightUnit, tvRightValue, tvTopRight01,
          tvTopRight01Title, tvTopRight02, tvTopRight02Title);
    }
    // getResourceName turns the numeric ID into its resource name for the message, for example
    // "com.pelralia.ns:id/debug" when the debug view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException whose message is the prefix joined with the resource
    // name. The exception type therefore reports a layout that lacks a required ID, not a null
    // argument passed in.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
