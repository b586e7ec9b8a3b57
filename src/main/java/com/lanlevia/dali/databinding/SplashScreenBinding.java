/*
 * Holds the splash_screen layout's root FrameLayout and its one required child frame. Both inflate
 * overloads route to bind. bind requires the root to be a FrameLayout and throws a
 * NullPointerException naming splash_ad_frame when that child is absent.
 */
package com.lanlevia.dali.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanlevia.dali.R;

public final class SplashScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout splashAdFrame;

  private SplashScreenBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout splashAdFrame) {
    this.rootView = rootView;
    this.splashAdFrame = splashAdFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root; the parent is added to by hand and
    // must be non-null when attaching.
    View root = inflater.inflate(R.layout.splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashScreenBinding bind(@NonNull View rootView) {
    // The lookup happens before the root cast, so a missing child is reported even if the root
    // type is also wrong.
    FrameLayout splashAdFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.splash_ad_frame);
    if (splashAdFrame == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.splash_ad_frame)));
    }

    return new SplashScreenBinding((FrameLayout)rootView, splashAdFrame);
  }
}
