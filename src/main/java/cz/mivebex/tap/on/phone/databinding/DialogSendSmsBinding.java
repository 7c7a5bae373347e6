/*
 * Gives typed access to the dialog_send_sms layout's views: the CountryCodePicker, the arrow image
 * beside it, and the text input with its layout. Both inflate overloads inflate the layout and
 * then pass the root to bind. bind looks up all four children by ID in a fixed order and fails on
 * the first one that is absent. The root must be a LinearLayout, because bind casts it to that
 * type.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import cz.mivebex.tap.on.phone.R;

/**
 * A view binding type which allows easy access to the child views.
 */
public final class DialogSendSmsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CountryCodePicker country;

  @NonNull
  public final ImageView countryArrow;

  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final TextInputLayout inputLayout;

  private DialogSendSmsBinding(@NonNull LinearLayout rootView, @NonNull CountryCodePicker country,
      @NonNull ImageView countryArrow, @NonNull TextInputEditText input,
      @NonNull TextInputLayout inputLayout) {
    this.rootView = rootView;
    this.country = country;
    this.countryArrow = countryArrow;
    this.input = input;
    this.inputLayout = inputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSendSmsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller places the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSendSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_send_sms, parent, false);
    // The parent is used only for layout params during inflation. The root is added here so that
    // bind still receives the root and not the parent. A true flag with a null parent fails on
    // this line.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSendSmsBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order country, country_arrow, input, input_layout. If both input and
    // country_arrow were missing, the exception would name country_arrow, because it is checked
    // first.
    missingId: {
      id = R.id.country;
      CountryCodePicker country = ViewBindings.findChildViewById(rootView, id);
      if (country == null) {
        break missingId;
      }

      id = R.id.country_arrow;
      ImageView countryArrow = ViewBindings.findChildViewById(rootView, id);
      if (countryArrow == null) {
        break missingId;
      }

      id = R.id.input;
      TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout; any other root type fails here with a
      // ClassCastException.
      return new DialogSendSmsBinding((LinearLayout) rootView, country, countryArrow, input,
          inputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
