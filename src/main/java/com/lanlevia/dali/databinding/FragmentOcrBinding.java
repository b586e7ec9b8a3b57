/*
 * View binding for the fragment_ocr layout, whose root is a ConstraintLayout. It exposes thirteen
 * child views as public final fields: a SurfaceView, a Button, five ImageViews, two TextViews, two
 * plain Views, a LinearLayout and an AVLoadingIndicatorView from the com.wang.avi library. inflate
 * creates the tree and passes it to bind, which looks up each child by id in a fixed order and
 * either builds the binding or throws naming the first id it could not find.
 */
package com.lanlevia.dali.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanlevia.dali.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class FragmentOcrBinding implements ViewBinding {
  /**
   * The root returned by getRoot, typed as ConstraintLayout so callers get it without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up first in bind, so a missing avi is reported before any other missing view.
   */
  @NonNull
  public final AVLoadingIndicatorView avi;

  /**
   * Typed as plain View, so bind accepts whatever widget class the layout declares for blurview
   * and blurview2.
   */
  @NonNull
  public final View blurview;

  @NonNull
  public final View blurview2;

  @NonNull
  public final Button cameraCaptureButton;

  @NonNull
  public final ImageView cameraCaptureLights;

  @NonNull
  public final ImageView cameraCaptureRest;

  @NonNull
  public final ImageView choosepic;

  @NonNull
  public final ImageView imgShow;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView textLab;

  @NonNull
  public final TextView textView;

  /**
   * Typed as ImageView, so the layout must declare an ImageView under this id or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final ImageView textViewBordTmp;

  /**
   * Looked up last; bind requires the viewFinder id to resolve to a SurfaceView.
   */
  @NonNull
  public final SurfaceView viewFinder;

  /**
   * Parameters follow the same order as the field declarations and the lookups in bind; none can
   * be null because bind throws before reaching this constructor if any lookup fails.
   */
  private FragmentOcrBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView avi, @NonNull View blurview, @NonNull View blurview2,
      @NonNull Button cameraCaptureButton, @NonNull ImageView cameraCaptureLights,
      @NonNull ImageView cameraCaptureRest, @NonNull ImageView choosepic,
      @NonNull ImageView imgShow, @NonNull LinearLayout linearLayout, @NonNull TextView textLab,
      @NonNull TextView textView, @NonNull ImageView textViewBordTmp,
      @NonNull SurfaceView viewFinder) {
    this.rootView = rootView;
    this.avi = avi;
    this.blurview = blurview;
    this.blurview2 = blurview2;
    this.cameraCaptureButton = cameraCaptureButton;
    this.cameraCaptureLights = cameraCaptureLights;
    this.cameraCaptureRest = cameraCaptureRest;
    this.choosepic = choosepic;
    this.imgShow = imgShow;
    this.linearLayout = linearLayout;
    this.textLab = textLab;
    this.textView = textView;
    this.textViewBordTmp = textViewBordTmp;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOcrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOcrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params here; attaching is explicit below, and attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_ocr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOcrBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before every lookup, so after a break it still holds the id of the view
    // that was not found.
    missingId: {
      // Lookups stop at the first failure, so if several ids are absent only the first in this
      // order is named in the exception.
      id = R.id.avi;
      AVLoadingIndicatorView avi = ViewBindings.findChildViewById(rootView, id);
      if (avi == null) {
        break missingId;
      }

      id = R.id.blurview;
      View blurview = ViewBindings.findChildViewById(rootView, id);
      if (blurview == null) {
        break missingId;
      }

      id = R.id.blurview2;
      View blurview2 = ViewBindings.findChildViewById(rootView, id);
      if (blurview2 == null) {
        break missingId;
      }

      id = R.id.camera_capture_button;
      Button cameraCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraCaptureButton == null) {
        break missingId;
      }

      id = R.id.camera_capture_lights;
      ImageView cameraCaptureLights = ViewBindings.findChildViewById(rootView, id);
      if (cameraCaptureLights == null) {
        break missingId;
      }

      id = R.id.camera_capture_rest;
      ImageView cameraCaptureRest = ViewBindings.findChildViewById(rootView, id);
      if (cameraCaptureRest == null) {
        break missingId;
      }

      id = R.id.choosepic;
      ImageView choosepic = ViewBindings.findChildViewById(rootView, id);
      if (choosepic == null) {
        break missingId;
      }

      id = R.id.img_show;
      ImageView imgShow = ViewBindings.findChildViewById(rootView, id);
      if (imgShow == null) {
        break missingId;
      }

      // This linearLayout is a child found by id, not the root, which is a ConstraintLayout.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.textLab;
      TextView textLab = ViewBindings.findChildViewById(rootView, id);
      if (textLab == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView_bord_tmp;
      ImageView textViewBordTmp = ViewBindings.findChildViewById(rootView, id);
      if (textViewBordTmp == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      SurfaceView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed; a root of any other type than
      // ConstraintLayout throws ClassCastException at this cast.
      return new FragmentOcrBinding((ConstraintLayout) rootView, avi, blurview, blurview2,
          cameraCaptureButton, cameraCaptureLights, cameraCaptureRest, choosepic, imgShow,
          linearLayout, textLab, textView, textViewBordTmp, viewFinder);
    }
    // getResourceName gives the package:id/name form of the id, which becomes the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
