/*
 * Holds typed references to the settings screen's views. The inflate methods build the
 * fragment_settings layout and hand its root to bind. bind looks up each required child by ID and
 * only then calls the private constructor, so every public field is non-null once an instance
 * exists. Callers either inflate fresh views or call bind on a tree already inflated from that
 * layout. The root must be a ConstraintLayout, and a missing child makes bind throw a
 * NullPointerException naming that ID instead of returning a partial binding.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import cz.mivebex.tap.on.phone.R;

/**
 * Instances never change: every field is final and set once in the private constructor, so bind is
 * the only way to create one.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * The layout root itself, kept private and exposed through getRoot; it is the same object bind
   * received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout debugContainer;

  @NonNull
  public final MaterialButton debugSendLogs;

  @NonNull
  public final TextView debugTitle;

  /**
   * The only SwitchCompat in this binding, so its checked state is read or changed through this
   * field.
   */
  @NonNull
  public final SwitchCompat paymentReferenceNumber;

  @NonNull
  public final LinearLayout paymentReferenceNumberContainer;

  @NonNull
  public final TextView paymentTitle;

  @NonNull
  public final TextView title;

  /**
   * Only stores references and checks nothing, because bind has already proven every argument
   * non-null before calling it.
   */
  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout debugContainer, @NonNull MaterialButton debugSendLogs,
      @NonNull TextView debugTitle, @NonNull SwitchCompat paymentReferenceNumber,
      @NonNull LinearLayout paymentReferenceNumberContainer, @NonNull TextView paymentTitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.debugContainer = debugContainer;
    this.debugSendLogs = debugSendLogs;
    this.debugTitle = debugTitle;
    this.paymentReferenceNumber = paymentReferenceNumber;
    this.paymentReferenceNumberContainer = paymentReferenceNumberContainer;
    this.paymentTitle = paymentTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent-generated LayoutParams and is not attached
   * anywhere.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and attaches by hand afterwards. The parent still
   * supplies LayoutParams for the root, and bind receives the inflated root rather than the parent
   * that LayoutInflater returns when it attaches.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its ID for the error message.
    int id;
    // Each lookup assigns id before searching, so when a break fires, id names the first absent
    // view in this order; with several missing, only that first one is reported.
    missingId: {
      id = R.id.debug_container;
      // findChildViewById returns null when no descendant has the ID. The assignment casts to the
      // declared type, so a view of another class with this ID fails with ClassCastException here.
      ConstraintLayout debugContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugContainer == null) {
        break missingId;
      }

      id = R.id.debug_send_logs;
      MaterialButton debugSendLogs = ViewBindings.findChildViewById(rootView, id);
      if (debugSendLogs == null) {
        break missingId;
      }

      id = R.id.debug_title;
      TextView debugTitle = ViewBindings.findChildViewById(rootView, id);
      if (debugTitle == null) {
        break missingId;
      }

      id = R.id.payment_reference_number;
      SwitchCompat paymentReferenceNumber = ViewBindings.findChildViewById(rootView, id);
      if (paymentReferenceNumber == null) {
        break missingId;
      }

      id = R.id.payment_reference_number_container;
      LinearLayout paymentReferenceNumberContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentReferenceNumberContainer == null) {
        break missingId;
      }

      id = R.id.payment_title;
      TextView paymentTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // tree's root is not a ConstraintLayout.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, debugContainer,
          debugSendLogs, debugTitle, paymentReferenceNumber, paymentReferenceNumberContainer,
          paymentTitle, title);
    }
    // Turns the numeric ID into its package:type/entry name, so a missing title view yields a
    // message ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
