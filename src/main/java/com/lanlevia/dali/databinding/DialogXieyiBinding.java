/*
 * View binding for the dialog_xieyi layout: a LinearLayout root holding two buttons and two text
 * views. inflate creates the tree detached, attaches it if asked, then calls bind, which resolves
 * each child by id and either returns the binding or throws naming the first id it could not find.
 */
package com.lanlevia.dali.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanlevia.dali.R;

public final class DialogXieyiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button button2;

  @NonNull
  public final TextView xieyi1;

  @NonNull
  public final TextView xieyi2;

  private DialogXieyiBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Button button2, @NonNull TextView xieyi1, @NonNull TextView xieyi2) {
    this.rootView = rootView;
    this.button = button;
    this.button2 = button2;
    this.xieyi1 = xieyi1;
    this.xieyi2 = xieyi2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogXieyiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogXieyiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attachment happens separately, and attachToParent true
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_xieyi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogXieyiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is assigned before each lookup, so breaking out of this block leaves id pointing at the
    // view that was missing.
    missingId: {
      // Lookups run in field order and stop at the first failure, so when several views are absent
      // only the first one is reported.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.xieyi1;
      TextView xieyi1 = ViewBindings.findChildViewById(rootView, id);
      if (xieyi1 == null) {
        break missingId;
      }

      id = R.id.xieyi2;
      TextView xieyi2 = ViewBindings.findChildViewById(rootView, id);
      if (xieyi2 == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; a root that is not a LinearLayout makes this
      // cast throw.
      return new DialogXieyiBinding((LinearLayout) rootView, button, button2, xieyi1, xieyi2);
    }
    // getResourceName turns the numeric id into its package:id/name form so the exception message
    // says which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
