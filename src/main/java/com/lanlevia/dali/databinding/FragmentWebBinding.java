/*
 * Holds direct references to the views of the fragment_web layout, so callers reach them without
 * repeated lookups. Both inflate overloads build the layout and pass its root to bind. bind finds
 * each required child by id and builds the binding only when all of them are present. The root
 * must be a ConstraintLayout because bind casts it, and the same object also serves as
 * constraintLayout2.
 */
package com.lanlevia.dali.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.lanlevia.dali.R;

public final class FragmentWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView avi;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView changeScreen;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final ImageView fallsreen;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView tvlap;

  @NonNull
  public final WebView webView;

  private FragmentWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView avi, @NonNull ImageView back, @NonNull ImageView changeScreen,
      @NonNull ConstraintLayout constraintLayout2, @NonNull ImageView fallsreen,
      @NonNull ProgressBar progressBar, @NonNull ImageView tvlap, @NonNull WebView webView) {
    this.rootView = rootView;
    this.avi = avi;
    this.back = back;
    this.changeScreen = changeScreen;
    this.constraintLayout2 = constraintLayout2;
    this.fallsreen = fallsreen;
    this.progressBar = progressBar;
    this.tvlap = tvlap;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching and then adds the root itself, so bind
    // always receives the layout's own root and not the parent; attachToParent true with a null
    // parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebBinding bind(@NonNull View rootView) {
    // id keeps the id of the lookup last tried, so after a failed lookup it names the missing view
    // for the message below.
    int id;
    // Each failed lookup breaks out of this labelled block, and a full pass returns from inside
    // it, so the code after the block runs only on failure; only the first missing view is
    // reported.
    missingId: {
      id = R.id.avi;
      LottieAnimationView avi = ViewBindings.findChildViewById(rootView, id);
      if (avi == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.change_screen;
      ImageView changeScreen = ViewBindings.findChildViewById(rootView, id);
      if (changeScreen == null) {
        break missingId;
      }

      // No lookup here: constraintLayout2 is the root itself, so it needs no null check and the
      // binding holds the same object twice.
      ConstraintLayout constraintLayout2 = (ConstraintLayout) rootView;

      id = R.id.fallsreen;
      ImageView fallsreen = ViewBindings.findChildViewById(rootView, id);
      if (fallsreen == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvlap;
      ImageView tvlap = ViewBindings.findChildViewById(rootView, id);
      if (tvlap == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new FragmentWebBinding((ConstraintLayout) rootView, avi, back, changeScreen,
          constraintLayout2, fallsreen, progressBar, tvlap, webView);
    }
    // getResourceName gives the full package:type/entry name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
