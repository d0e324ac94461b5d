/*
 * Binds the activity_device_splus_heating layout to typed fields. It follows the same flow as the
 * other binding: inflate, then bind, then the private constructor. Unlike the panel binding, its
 * root is a LinearLayoutCompat, and the top and bottom areas are FragmentContainerView slots
 * rather than inline views. bind checks each of the thirteen child ids in order, and the first one
 * missing aborts with a NullPointerException naming it.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;

/**
 * Every field is final and non-null once bind returns. getRoot hands out the LinearLayoutCompat
 * that callers add to a window or parent.
 */
public final class ActivityDeviceSplusHeatingBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final NestedScrollView content;

    @NonNull
    public final ConstraintLayout contentTips;

    @NonNull
    public final ConstraintLayout contentTitle;

    @NonNull
    public final Button debug;

    /**
     * deviceBottom and deviceTop are FragmentContainerView slots. The binding only holds the
     * containers; whatever fragments appear in them come from elsewhere.
     */
    @NonNull
    public final FragmentContainerView deviceBottom;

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
    public final FragmentContainerView deviceTop;

    @NonNull
    public final TextView mqttStatus;

    @NonNull
    public final TextView right;

    private ActivityDeviceSplusHeatingBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull NestedScrollView content, @NonNull ConstraintLayout contentTips,
            @NonNull ConstraintLayout contentTitle, @NonNull Button debug,
            @NonNull FragmentContainerView deviceBottom, @NonNull ImageView deviceOnOffIcon,
            @NonNull TextView deviceOnOffName, @NonNull ConstraintLayout deviceShutOff,
            @NonNull ConstraintLayout deviceShutOffBack, @NonNull TextView deviceTips,
            @NonNull FragmentContainerView deviceTop, @NonNull TextView mqttStatus,
            @NonNull TextView right) {
        this.rootView = rootView;
        this.content = content;
        this.contentTips = contentTips;
        this.contentTitle = contentTitle;
        this.debug = debug;
        this.deviceBottom = deviceBottom;
        this.deviceOnOffIcon = deviceOnOffIcon;
        this.deviceOnOffName = deviceOnOffName;
        this.deviceShutOff = deviceShutOff;
        this.deviceShutOffBack = deviceShutOffBack;
        this.deviceTips = deviceTips;
        this.deviceTop = deviceTop;
        this.mqttStatus = mqttStatus;
        this.right = right;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDeviceSplusHeatingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDeviceSplusHeatingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here returns the layout root itself; the parent, if given, only supplies
        // layout params.
        View root = inflater.inflate(R.layout.activity_device_splus_heating, parent, false);
        // Requires a non-null parent when true, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDeviceSplusHeatingBinding bind(@NonNull View rootView) {
        // Holds the id under test, so a break leaves the failing id for the message below.
        int id;
        missingId: {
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

            id = R.id.device_bottom;
            FragmentContainerView deviceBottom = ViewBindings.findChildViewById(rootView, id);
            if (deviceBottom == null) {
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

            // device_top must be a FragmentContainerView; a different class under this id makes
            // the typed assignment throw ClassCastException.
            id = R.id.device_top;
            FragmentContainerView deviceTop = ViewBindings.findChildViewById(rootView, id);
            if (deviceTop == null) {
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

            // The cast requires the layout's outermost element to be a LinearLayoutCompat; a
            // ConstraintLayout root like the panel layout's would fail here after all the child
            // checks passed.
            return new ActivityDeviceSplusHeatingBinding((LinearLayoutCompat) rootView, content,
                    contentTips, contentTitle, debug, deviceBottom, deviceOnOffIcon,
                    deviceOnOffName, deviceShutOff, deviceShutOffBack, deviceTips, deviceTop,
                    mqttStatus, right);
        }
        // Resolves the last attempted id to its resource name. The message therefore names the
        // first id, in lookup order, that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
