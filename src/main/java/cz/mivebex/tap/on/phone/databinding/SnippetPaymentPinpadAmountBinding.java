/*
 * Binds the pinpad amount card, a MaterialCardView root holding the currency chip and its group,
 * the amount text field with its layout, and a refund area with its container and two texts. The
 * layout is either inflated by inflate or supplied from outside, as the pinpad binding does for
 * its included amount view. Either way, bind resolves all seven children in declaration order. The
 * constructor runs only when every one is found, so each public field is non-null for the life of
 * the binding, and getRoot returns the card itself.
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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.mivebex.tap.on.phone.R;

/**
 * A view binding type which allows easy access to the child views.
 */
public final class SnippetPaymentPinpadAmountBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Chip pinpadCurrency;

  @NonNull
  public final ChipGroup pinpadCurrencyContainer;

  @NonNull
  public final TextInputEditText pinpadInput;

  @NonNull
  public final TextInputLayout pinpadInputLayout;

  @NonNull
  public final TextView refundAvailableAmount;

  @NonNull
  public final LinearLayout refundContainer;

  @NonNull
  public final TextView refundCurrency;

  private SnippetPaymentPinpadAmountBinding(@NonNull MaterialCardView rootView,
      @NonNull Chip pinpadCurrency, @NonNull ChipGroup pinpadCurrencyContainer,
      @NonNull TextInputEditText pinpadInput, @NonNull TextInputLayout pinpadInputLayout,
      @NonNull TextView refundAvailableAmount, @NonNull LinearLayout refundContainer,
      @NonNull TextView refundCurrency) {
    this.rootView = rootView;
    this.pinpadCurrency = pinpadCurrency;
    this.pinpadCurrencyContainer = pinpadCurrencyContainer;
    this.pinpadInput = pinpadInput;
    this.pinpadInputLayout = pinpadInputLayout;
    this.refundAvailableAmount = refundAvailableAmount;
    this.refundContainer = refundContainer;
    this.refundCurrency = refundCurrency;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SnippetPaymentPinpadAmountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnippetPaymentPinpadAmountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent but is told not to attach, so it returns the card itself rather
    // than the parent; addView then attaches it when asked. attachToParent true with a null parent
    // throws from addView.
    View root = inflater.inflate(R.layout.snippet_payment_pinpad_amount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnippetPaymentPinpadAmountBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so the break leaves it on the first missing child. With
    // seven lookups in a fixed order, a layout lacking both pinpad_input and refund_currency
    // reports only pinpad_input.
    int id;
    missingId: {
      id = R.id.pinpad_currency;
      // The generic result is checked against the declared type at assignment, so a view with id
      // pinpad_currency that is not a Chip throws ClassCastException here instead of breaking out.
      Chip pinpadCurrency = ViewBindings.findChildViewById(rootView, id);
      if (pinpadCurrency == null) {
        break missingId;
      }

      id = R.id.pinpad_currency_container;
      ChipGroup pinpadCurrencyContainer = ViewBindings.findChildViewById(rootView, id);
      if (pinpadCurrencyContainer == null) {
        break missingId;
      }

      id = R.id.pinpad_input;
      TextInputEditText pinpadInput = ViewBindings.findChildViewById(rootView, id);
      if (pinpadInput == null) {
        break missingId;
      }

      id = R.id.pinpad_input_layout;
      TextInputLayout pinpadInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinpadInputLayout == null) {
        break missingId;
      }

      id = R.id.refund_available_amount;
      TextView refundAvailableAmount = ViewBindings.findChildViewById(rootView, id);
      if (refundAvailableAmount == null) {
        break missingId;
      }

      id = R.id.refund_container;
      LinearLayout refundContainer = ViewBindings.findChildViewById(rootView, id);
      if (refundContainer == null) {
        break missingId;
      }

      id = R.id.refund_currency;
      TextView refundCurrency = ViewBindings.findChildViewById(rootView, id);
      if (refundCurrency == null) {
        break missingId;
      }

      // The cast to MaterialCardView comes last, after all lookups, so a root of another type
      // fails with ClassCastException instead of the missing-view message.
      return new SnippetPaymentPinpadAmountBinding((MaterialCardView) rootView, pinpadCurrency,
          pinpadCurrencyContainer, pinpadInput, pinpadInputLayout, refundAvailableAmount,
          refundContainer, refundCurrency);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
