/*
 * Holds typed references to the views of the activity_device_panel layout so callers can reach
 * them without their own findViewById calls. Callers enter through either inflate overload, which
 * inflates the layout and then hands the new root to bind; a view that is already inflated can go
 * to bind directly. bind looks up every required child by its R.id constant, in a fixed order, and
 * only calls the private constructor once all of them are found. If any lookup comes back null, no
 * binding is created and a NullPointerException names the first missing id. The resulting object
 * is immutable: every field is final and assigned exactly once.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;
import com.pelralia.ns.wediget.ArcProgressBar;
import com.pelralia.ns.wediget.LongTouchImageView;

/**
 * Each public field maps to one child view id. The private root is exposed only through getRoot,
 * which returns the ConstraintLayout that bind was given.
 */
public final class ActivityDevicePanelBinding implements ViewBinding {
    /**
     * The layout's top-level view, kept private so callers use the ViewBinding getRoot contract to
     * attach or inspect it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final NestedScrollView content;

    @NonNull
    public final ConstraintLayout contentTips;

    @NonNull
    public final ConstraintLayout contentTitle;

    @NonNull
    public final Button debug;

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
    public final ConstraintLayout deviceActionExtra;

    @NonNull
    public final ConstraintLayout deviceActionExtra2;

    @NonNull
    public final ConstraintLayout deviceActionZenya;

    @NonNull
    public final ImageView deviceActionZenyaIcon;

    @NonNull
    public final TextView deviceActionZenyaName;

    /**
     * The project's own ArcProgressBar widget type; bind's generic lookup returns it as that type,
     * so the layout element with this id must be an ArcProgressBar or a subclass.
     */
    @NonNull
    public final ArcProgressBar deviceArc;

    @NonNull
    public final TextView deviceBottomTitle;

    /**
     * Typed as the project's LongTouchImageView rather than a plain ImageView, so callers can use
     * that widget's own API without casting; devicePlus below has the same type.
     */
    @NonNull
    public final LongTouchImageView deviceMinus;

    @NonNull
    public final ImageView deviceModeAppointment;

    @NonNull
    public final ImageView deviceModeChildHeat;

    @NonNull
    public final ImageView deviceModeChildLock;

    @NonNull
    public final ImageView deviceOnOffIcon;

    @NonNull
    public final TextView deviceOnOffName;

    @NonNull
    public final LongTouchImageView devicePlus;

    @NonNull
    public final TextView deviceQuantity;

    @NonNull
    public final ConstraintLayout deviceShutOff;

    @NonNull
    public final ConstraintLayout deviceShutOffBack;

    @NonNull
    public final TextView deviceTemp;

    @NonNull
    public final TextView deviceTempMax;

    @NonNull
    public final TextView deviceTempMin;

    @NonNull
    public final TextView deviceTempUnit;

    @NonNull
    public final TextView deviceTips;

    @NonNull
    public final ConstraintLayout deviceTop;

    @NonNull
    public final ImageView deviceWifi;

    @NonNull
    public final TextView mqttStatus;

    /**
     * right and space are TextViews like the others and are just as mandatory; bind fails if
     * either id is absent.
     */
    @NonNull
    public final TextView right;

    @NonNull
    public final TextView space;

