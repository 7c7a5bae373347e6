/*
 * Binds the payment reversal layout, whose root is a CoordinatorLayout. inflate builds
 * R.layout.fragment_payment_reversal and calls bind, which resolves eight children by ID, among
 * them a ConstraintLayout content container, a RecyclerView and a PaymentLoadingDialog placed in
 * the layout as a view. The private constructor is reached only after every lookup succeeded, so
 * each field of a returned binding is non-null. A missing ID makes bind throw a
 * NullPointerException naming it.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import cz.mivebex.tap.on.phone.R;
import cz.mivebex.tap.on.phone.display.screens.payment.PaymentLoadingDialog;

public final class FragmentPaymentReversalBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton adminAction;

  @NonNull
  public final TextView confirmation;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView list;

  /**
   * PaymentLoadingDialog is looked up in this view tree by ID like the other children, so the
   * layout must contain it under R.id.loading.
   */
  @NonNull
  public final PaymentLoadingDialog loading;

  @NonNull
  public final MaterialButton submit;

  @NonNull
  public final TextView title;

  private FragmentPaymentReversalBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton adminAction, @NonNull TextView confirmation,
      @NonNull ConstraintLayout contentContainer, @NonNull TextView empty,
      @NonNull RecyclerView list, @NonNull PaymentLoadingDialog loading,
      @NonNull MaterialButton submit, @NonNull TextView title) {
    this.rootView = rootView;
    this.adminAction = adminAction;
    this.confirmation = confirmation;
    this.contentContainer = contentContainer;
    this.empty = empty;
    this.list = list;
    this.loading = loading;
    this.submit = submit;
    this.title = title;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentReversalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentReversalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root that bind needs; parent only
    // supplies LayoutParams here.
    View root = inflater.inflate(R.layout.fragment_payment_reversal, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentReversalBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its ID is reported.
    int id;
    // If admin_action, confirmation and content_container resolve but empty does not, id is
    // R.id.empty when the block exits and that name goes into the exception.
    missingId: {
      id = R.id.admin_action;
      MaterialButton adminAction = ViewBindings.findChildViewById(rootView, id);
      if (adminAction == null) {
        break missingId;
      }

      id = R.id.confirmation;
      TextView confirmation = ViewBindings.findChildViewById(rootView, id);
      if (confirmation == null) {
        break missingId;
      }

      id = R.id.content_container;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading;
      // The lookup casts to PaymentLoadingDialog on assignment, so another class under this ID
      // throws ClassCastException rather than returning null.
      PaymentLoadingDialog loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.submit;
      MaterialButton submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws ClassCastException.
      return new FragmentPaymentReversalBinding((CoordinatorLayout) rootView, adminAction,
          confirmation, contentContainer, empty, list, loading, submit, title);
    }
    // getResourceName turns the failing numeric ID into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
