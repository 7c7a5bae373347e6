/*
 * Gives typed access to the fragment_payment_busy layout: a title text, a ProgressBar and a
 * timeout text. Both inflate overloads inflate the layout and then call bind. bind finds
 * busy_title, progress and timeout in that order and builds the binding only when all three exist.
 * The root must be a ConstraintLayout.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.mivebex.tap.on.phone.R;

/**
 * A view binding type which allows easy access to the child views.
 */
public final class FragmentPaymentBusyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView busyTitle;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView timeout;

  private FragmentPaymentBusyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView busyTitle, @NonNull ProgressBar progress, @NonNull TextView timeout) {
    this.rootView = rootView;
    this.busyTitle = busyTitle;
    this.progress = progress;
    this.timeout = timeout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentBusyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentBusyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_payment_busy, parent, false);
    // Adding the root after inflation keeps bind working on the root view. With attachToParent
    // true, a null parent fails on this line.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentBusyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup first stores its id. If, for example, progress is missing, the block breaks
      // with id equal to R.id.progress, and that name goes into the exception.
      id = R.id.busy_title;
      TextView busyTitle = ViewBindings.findChildViewById(rootView, id);
      if (busyTitle == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.timeout;
      TextView timeout = ViewBindings.findChildViewById(rootView, id);
      if (timeout == null) {
        break missingId;
      }

      // The cast to ConstraintLayout fails with a ClassCastException if the layout root has
      // another type.
      return new FragmentPaymentBusyBinding((ConstraintLayout) rootView, busyTitle, progress,
          timeout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
