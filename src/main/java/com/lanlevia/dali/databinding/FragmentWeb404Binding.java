package com.lanlevia.dali.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.lanlevia.dali.R;

/**
 * Binds R.layout.fragment_web404, the network-error page.
 */
public final class FragmentWeb404Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView avi2;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView tvErrorLab;

  @NonNull
  public final Button tvErrorLab2;

  private FragmentWeb404Binding(@NonNull LinearLayout rootView, @NonNull LottieAnimationView avi2,
      @NonNull ImageView imageView, @NonNull TextView tvErrorLab, @NonNull Button tvErrorLab2) {
    this.rootView = rootView;
    this.avi2 = avi2;
    this.imageView = imageView;
    this.tvErrorLab = tvErrorLab;
    this.tvErrorLab2 = tvErrorLab2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWeb404Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWeb404Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_web404, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWeb404Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avi2;
      LottieAnimationView avi2 = ViewBindings.findChildViewById(rootView, id);
      if (avi2 == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tv_error_lab;
      TextView tvErrorLab = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorLab == null) {
        break missingId;
      }

      id = R.id.tv_error_lab2;
      Button tvErrorLab2 = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorLab2 == null) {
        break missingId;
      }

      return new FragmentWeb404Binding((LinearLayout) rootView, avi2, imageView, tvErrorLab,
          tvErrorLab2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
