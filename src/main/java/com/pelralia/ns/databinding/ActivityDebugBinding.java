/*
 * Inflates or binds a layout whose root is a MotionLayout and holds one Button child found by id.
 * inflate loads the layout and hands the root to bind. bind looks up the button and either builds
 * the binding or throws an exception naming the missing id.
 */
package com.pelralia.ns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;

public final class ActivityDebugBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final Button debugBtnZouNi;

  /**
   * Refers to the same object as the root view, since bind assigns the cast root to it.
   */
  @NonNull
  public final MotionLayout hello;

  private ActivityDebugBinding(@NonNull MotionLayout rootView, @NonNull Button debugBtnZouNi,
      @NonNull MotionLayout hello) {
    this.rootView = rootView;
    this.debugBtnZouNi = debugBtnZouNi;
    this.hello = hello;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    // parent must be non-null here, because it is dereferenced when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below.
    int id;
    missingId: {
      // id is set before the lookup so that after a break it still holds the id that failed.
      // getResourceName then turns it into a readable package:type/entry name for the message.
      id = R.id.debug_btn_zou_ni;
      Button debugBtnZouNi = ViewBindings.findChildViewById(rootView, id);
      if (debugBtnZouNi == null) {
        break missingId;
      }

      MotionLayout hello = (MotionLayout) rootView;

      return new ActivityDebugBinding((MotionLayout) rootView, debugBtnZouNi, hello);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
