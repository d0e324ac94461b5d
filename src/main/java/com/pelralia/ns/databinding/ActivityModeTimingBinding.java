/*
 * Binds the timing-mode screen layout, exposing two mode TextViews, two time-block RecyclerViews,
 * the title ConstraintLayout and three LinearLayoutCompat containers as final fields. A binding
 * comes from inflate, which inflates activity_mode_timing and hands the root to bind, or from bind
 * directly for an already inflated view. bind checks all eight children in a fixed order and only
 * then calls the private constructor, so every public field is non-null on any returned instance.
 */
package com.pelralia.ns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;

public final class ActivityModeTimingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionMode01;

  @NonNull
  public final TextView actionMode02;

  @NonNull
  public final LinearLayoutCompat contentTiming;

  @NonNull
  public final LinearLayoutCompat contentTimingTitle;

  @NonNull
  public final ConstraintLayout contentTitle;

  @NonNull
  public final RecyclerView recyclerTimeBlock01;

  @NonNull
  public final RecyclerView recyclerTimeBlock02;

  @NonNull
  public final LinearLayoutCompat top;

  /**
   * Does no checks of its own; bind, its only caller here, passes it only views already checked
   * for null.
   */
  private ActivityModeTimingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionMode01, @NonNull TextView actionMode02,
      @NonNull LinearLayoutCompat contentTiming, @NonNull LinearLayoutCompat contentTimingTitle,
      @NonNull ConstraintLayout contentTitle, @NonNull RecyclerView recyclerTimeBlock01,
      @NonNull RecyclerView recyclerTimeBlock02, @NonNull LinearLayoutCompat top) {
    this.rootView = rootView;
    this.actionMode01 = actionMode01;
    this.actionMode02 = actionMode02;
    this.contentTiming = contentTiming;
    this.contentTimingTitle = contentTimingTitle;
    this.contentTitle = contentTitle;
    this.recyclerTimeBlock01 = recyclerTimeBlock01;
    this.recyclerTimeBlock02 = recyclerTimeBlock02;
    this.top = top;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModeTimingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params, and the
    // view stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModeTimingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the returned view is the layout's own root, which bind needs;
    // with true the inflater would return the parent instead, so attaching is done by the explicit
    // addView after.
    View root = inflater.inflate(R.layout.activity_mode_timing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModeTimingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in the same order as the constructor's parameters; the first null breaks out of
    // this block with id still set to that view's id, and later views are not searched.
    missingId: {
      id = R.id.action_mode_01;
      TextView actionMode01 = ViewBindings.findChildViewById(rootView, id);
      if (actionMode01 == null) {
        break missingId;
      }

      id = R.id.action_mode_02;
      TextView actionMode02 = ViewBindings.findChildViewById(rootView, id);
      if (actionMode02 == null) {
        break missingId;
      }

      id = R.id.content_timing;
      LinearLayoutCompat contentTiming = ViewBindings.findChildViewById(rootView, id);
      if (contentTiming == null) {
        break missingId;
      }

      id = R.id.content_timing_title;
      LinearLayoutCompat contentTimingTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTimingTitle == null) {
        break missingId;
      }

      id = R.id.content_title;
      ConstraintLayout contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.recycler_time_block_01;
      RecyclerView recyclerTimeBlock01 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTimeBlock01 == null) {
        break missingId;
      }

      id = R.id.recycler_time_block_02;
      RecyclerView recyclerTimeBlock02 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTimeBlock02 == null) {
        break missingId;
      }

      id = R.id.top;
      LinearLayoutCompat top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast requires the layout root to be a
      // ConstraintLayout.
      return new ActivityModeTimingBinding((ConstraintLayout) rootView, actionMode01,
          actionMode02, contentTiming, contentTimingTitle, contentTitle, recyclerTimeBlock01,
          recyclerTimeBlock02, top);
    }
    // getResourceName turns the numeric id into its full name; for example, if the first six
    // lookups succeed and recycler_time_block_02 is absent, the message ends with
    // package:id/recycler_time_block_02.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
