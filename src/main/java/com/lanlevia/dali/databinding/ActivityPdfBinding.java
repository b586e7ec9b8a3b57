package com.lanlevia.dali.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;
import com.lanlevia.dali.R;

/**
 * Binds R.layout.activity_pdf, the PDF viewer.
 */
public final class ActivityPdfBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView change;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final ProgressBar pdfViewBar;

  private ActivityPdfBinding(@NonNull FrameLayout rootView, @NonNull ImageView back,
      @NonNull ImageView change, @NonNull PDFView pdfView, @NonNull ProgressBar pdfViewBar) {
    this.rootView = rootView;
    this.back = back;
    this.change = change;
    this.pdfView = pdfView;
    this.pdfViewBar = pdfViewBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPdfBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.change;
      ImageView change = ViewBindings.findChildViewById(rootView, id);
      if (change == null) {
        break missingId;
      }

      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.pdfViewBar;
      ProgressBar pdfViewBar = ViewBindings.findChildViewById(rootView, id);
      if (pdfViewBar == null) {
        break missingId;
      }

      return new ActivityPdfBinding((FrameLayout) rootView, back, change, pdfView, pdfViewBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
