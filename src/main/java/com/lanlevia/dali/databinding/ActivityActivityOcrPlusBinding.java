/*
 * View binding for the activity_activity_ocr_plus layout, whose root is itself a FrameLayout
 * exposed as containerOcr. inflate builds the view tree and hands it to bind, which wraps the root
 * without any child lookups.
 */
package com.lanlevia.dali.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanlevia.dali.R;

public final class ActivityActivityOcrPlusBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerOcr;

  private ActivityActivityOcrPlusBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout containerOcr) {
    this.rootView = rootView;
    this.containerOcr = containerOcr;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActivityOcrPlusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivityOcrPlusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done separately below, and
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_activity_ocr_plus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivityOcrPlusBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup happens: the root is the container, so rootView and containerOcr are the same
    // view, and a root that is not a FrameLayout fails with ClassCastException.
    FrameLayout containerOcr = (FrameLayout) rootView;

    return new ActivityActivityOcrPlusBinding((FrameLayout) rootView, containerOcr);
  }
}
