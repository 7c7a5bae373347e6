/*
 * Binds the support-resolution section: a LinearLayoutCompat holding a title TextView and three
 * MaterialButtons for approved, declined and unavailable outcomes. inflate builds the layout and
 * bind resolves each child by ID in the order approved, declined, unavailable, title. An instance
 * is created only when all four views are found; otherwise bind throws a NullPointerException
 * naming the first ID that was missing. Callers wire click handling to the three buttons and set
 * the heading through resolutionTitle.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import cz.mivebex.tap.on.phone.R;

public final class SnippetTransactionPendingSupportResolutionBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton actionApproved;

  @NonNull
  public final MaterialButton actionDeclined;

  @NonNull
  public final MaterialButton actionUnavailable;

  @NonNull
  public final TextView resolutionTitle;

  /**
   * The private constructor only stores references, so the static factory methods are the only way
   * to get an instance.
   */
  private SnippetTransactionPendingSupportResolutionBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton actionApproved, @NonNull MaterialButton actionDeclined,
      @NonNull MaterialButton actionUnavailable, @NonNull TextView resolutionTitle) {
    this.rootView = rootView;
    this.actionApproved = actionApproved;
    this.actionDeclined = actionDeclined;
    this.actionUnavailable = actionUnavailable;
    this.resolutionTitle = resolutionTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SnippetTransactionPendingSupportResolutionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnippetTransactionPendingSupportResolutionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself; attachToParent true adds it afterwards
    // with addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.snippet_transaction_pending_support_resolution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnippetTransactionPendingSupportResolutionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so when one returns null the break carries that ID out of
    // the block; with action_declined and resolution_title both absent, the message names
    // action_declined, because it is checked first.
    missingId: {
      id = R.id.action_approved;
      MaterialButton actionApproved = ViewBindings.findChildViewById(rootView, id);
      if (actionApproved == null) {
        break missingId;
      }

      id = R.id.action_declined;
      MaterialButton actionDeclined = ViewBindings.findChildViewById(rootView, id);
      if (actionDeclined == null) {
        break missingId;
      }

      id = R.id.action_unavailable;
      MaterialButton actionUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (actionUnavailable == null) {
        break missingId;
      }

      id = R.id.resolution_title;
      TextView resolutionTitle = ViewBindings.findChildViewById(rootView, id);
      if (resolutionTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayoutCompat; passing another container type
      // throws ClassCastException.
      return new SnippetTransactionPendingSupportResolutionBinding((LinearLayoutCompat) rootView,
          actionApproved, actionDeclined, actionUnavailable, resolutionTitle);
    }
    // The message combines the fixed prefix with the resource name in package:type/entry form, for
    // example ending in id/action_unavailable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
