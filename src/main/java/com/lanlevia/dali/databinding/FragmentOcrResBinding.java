package com.lanlevia.dali.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanlevia.dali.R;

/**
 * Binds R.layout.fragment_ocr_res, the VIN result screen.
 */
public final class FragmentOcrResBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cameraCaptureButton;

  @NonNull
  public final EditText editTextText;

  @NonNull
  public final ImageView imageViewTmp;

  @NonNull
  public final TextView textViewCopy;

  @NonNull
  public final TextView textViewRel;

  private FragmentOcrResBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cameraCaptureButton, @NonNull EditText editTextText,
      @NonNull ImageView imageViewTmp, @NonNull TextView textViewCopy,
      @NonNull TextView textViewRel) {
    this.rootView = rootView;
    this.cameraCaptureButton = cameraCaptureButton;
    this.editTextText = editTextText;
    this.imageViewTmp = imageViewTmp;
    this.textViewCopy = textViewCopy;
    this.textViewRel = textViewRel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOcrResBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOcrResBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_ocr_res, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOcrResBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.camera_capture_button;
      Button cameraCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraCaptureButton == null) {
        break missingId;
      }

      id = R.id.editTextText;
      EditText editTextText = ViewBindings.findChildViewById(rootView, id);
      if (editTextText == null) {
        break missingId;
      }

      id = R.id.imageViewTmp;
      ImageView imageViewTmp = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTmp == null) {
        break missingId;
      }

      id = R.id.textView_copy;
      TextView textViewCopy = ViewBindings.findChildViewById(rootView, id);
      if (textViewCopy == null) {
        break missingId;
      }

      id = R.id.textView_rel;
      TextView textViewRel = ViewBindings.findChildViewById(rootView, id);
      if (textViewRel == null) {
        break missingId;
      }

      return new FragmentOcrResBinding((ConstraintLayout) rootView, cameraCaptureButton,
          editTextText, imageViewTmp, textViewCopy, textViewRel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
