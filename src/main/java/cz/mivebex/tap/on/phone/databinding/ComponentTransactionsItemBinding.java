/*
 * Binds the component_transactions_item layout, one transaction row. Its LinearLayout root holds
 * amount, refunded amount, time stamp and type text, result and card-type images, and a remove
 * button. inflate creates the row and bind resolves all seven children by id, throwing on the
 * first one that is absent.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import cz.mivebex.tap.on.phone.R;

/**
 * A view binding type which allows easy access to the child views.
 */
public final class ComponentTransactionsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final MaterialButton buttonRemove;

  @NonNull
  public final ImageView cardType;

  @NonNull
  public final ImageView imgResult;

  @NonNull
  public final TextView refundedAmount;

  @NonNull
  public final TextView timeStamp;

  @NonNull
  public final TextView type;

  private ComponentTransactionsItemBinding(@NonNull LinearLayout rootView, @NonNull TextView amount,
      @NonNull MaterialButton buttonRemove, @NonNull ImageView cardType,
      @NonNull ImageView imgResult, @NonNull TextView refundedAmount, @NonNull TextView timeStamp,
      @NonNull TextView type) {
    this.rootView = rootView;
    this.amount = amount;
    this.buttonRemove = buttonRemove;
    this.cardType = cardType;
    this.imgResult = imgResult;
    this.refundedAmount = refundedAmount;
    this.timeStamp = timeStamp;
    this.type = type;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentTransactionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentTransactionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to inflate only for layout params and the row is attached afterwards,
    // so the caller decides whether it joins the parent.
    View root = inflater.inflate(R.layout.component_transactions_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentTransactionsItemBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run in a fixed order, and id is updated before each. At a break it names
    // exactly the child that was not found, for example img_result when the first three exist.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.button_remove;
      // The lookup result is assigned to a MaterialButton without a check, so another view type
      // under button_remove throws ClassCastException.
      MaterialButton buttonRemove = ViewBindings.findChildViewById(rootView, id);
      if (buttonRemove == null) {
        break missingId;
      }

      id = R.id.card_type;
      ImageView cardType = ViewBindings.findChildViewById(rootView, id);
      if (cardType == null) {
        break missingId;
      }

      id = R.id.img_result;
      ImageView imgResult = ViewBindings.findChildViewById(rootView, id);
      if (imgResult == null) {
        break missingId;
      }

      id = R.id.refunded_amount;
      TextView refundedAmount = ViewBindings.findChildViewById(rootView, id);
      if (refundedAmount == null) {
        break missingId;
      }

      id = R.id.time_stamp;
      TextView timeStamp = ViewBindings.findChildViewById(rootView, id);
      if (timeStamp == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, and with all children found the binding holds them in
      // constructor order.
      return new ComponentTransactionsItemBinding((LinearLayout) rootView, amount, buttonRemove,
          cardType, imgResult, refundedAmount, timeStamp, type);
    }
    // getResourceName turns the missing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
