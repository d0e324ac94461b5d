/*
 * Holds typed references into one inflated fragment_device_elect_heating_bottom tree: a
 * ConstraintLayout root and fourteen child views, arranged as action entries plus a title and a
 * TextView named space. Both inflate overloads build the tree and hand it to bind. bind looks up
 * every id in a fixed order and either constructs the binding or throws, naming the first missing
 * id. All fields are set once in the private constructor, whose argument order mirrors that lookup
 * order.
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

public final class FragmentDeviceElectHeatingBottomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Appointment, energy and zenya each bind a ConstraintLayout plus an icon and a name view;
   * circulation is bound only through its icon and name, and clock only through its container.
   */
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
  public final ConstraintLayout deviceActionZenya;

  @NonNull
  public final ImageView deviceActionZenyaIcon;

  @NonNull
  public final TextView deviceActionZenyaName;

  @NonNull
  public final TextView deviceBottomTitle;

  /**
   * Must be a TextView in the layout despite its name, since bind assigns it to a TextView
   * variable.
   */
  @NonNull
  public final TextView space;

  /**
   * Several parameters share a type, such as the four ImageViews, so swapping two of them here or
   * in bind would still compile but point fields at the wrong views.
   */
  private FragmentDeviceElectHeatingBottomBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout deviceActionAppointment,
      @NonNull ImageView deviceActionAppointmentIcon,
      @NonNull TextView deviceActionAppointmentName,
      @NonNull ImageView deviceActionCirculationIcon,
      @NonNull TextView deviceActionCirculationName, @NonNull ConstraintLayout deviceActionClock,
      @NonNull ConstraintLayout deviceActionEnergy, @NonNull ImageView deviceActionEnergyIcon,
      @NonNull TextView deviceActionEnergyName, @NonNull ConstraintLayout deviceActionZenya,
      @NonNull ImageView deviceActionZenyaIcon, @NonNull TextView deviceActionZenyaName,
      @NonNull TextView deviceBottomTitle, @NonNull TextView space) {
    this.rootView = rootView;
    this.deviceActionAppointment = deviceActionAppointment;
    this.deviceActionAppointmentIcon = deviceActionAppointmentIcon;
    this.deviceActionAppointmentName = deviceActionAppointmentName;
    this.deviceActionCirculationIcon = deviceActionCirculationIcon;
    this.deviceActionCirculationName = deviceActionCirculationName;
    this.deviceActionClock = deviceActionClock;
    this.deviceActionEnergy = deviceActionEnergy;
    this.deviceActionEnergyIcon = deviceActionEnergyIcon;
    this.deviceActionEnergyName = deviceActionEnergyName;
    this.deviceActionZenya = deviceActionZenya;
    this.deviceActionZenyaIcon = deviceActionZenyaIcon;
    this.deviceActionZenyaName = deviceActionZenyaName;
    this.deviceBottomTitle = deviceBottomTitle;
    this.space = space;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceElectHeatingBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no LayoutParams from its layout_ attributes until a
    // container supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceElectHeatingBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's LayoutParams here; attaching happens below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_device_elect_heating_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view throws with the root already attached.
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceElectHeatingBottomBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Tracing a failure: if device_action_energy_icon is the only absent id, the seven lookups
    // before it succeed, the break leaves id equal to that id, and the message names it.
    missingId: {
      id = R.id.device_action_appointment;
      // Each assignment casts the found view to the declared type, so an id bound to a view of
      // another class throws ClassCastException rather than breaking out.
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

      id = R.id.device_action_zenya;
      ConstraintLayout deviceActionZenya = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionZenya == null) {
        break missingId;
      }

      id = R.id.device_action_zenya_icon;
      ImageView deviceActionZenyaIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionZenyaIcon == null) {
        break missingId;
      }

      id = R.id.device_action_zenya_name;
      TextView deviceActionZenyaName = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionZenyaName == null) {
        break missingId;
      }

      id = R.id.device_bottom_title;
      TextView deviceBottomTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceBottomTitle == null) {
        break missingId;
      }

      id = R.id.space;
      TextView space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the root cast throws ClassCastException
      // if the layout's root is not a ConstraintLayout.
      return new FragmentDeviceElectHeatingBottomBinding((ConstraintLayout) rootView,
          deviceActionAppointment, deviceActionAppointmentIcon, deviceActionAppointmentName,
          deviceActionCirculationIcon, deviceActionCirculationName, deviceActionClock,
          deviceActionEnergy, deviceActionEnergyIcon, deviceActionEnergyName, deviceActionZenya,
          deviceActionZenyaIcon, deviceActionZenyaName, deviceBottomTitle, space);
    }
    // getResourceName gives the readable package:type/entry form of the failed id for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