    private ActivityDevicePanelBinding(@NonNull ConstraintLayout rootView,
            @NonNull NestedScrollView content, @NonNull ConstraintLayout contentTips,
            @NonNull ConstraintLayout contentTitle, @NonNull Button debug,
            @NonNull ConstraintLayout deviceActionAppointment,
            @NonNull ImageView deviceActionAppointmentIcon,
            @NonNull TextView deviceActionAppointmentName,
            @NonNull ImageView deviceActionCirculationIcon,
            @NonNull TextView deviceActionCirculationName,
            @NonNull ConstraintLayout deviceActionClock,
            @NonNull ConstraintLayout deviceActionEnergy,
            @NonNull ImageView deviceActionEnergyIcon, @NonNull TextView deviceActionEnergyName,
            @NonNull ConstraintLayout deviceActionExtra,
            @NonNull ConstraintLayout deviceActionExtra2,
            @NonNull ConstraintLayout deviceActionZenya, @NonNull ImageView deviceActionZenyaIcon,
            @NonNull TextView deviceActionZenyaName, @NonNull ArcProgressBar deviceArc,
            @NonNull TextView deviceBottomTitle, @NonNull LongTouchImageView deviceMinus,
            @NonNull ImageView deviceModeAppointment, @NonNull ImageView deviceModeChildHeat,
            @NonNull ImageView deviceModeChildLock, @NonNull ImageView deviceOnOffIcon,
            @NonNull TextView deviceOnOffName, @NonNull LongTouchImageView devicePlus,
            @NonNull TextView deviceQuantity, @NonNull ConstraintLayout deviceShutOff,
            @NonNull ConstraintLayout deviceShutOffBack, @NonNull TextView deviceTemp,
            @NonNull TextView deviceTempMax, @NonNull TextView deviceTempMin,
            @NonNull TextView deviceTempUnit, @NonNull TextView deviceTips,
            @NonNull ConstraintLayout deviceTop, @NonNull ImageView deviceWifi,
            @NonNull TextView mqttStatus, @NonNull TextView right, @NonNull TextView space) {
        this.rootView = rootView;
        this.content = content;
        this.contentTips = contentTips;
        this.contentTitle = contentTitle;
        this.debug = debug;
        this.deviceActionAppointment = deviceActionAppointment;
        this.deviceActionAppointmentIcon = deviceActionAppointmentIcon;
        this.deviceActionAppointmentName = deviceActionAppointmentName;
        this.deviceActionCirculationIcon = deviceActionCirculationIcon;
        this.deviceActionCirculationName = deviceActionCirculationName;
        this.deviceActionClock = deviceActionClock;
        this.deviceActionEnergy = deviceActionEnergy;
        this.deviceActionEnergyIcon = deviceActionEnergyIcon;
        this.deviceActionEnergyName = deviceActionEnergyName;
        this.deviceActionExtra = deviceActionExtra;
        this.deviceActionExtra2 = deviceActionExtra2;
        this.deviceActionZenya = deviceActionZenya;
        this.deviceActionZenyaIcon = deviceActionZenyaIcon;
        this.deviceActionZenyaName = deviceActionZenyaName;
        this.deviceArc = deviceArc;
        this.deviceBottomTitle = deviceBottomTitle;
        this.deviceMinus = deviceMinus;
        this.deviceModeAppointment = deviceModeAppointment;
        this.deviceModeChildHeat = deviceModeChildHeat;
        this.deviceModeChildLock = deviceModeChildLock;
        this.deviceOnOffIcon = deviceOnOffIcon;
        this.deviceOnOffName = deviceOnOffName;
        this.devicePlus = devicePlus;
        this.deviceQuantity = deviceQuantity;
        this.deviceShutOff = deviceShutOff;
        this.deviceShutOffBack = deviceShutOffBack;
        this.deviceTemp = deviceTemp;
        this.deviceTempMax = deviceTempMax;
        this.deviceTempMin = deviceTempMin;
        this.deviceTempUnit = deviceTempUnit;
        this.deviceTips = deviceTips;
        this.deviceTop = deviceTop;
        this.deviceWifi = deviceWifi;
        this.mqttStatus = mqttStatus;
        this.right = right;
        this.space = space;
    }

