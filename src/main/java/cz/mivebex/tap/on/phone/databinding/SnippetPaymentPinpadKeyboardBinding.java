/*
 * Wraps the pinpad keyboard layout so code can reach its views without searching for them. The
 * static inflate methods build the view tree and pass it to bind, which finds each required child
 * by resource ID and builds an instance holding twelve MaterialButton keys and two Guideline
 * views. Callers place getRoot on screen and use the public fields to attach key listeners. Every
 * field is set once in the private constructor, so an instance either holds all fourteen views or
 * is never created, because bind throws rather than return a partial binding.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import cz.mivebex.tap.on.phone.R;

public final class SnippetPaymentPinpadKeyboardBinding implements ViewBinding {
  /**
   * The top ConstraintLayout itself is the view bind receives, not a child found by ID, and
   * getRoot returns it unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnKey0;

  @NonNull
  public final MaterialButton btnKey00;

  @NonNull
  public final MaterialButton btnKey1;

  @NonNull
  public final MaterialButton btnKey2;

  @NonNull
  public final MaterialButton btnKey3;

  @NonNull
  public final MaterialButton btnKey4;

  @NonNull
  public final MaterialButton btnKey5;

  @NonNull
  public final MaterialButton btnKey6;

  @NonNull
  public final MaterialButton btnKey7;

  @NonNull
  public final MaterialButton btnKey8;

  @NonNull
  public final MaterialButton btnKey9;

  @NonNull
  public final MaterialButton btnKeyBackspace;

  /**
   * Both guidelines are required by bind like the buttons, so removing either from the layout
   * makes bind throw even if no caller ever reads these fields.
   */
  @NonNull
  public final Guideline pinpadNumberGridGuideline33;

  @NonNull
  public final Guideline pinpadNumberGridGuideline66;

  private SnippetPaymentPinpadKeyboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnKey0, @NonNull MaterialButton btnKey00,
      @NonNull MaterialButton btnKey1, @NonNull MaterialButton btnKey2,
      @NonNull MaterialButton btnKey3, @NonNull MaterialButton btnKey4,
      @NonNull MaterialButton btnKey5, @NonNull MaterialButton btnKey6,
      @NonNull MaterialButton btnKey7, @NonNull MaterialButton btnKey8,
      @NonNull MaterialButton btnKey9, @NonNull MaterialButton btnKeyBackspace,
      @NonNull Guideline pinpadNumberGridGuideline33,
      @NonNull Guideline pinpadNumberGridGuideline66) {
    this.rootView = rootView;
    this.btnKey0 = btnKey0;
    this.btnKey00 = btnKey00;
    this.btnKey1 = btnKey1;
    this.btnKey2 = btnKey2;
    this.btnKey3 = btnKey3;
    this.btnKey4 = btnKey4;
    this.btnKey5 = btnKey5;
    this.btnKey6 = btnKey6;
    this.btnKey7 = btnKey7;
    this.btnKey8 = btnKey8;
    this.btnKey9 = btnKey9;
    this.btnKeyBackspace = btnKeyBackspace;
    this.pinpadNumberGridGuideline33 = pinpadNumberGridGuideline33;
    this.pinpadNumberGridGuideline66 = pinpadNumberGridGuideline66;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, nothing is attached, and the inflater has no container from which to build
   * layout params for the root.
   */
  @NonNull
  public static SnippetPaymentPinpadKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnippetPaymentPinpadKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. When attachToParent is true the root is added
    // afterwards with addView, so parent must then be non-null, or that call throws
    // NullPointerException. Passing parent still lets the inflater create matching layout params
    // for the root.
    View root = inflater.inflate(R.layout.snippet_payment_pinpad_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnippetPaymentPinpadKeyboardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id naming the view that
    // was not found. Lookups run in field order, so with both btn_key_0 and btn_key_5 absent, the
    // error reports btn_key_0.
    missingId: {
      id = R.id.btn_key_0;
      MaterialButton btnKey0 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey0 == null) {
        break missingId;
      }

      id = R.id.btn_key_00;
      MaterialButton btnKey00 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey00 == null) {
        break missingId;
      }

      id = R.id.btn_key_1;
      MaterialButton btnKey1 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey1 == null) {
        break missingId;
      }

      id = R.id.btn_key_2;
      MaterialButton btnKey2 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey2 == null) {
        break missingId;
      }

      id = R.id.btn_key_3;
      MaterialButton btnKey3 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey3 == null) {
        break missingId;
      }

      id = R.id.btn_key_4;
      MaterialButton btnKey4 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey4 == null) {
        break missingId;
      }

      id = R.id.btn_key_5;
      MaterialButton btnKey5 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey5 == null) {
        break missingId;
      }

      id = R.id.btn_key_6;
      MaterialButton btnKey6 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey6 == null) {
        break missingId;
      }

      id = R.id.btn_key_7;
      MaterialButton btnKey7 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey7 == null) {
        break missingId;
      }

      id = R.id.btn_key_8;
      MaterialButton btnKey8 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey8 == null) {
        break missingId;
      }

      id = R.id.btn_key_9;
      MaterialButton btnKey9 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey9 == null) {
        break missingId;
      }

      id = R.id.btn_key_backspace;
      MaterialButton btnKeyBackspace = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyBackspace == null) {
        break missingId;
      }

      id = R.id.pinpad_number_grid_guideline_33;
      Guideline pinpadNumberGridGuideline33 = ViewBindings.findChildViewById(rootView, id);
      if (pinpadNumberGridGuideline33 == null) {
        break missingId;
      }

      id = R.id.pinpad_number_grid_guideline_66;
      Guideline pinpadNumberGridGuideline66 = ViewBindings.findChildViewById(rootView, id);
      if (pinpadNumberGridGuideline66 == null) {
        break missingId;
      }

      // The cast assumes rootView is the layout's top ConstraintLayout; passing any other view
      // type throws ClassCastException here, after every lookup has succeeded.
      return new SnippetPaymentPinpadKeyboardBinding((ConstraintLayout) rootView, btnKey0, btnKey00,
          btnKey1, btnKey2, btnKey3, btnKey4, btnKey5, btnKey6, btnKey7, btnKey8, btnKey9,
          btnKeyBackspace, pinpadNumberGridGuideline33, pinpadNumberGridGuideline66);
    }
    // Reached only through a break. getResourceName turns the integer ID into its readable
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
