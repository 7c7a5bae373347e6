/*
 * Binds the payment error title layout, a LinearLayout root holding two required TextViews, one
 * for the title and one for the error. Both inflate overloads end in bind, which looks up the
 * error view first and then the title, and throws naming the first one missing.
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
public final class SnippetPaymentErrorTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView title;

  private SnippetPaymentErrorTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView error, @NonNull TextView title) {
    this.rootView = rootView;
    this.error = error;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnippetPaymentErrorTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnippetPaymentErrorTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when present, only feeds layout params. Attaching happens separately, so bind
    // always gets the layout root. attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.snippet_payment_error_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnippetPaymentErrorTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups, so a root that is not a LinearLayout gives
      // ClassCastException, not the missing-view message.
      return new SnippetPaymentErrorTitleBinding((LinearLayout) rootView, error, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
