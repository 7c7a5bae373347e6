/*
 * Gives typed access to the fragment_payment layout: a PaymentLoadingDialog view, the pinpad
 * section and the submit button. The inflate overloads inflate the layout and then call bind. bind
 * checks loading, pinpad and submit in that order, and it builds the pinpad's own binding from the
 * included view before it checks submit. The root is cast to CoordinatorLayout.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import cz.mivebex.tap.on.phone.R;
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentLoadingDialog;

/**
 * A view binding type which allows easy access to the child views.
 */
public final class FragmentPaymentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final PaymentLoadingDialog loading;

  /**
   * Not a view but a nested binding, built in bind from the view found under the pinpad ID.
   */
  @NonNull
  public final SnippetPaymentPinpadBinding pinpad;

  @NonNull
  public final MaterialButton submit;

  private FragmentPaymentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PaymentLoadingDialog loading, @NonNull SnippetPaymentPinpadBinding pinpad,
      @NonNull MaterialButton submit) {
    this.rootView = rootView;
    this.loading = loading;
    this.pinpad = pinpad;
    this.submit = submit;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_payment, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent. The root is added here so that bind gets
      // the inflated root itself.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loading;
      PaymentLoadingDialog loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.pinpad;
      // Typed as a plain View because its children are reached through the nested binding, not
      // through this class.
      View pinpad = ViewBindings.findChildViewById(rootView, id);
      if (pinpad == null) {
        break missingId;
      }
      // Runs before submit is looked up, so the pinpad's own child lookups take place even when
      // submit turns out to be missing.
      SnippetPaymentPinpadBinding binding_pinpad = SnippetPaymentPinpadBinding.bind(pinpad);

      id = R.id.submit;
      MaterialButton submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or the cast throws a ClassCastException.
      return new FragmentPaymentBinding((CoordinatorLayout) rootView, loading, binding_pinpad,
          submit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
