/*
 * Binds the full pinpad screen: a ConstraintLayout root holding a title, a spacer, a FrameLayout
 * and three included layouts, each of which gets its own nested binding. bind finds each included
 * layout's root view by id and immediately passes it to that layout's own bind, so the nested
 * lookups run in between this class's own ones. The resulting tree lets callers reach, for
 * example, the amount input through pinpadAmount.pinpadInput, while getRoot returns only this
 * layout's root.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
public final class SnippetPaymentPinpadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding over the included amount card; its root is the child view found under
   * pinpad_amount.
   */
  @NonNull
  public final SnippetPaymentPinpadAmountBinding pinpadAmount;

  @NonNull
  public final SnippetPaymentPinpadKeyboardBinding pinpadKeyboard;

  @NonNull
  public final SnippetPaymentPinpadReferenceNumberBinding pinpadReferenceNumber;

  @NonNull
  public final FrameLayout pinpadSnippetsPager;

  @NonNull
  public final View pinpadSpacer;

  @NonNull
  public final TextView pinpadTitle;

  private SnippetPaymentPinpadBinding(@NonNull ConstraintLayout rootView,
      @NonNull SnippetPaymentPinpadAmountBinding pinpadAmount,
      @NonNull SnippetPaymentPinpadKeyboardBinding pinpadKeyboard,
      @NonNull SnippetPaymentPinpadReferenceNumberBinding pinpadReferenceNumber,
      @NonNull FrameLayout pinpadSnippetsPager, @NonNull View pinpadSpacer,
      @NonNull TextView pinpadTitle) {
    this.rootView = rootView;
    this.pinpadAmount = pinpadAmount;
    this.pinpadKeyboard = pinpadKeyboard;
    this.pinpadReferenceNumber = pinpadReferenceNumber;
    this.pinpadSnippetsPager = pinpadSnippetsPager;
    this.pinpadSpacer = pinpadSpacer;
    this.pinpadTitle = pinpadTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnippetPaymentPinpadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnippetPaymentPinpadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflation, so the view handed to bind is the layout root;
    // this matters because bind casts it to ConstraintLayout. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.snippet_payment_pinpad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnippetPaymentPinpadBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pinpad_amount;
      View pinpadAmount = ViewBindings.findChildViewById(rootView, id);
      if (pinpadAmount == null) {
        break missingId;
      }
      // A failure inside the nested bind throws from there with the nested layout's missing id,
      // for example refund_currency rather than pinpad_amount, and the remaining lookups in this
      // method never run.
      SnippetPaymentPinpadAmountBinding binding_pinpadAmount = SnippetPaymentPinpadAmountBinding.bind(pinpadAmount);

      id = R.id.pinpad_keyboard;
      View pinpadKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (pinpadKeyboard == null) {
        break missingId;
      }
      SnippetPaymentPinpadKeyboardBinding binding_pinpadKeyboard = SnippetPaymentPinpadKeyboardBinding.bind(pinpadKeyboard);

      id = R.id.pinpad_reference_number;
      View pinpadReferenceNumber = ViewBindings.findChildViewById(rootView, id);
      if (pinpadReferenceNumber == null) {
        break missingId;
      }
      // Nested bindings already built for the amount and keyboard are dropped if a later lookup
      // breaks out, since nothing is kept until the constructor runs.
      SnippetPaymentPinpadReferenceNumberBinding binding_pinpadReferenceNumber = SnippetPaymentPinpadReferenceNumberBinding.bind(pinpadReferenceNumber);

      id = R.id.pinpad_snippets_pager;
      FrameLayout pinpadSnippetsPager = ViewBindings.findChildViewById(rootView, id);
      if (pinpadSnippetsPager == null) {
        break missingId;
      }

      id = R.id.pinpad_spacer;
      // Typed as plain View, so a view of any class with this id satisfies the lookup; only its
      // presence is checked.
      View pinpadSpacer = ViewBindings.findChildViewById(rootView, id);
      if (pinpadSpacer == null) {
        break missingId;
      }

      id = R.id.pinpad_title;
      TextView pinpadTitle = ViewBindings.findChildViewById(rootView, id);
      if (pinpadTitle == null) {
        break missingId;
      }

      return new SnippetPaymentPinpadBinding((ConstraintLayout) rootView, binding_pinpadAmount,
          binding_pinpadKeyboard, binding_pinpadReferenceNumber, pinpadSnippetsPager, pinpadSpacer,
          pinpadTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
