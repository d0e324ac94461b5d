/*
 * Binds the fragment_statistical_top layout, whose single required child is the TextView with id
 * debug. inflate builds the view and passes it to bind. bind looks up that child, then casts the
 * root and constructs the binding, or throws a NullPointerException naming the id when the child
 * is absent.
 */
package com.pelralia.ns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelralia.ns.R;

/**
 * 统计数据顶部
 */
public final class FragmentStatisticalTopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView debug;

  private FragmentStatisticalTopBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView debug) {
    this.rootView = rootView;
    this.debug = debug;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatisticalTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticalTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; parent only shapes the root's LayoutParams, and attaching
    // happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_statistical_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticalTopBinding bind(@NonNull View rootView) {
    // Each lookup records its id and breaks out on a missing view so it can be reported below.
    int id;
    // With a single lookup, a failure can only report the debug id, but the labeled-block pattern
    // matches the other bindings.
    missingId: {
      id = R.id.debug;
      TextView debug = ViewBindings.findChildViewById(rootView, id);
      if (debug == null) {
        break missingId;
      }

      return new FragmentStatisticalTopBinding((ConstraintLayout) rootView, debug);
    }
    // id is still R.id.debug here, so the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
