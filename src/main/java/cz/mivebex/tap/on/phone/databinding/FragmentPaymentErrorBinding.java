/*
 * Gives typed access to the two text views in the fragment_payment_error layout, error_detail and
 * error_message. Both inflate overloads inflate the layout and then call bind. bind finds each
 * child by ID, detail first, and creates the binding only when both are present. The root must be
 * a LinearLayout, because bind casts it.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.mivebex.tap.on.phone.R;

/**
 * A view binding type which allows easy access to the child views.
 */
public final class FragmentPaymentErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView errorDetail;

  @NonNull
  public final TextView errorMessage;

  private FragmentPaymentErrorBinding(@NonNull LinearLayout rootView, @NonNull TextView errorDetail,
      @NonNull TextView errorMessage) {
    this.rootView = rootView;
    this.errorDetail = errorDetail;
    this.errorMessage = errorMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller attaches the root and supplies its layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_payment_error, parent, false);
    if (attachToParent) {
      // Added after inflation so that bind still sees the root. A null parent with attachToParent
      // true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentErrorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // error_detail is checked before error_message, so if both are missing the exception names
      // error_detail.
      id = R.id.error_detail;
      TextView errorDetail = ViewBindings.findChildViewById(rootView, id);
      if (errorDetail == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      // The root cast throws a ClassCastException for any root type other than LinearLayout.
      return new FragmentPaymentErrorBinding((LinearLayout) rootView, errorDetail, errorMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
