/*
 * Binds the reference-number input card, whose root is a MaterialCardView. inflate builds the
 * layout and hands it to bind, which finds the text field and its surrounding TextInputLayout by
 * ID and throws if either is missing. Callers read the typed value from pinpadInput and set hints
 * or error text on pinpadInputLayout.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.mivebex.tap.on.phone.R;

public final class SnippetPaymentPinpadReferenceNumberBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextInputEditText pinpadInput;

  @NonNull
  public final TextInputLayout pinpadInputLayout;

  private SnippetPaymentPinpadReferenceNumberBinding(@NonNull MaterialCardView rootView,
      @NonNull TextInputEditText pinpadInput, @NonNull TextInputLayout pinpadInputLayout) {
    this.rootView = rootView;
    this.pinpadInput = pinpadInput;
    this.pinpadInputLayout = pinpadInputLayout;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SnippetPaymentPinpadReferenceNumberBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnippetPaymentPinpadReferenceNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; with attachToParent true the root is added via addView
    // afterwards, so a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.snippet_payment_pinpad_reference_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnippetPaymentPinpadReferenceNumberBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The text field is looked up before its layout wrapper, so if both are absent the exception
    // names pinpad_input.
    missingId: {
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

      // bind needs the root to be a MaterialCardView; any other view reaching here throws
      // ClassCastException.
      return new SnippetPaymentPinpadReferenceNumberBinding((MaterialCardView) rootView, pinpadInput,
          pinpadInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
