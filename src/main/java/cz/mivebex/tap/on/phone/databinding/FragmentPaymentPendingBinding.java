/*
 * Binds the payment-pending layout to typed fields. inflate builds the view tree from
 * R.layout.fragment_payment_pending and passes its root to bind, which looks up eight child views
 * by ID and hands them to the private constructor. Since only bind reaches that constructor, and
 * only after every lookup succeeded, no field of a finished instance is null. A missing child ends
 * in a NullPointerException naming the resource, never in a partly filled binding.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import cz.mivebex.tap.on.phone.R;

public final class FragmentPaymentPendingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionIgnore;

  @NonNull
  public final MaterialButton actionStop;

  @NonNull
  public final MaterialButton actionSupport;

  @NonNull
  public final MaterialButton actionSynchronize;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView howToResolveText;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  /**
   * Reached only from bind after all eight lookups returned views, so the values are stored
   * without further checks.
   */
  private FragmentPaymentPendingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionIgnore, @NonNull MaterialButton actionStop,
      @NonNull MaterialButton actionSupport, @NonNull MaterialButton actionSynchronize,
      @NonNull Guideline guideline, @NonNull TextView howToResolveText,
      @NonNull TextView textView1, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.actionIgnore = actionIgnore;
    this.actionStop = actionStop;
    this.actionSupport = actionSupport;
    this.actionSynchronize = actionSynchronize;
    this.guideline = guideline;
    this.howToResolveText = howToResolveText;
    this.textView1 = textView1;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentPendingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no source for LayoutParams and nothing is attached, so
    // the returned root stands alone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentPendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the call returns the layout's own root rather than
    // parent; a given parent still supplies LayoutParams. Attaching happens by hand below.
    View root = inflater.inflate(R.layout.fragment_payment_pending, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentPendingBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its ID is reported.
    int id;
    // id is set before each lookup, so on break it still holds the failing ID: if action_ignore
    // and action_stop resolve but action_support does not, the block exits with id equal to
    // R.id.action_support.
    missingId: {
      id = R.id.action_ignore;
      MaterialButton actionIgnore = ViewBindings.findChildViewById(rootView, id);
      if (actionIgnore == null) {
        break missingId;
      }

      id = R.id.action_stop;
      MaterialButton actionStop = ViewBindings.findChildViewById(rootView, id);
      if (actionStop == null) {
        break missingId;
      }

      id = R.id.action_support;
      MaterialButton actionSupport = ViewBindings.findChildViewById(rootView, id);
      if (actionSupport == null) {
        break missingId;
      }

      id = R.id.action_synchronize;
      MaterialButton actionSynchronize = ViewBindings.findChildViewById(rootView, id);
      if (actionSynchronize == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.howToResolveText;
      TextView howToResolveText = ViewBindings.findChildViewById(rootView, id);
      if (howToResolveText == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // rootView must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentPaymentPendingBinding((ConstraintLayout) rootView, actionIgnore,
          actionStop, actionSupport, actionSynchronize, guideline, howToResolveText, textView1,
          textView2);
    }
    // getResourceName turns the numeric ID into its resource name, so the message shows a readable
    // ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
