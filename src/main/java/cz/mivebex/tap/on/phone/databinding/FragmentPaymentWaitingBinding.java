/*
 * Binds the payment-waiting layout to typed fields. inflate builds
 * R.layout.fragment_payment_waiting and calls bind, which resolves an abort button, a ProgressBar
 * and four TextViews in a fixed order. The private constructor runs only after all six lookups
 * succeed, so a returned binding has no null field. The first unresolved ID stops bind with a
 * NullPointerException carrying its resource name.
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

import com.google.android.material.button.MaterialButton;

import cz.mivebex.tap.on.phone.R;

public final class FragmentPaymentWaitingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionAbort;

  @NonNull
  public final TextView attempt;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView timeout;

  /**
   * Only bind calls this, after every lookup succeeded.
   */
  private FragmentPaymentWaitingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionAbort, @NonNull TextView attempt,
      @NonNull ProgressBar progress, @NonNull TextView textView1, @NonNull TextView textView2,
      @NonNull TextView timeout) {
    this.rootView = rootView;
    this.actionAbort = actionAbort;
    this.attempt = attempt;
    this.progress = progress;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.timeout = timeout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentWaitingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentWaitingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root itself is returned for bind; a given parent only
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_payment_waiting, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which needs a non-null parent for addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentWaitingBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its ID is reported.
    int id;
    // Lookups run action_abort, attempt, progress, textView1, textView2, timeout; if the first two
    // resolve but progress does not, id is R.id.progress at the break and that name is reported.
    missingId: {
      id = R.id.action_abort;
      MaterialButton actionAbort = ViewBindings.findChildViewById(rootView, id);
      if (actionAbort == null) {
        break missingId;
      }

      id = R.id.attempt;
      TextView attempt = ViewBindings.findChildViewById(rootView, id);
      if (attempt == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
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

      id = R.id.timeout;
      TextView timeout = ViewBindings.findChildViewById(rootView, id);
      if (timeout == null) {
        break missingId;
      }

      // The root passed to bind must be a ConstraintLayout, or this cast throws
      // ClassCastException.
      return new FragmentPaymentWaitingBinding((ConstraintLayout) rootView, actionAbort, attempt,
          progress, textView1, textView2, timeout);
    }
    // Reached only through a break, so id names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
