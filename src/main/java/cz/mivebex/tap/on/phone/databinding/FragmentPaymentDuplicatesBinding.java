/*
 * Gives typed access to the fragment_payment_duplicates layout. It holds three MaterialButtons
 * (back, call, close), an inner ConstraintLayout content container, title and message texts, an
 * empty-state text and a RecyclerView list. The inflate overloads inflate the layout and then call
 * bind. bind checks the eight children in a fixed order and builds the binding only if all are
 * present. Both the root and the content container are typed as ConstraintLayout; the root is cast
 * to that type.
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

/**
 * A view binding type which allows easy access to the child views.
 */
public final class FragmentPaymentDuplicatesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton back;

  @NonNull
  public final MaterialButton call;

  @NonNull
  public final MaterialButton close;

  /**
   * A second ConstraintLayout inside the root, kept apart from the private root field.
   */
  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final TextView duplicatesMessage;

  @NonNull
  public final TextView duplicatesTitle;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView list;

  private FragmentPaymentDuplicatesBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton back, @NonNull MaterialButton call, @NonNull MaterialButton close,
      @NonNull ConstraintLayout contentContainer, @NonNull TextView duplicatesMessage,
      @NonNull TextView duplicatesTitle, @NonNull TextView empty, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.back = back;
    this.call = call;
    this.close = close;
    this.contentContainer = contentContainer;
    this.duplicatesMessage = duplicatesMessage;
    this.duplicatesTitle = duplicatesTitle;
    this.empty = empty;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentDuplicatesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentDuplicatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done after this line so that bind gets
    // the inflated root.
    View root = inflater.inflate(R.layout.fragment_payment_duplicates, parent, false);
    if (attachToParent) {
      // This path needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentDuplicatesBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order back, call, close, content_container, duplicates_message,
    // duplicates_title, empty, list. If several children are missing, only the first in this order
    // is reported, because the block exits at the first null.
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

      id = R.id.close;
      MaterialButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // Looked up under the root like the other children, and typed as ConstraintLayout.
      id = R.id.content_container;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.duplicates_message;
      TextView duplicatesMessage = ViewBindings.findChildViewById(rootView, id);
      if (duplicatesMessage == null) {
        break missingId;
      }

      id = R.id.duplicates_title;
      TextView duplicatesTitle = ViewBindings.findChildViewById(rootView, id);
      if (duplicatesTitle == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // Typed as the plain androidx RecyclerView, unlike the help screen, which uses
      // RecyclerListView.
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The constructor takes the views in the same order as the lookups. The root cast throws a
      // ClassCastException if the root is not a ConstraintLayout.
      return new FragmentPaymentDuplicatesBinding((ConstraintLayout) rootView, back, call, close,
          contentContainer, duplicatesMessage, duplicatesTitle, empty, list);
    }
    // getResourceName expands the id saved before the failed lookup into its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