    /**
     * Always the same instance that was passed to bind and cast to ConstraintLayout there, so no
     * further check is needed here.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the root gets no layout params from a
     * container; the caller must add getRoot to a view hierarchy, for example through
     * setContentView in an activity.
     */
    @NonNull
    public static ActivityDevicePanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because the root is added to it by
     * hand after inflation.
     */
    @NonNull
    public static ActivityDevicePanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root rather than the parent,
        // which is what bind expects. A non-null parent is still used to build suitable layout
        // params for that root.
        View root = inflater.inflate(R.layout.activity_device_panel, parent, false);
        // Adding the view manually keeps the returned root the inflated layout itself rather than
        // the parent container.
        if (attachToParent) {
            parent.addView(root);
        }
        // Any view missing from the inflated layout surfaces here as the NullPointerException
        // thrown by bind.
        return bind(root);
    }

    /**
     * Works on any already-inflated view, for example one produced by an activity or by a
     * fragment's own inflation, as long as it is a ConstraintLayout containing every required id.
     * The checks run top to bottom, and the first null result ends the search.
     */
    @NonNull
    public static ActivityDevicePanelBinding bind(@NonNull View rootView) {
        // Before each lookup the id being searched for is written here, so after a break it still
        // holds the id that failed. The error message after the block is built from it.
        int id;
        // The labeled block stands in for one error branch per view: each null check breaks out of
        // the block to the shared throw below, and falling off the end of the block is impossible
        // because it ends with a return.
        missingId: {
            // ViewBindings.findChildViewById searches the children under rootView for the id and
            // returns null when it is not found. The generic result is assigned straight to the
            // declared type, so a view of the wrong class fails with a ClassCastException rather
            // than a null.
            id = R.id.content;
            NestedScrollView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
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

            id = R.id.debug;
            Button debug = ViewBindings.findChildViewById(rootView, id);
            if (debug == null) {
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

            id = R.id.device_action_extra;
            ConstraintLayout deviceActionExtra = ViewBindings.findChildViewById(rootView, id);
            if (deviceActionExtra == null) {
                break missingId;
            }

            id = R.id.device_action_extra_2;
            ConstraintLayout deviceActionExtra2 = ViewBindings.findChildViewById(rootView, id);
            if (deviceActionExtra2 == null) {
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

            // Custom widget lookup: the same generic search, with the declared variable type
            // setting the expected class.
            id = R.id.device_arc;
            ArcProgressBar deviceArc = ViewBindings.findChildViewById(rootView, id);
            if (deviceArc == null) {
                break missingId;
            }

            id = R.id.device_bottom_title;
            TextView deviceBottomTitle = ViewBindings.findChildViewById(rootView, id);
            if (deviceBottomTitle == null) {
                break missingId;
            }

            // devicePlus, further down, uses the same LongTouchImageView type. Each of the two
            // must be present independently.
            id = R.id.device_minus;
            LongTouchImageView deviceMinus = ViewBindings.findChildViewById(rootView, id);
            if (deviceMinus == null) {
                break missingId;
            }

            id = R.id.device_mode_appointment;
            ImageView deviceModeAppointment = ViewBindings.findChildViewById(rootView, id);
            if (deviceModeAppointment == null) {
                break missingId;
            }

            id = R.id.device_mode_child_heat;
            ImageView deviceModeChildHeat = ViewBindings.findChildViewById(rootView, id);
            if (deviceModeChildHeat == null) {
                break missingId;
            }

            id = R.id.device_mode_child_lock;
            ImageView deviceModeChildLock = ViewBindings.findChildViewById(rootView, id);
            if (deviceModeChildLock == null) {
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

            // Order matters for the message. If device_temp and device_temp_max were both missing,
            // this check fails first, so the exception names device_temp.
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

            id = R.id.device_tips;
            TextView deviceTips = ViewBindings.findChildViewById(rootView, id);
            if (deviceTips == null) {
                break missingId;
            }

            id = R.id.device_top;
            ConstraintLayout deviceTop = ViewBindings.findChildViewById(rootView, id);
            if (deviceTop == null) {
                break missingId;
            }

            id = R.id.device_wifi;
            ImageView deviceWifi = ViewBindings.findChildViewById(rootView, id);
            if (deviceWifi == null) {
                break missingId;
            }

            id = R.id.mqtt_status;
            TextView mqttStatus = ViewBindings.findChildViewById(rootView, id);
            if (mqttStatus == null) {
                break missingId;
            }

            // Generic ids such as right and space are looked up like the others. The search only
            // sees views under rootView, so a matching id elsewhere in the window does not satisfy
            // it.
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

            // Reached only when all forty lookups succeeded. The cast requires the layout's top
            // element to be a ConstraintLayout, otherwise it throws ClassCastException even though
            // every child was found.
            return new ActivityDevicePanelBinding((ConstraintLayout) rootView, content, contentTips,
                    contentTitle, debug, deviceActionAppointment, deviceActionAppointmentIcon,
                    deviceActionAppointmentName, deviceActionCirculationIcon,
                    deviceActionCirculationName, deviceActionClock, deviceActionEnergy,
                    deviceActionEnergyIcon, deviceActionEnergyName, deviceActionExtra,
                    deviceActionExtra2, deviceActionZenya, deviceActionZenyaIcon,
                    deviceActionZenyaName, deviceArc, deviceBottomTitle, deviceMinus,
                    deviceModeAppointment, deviceModeChildHeat, deviceModeChildLock, deviceOnOffIcon,
                    deviceOnOffName, devicePlus, deviceQuantity, deviceShutOff, deviceShutOffBack,
                    deviceTemp, deviceTempMax, deviceTempMin, deviceTempUnit, deviceTips, deviceTop,
                    deviceWifi, mqttStatus, right, space);
        }
        // Converts the failing integer id into its full resource name in package:type/entry form,
        // for example ending in id/device_temp, so the message points at the layout element rather
        // than a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as a NullPointerException, so code that catches only other exception types will
        // not intercept a layout whose ids do not match these fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
