/*
 * Binds the payment-pending support layout, including a nested snippet binding. inflate builds
 * R.layout.fragment_payment_pending_support and calls bind, which resolves two buttons, a
 * RecyclerView and two TextViews directly. The resolution view is wrapped by
 * SnippetTransactionPendingSupportResolutionBinding.bind, and that wrapper, not the raw view,
 * becomes a field. Any missing ID aborts bind with a NullPointerException naming it.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import cz.mivebex.tap.on.phone.R;

public final class FragmentPaymentPendingSupportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton back;

  @NonNull
  public final MaterialButton call;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView message;

  /**
   * Holds the nested binding built from the resolution view, not the view itself.
   */
  @NonNull
  public final SnippetTransactionPendingSupportResolutionBinding resolution;

  @NonNull
  public final TextView title;

  private FragmentPaymentPendingSupportBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton back, @NonNull MaterialButton call, @NonNull RecyclerView list,
      @NonNull TextView message,
      @NonNull SnippetTransactionPendingSupportResolutionBinding resolution,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.back = back;
    this.call = call;
    this.list = list;
    this.message = message;
    this.resolution = resolution;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentPendingSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentPendingSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back for bind; parent, if given, only
    // provides LayoutParams.
    View root = inflater.inflate(R.layout.fragment_payment_pending_support, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentPendingSupportBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its ID is reported.
    int id;
    // If back, call, list and message resolve but resolution does not, the block exits with id
    // equal to R.id.resolution and that name is reported.
    missingId: {
      id = R.id.back;
      MaterialButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.call;
      MaterialButton call = ViewBindings.findChildViewById(rootView, id);
      if (call == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.resolution;
      View resolution = ViewBindings.findChildViewById(rootView, id);
      if (resolution == null) {
        break missingId;
      }
      // The found view is passed to the nested binding's bind; id is not reassigned during that
      // call, so it still holds R.id.resolution.
      SnippetTransactionPendingSupportResolutionBinding binding_resolution = SnippetTransactionPendingSupportResolutionBinding.bind(resolution);

      // title is looked up only after the nested binding is built, so a missing title is reported
      // after that work is done.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentPaymentPendingSupportBinding((ConstraintLayout) rootView, back, call, list,
          message, binding_resolution, title);
    }
    // getResourceName turns the failing numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
