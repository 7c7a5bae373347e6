/*
 * Binds the location-required layout: a ConstraintLayout root with two MaterialButtons and three
 * TextViews, each required. inflate turns the layout resource into views and delegates to bind.
 * bind resolves the five children by id and either returns a fully populated binding or throws
 * before constructing anything. Callers then reach the buttons and texts through the public final
 * fields and the root through getRoot.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import cz.mivebex.tap.on.phone.R;

/**
 * A view binding type which allows easy access to the child views.
 */
public final class SnippetLauncherLocationRequiredBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton locationRequiredEnable;

  @NonNull
  public final MaterialButton locationRequiredPermission;

  @NonNull
  public final TextView locationRequiredReason;

  @NonNull
  public final TextView locationRequiredText;

  @NonNull
  public final TextView locationRequiredTroubles;

  private SnippetLauncherLocationRequiredBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton locationRequiredEnable,
      @NonNull MaterialButton locationRequiredPermission,
      @NonNull TextView locationRequiredReason, @NonNull TextView locationRequiredText,
      @NonNull TextView locationRequiredTroubles) {
    this.rootView = rootView;
    this.locationRequiredEnable = locationRequiredEnable;
    this.locationRequiredPermission = locationRequiredPermission;
    this.locationRequiredReason = locationRequiredReason;
    this.locationRequiredText = locationRequiredText;
    this.locationRequiredTroubles = locationRequiredTroubles;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnippetLauncherLocationRequiredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnippetLauncherLocationRequiredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and adding the view afterwards keeps root as the layout's own
    // top view, which bind casts; the parent, if given, still shapes the layout params.
    View root = inflater.inflate(R.layout.snippet_launcher_location_required, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnippetLauncherLocationRequiredBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a break carries the id of the first absent child to the error
    // branch. For example, if the permission and troubles views are both missing, the message
    // names only the permission view, since the search stops there.
    int id;
    missingId: {
      id = R.id.location_required_enable;
      MaterialButton locationRequiredEnable = ViewBindings.findChildViewById(rootView, id);
      if (locationRequiredEnable == null) {
        break missingId;
      }

      id = R.id.location_required_permission;
      MaterialButton locationRequiredPermission = ViewBindings.findChildViewById(rootView, id);
      if (locationRequiredPermission == null) {
        break missingId;
      }

      id = R.id.location_required_reason;
      TextView locationRequiredReason = ViewBindings.findChildViewById(rootView, id);
      if (locationRequiredReason == null) {
        break missingId;
      }

      id = R.id.location_required_text;
      TextView locationRequiredText = ViewBindings.findChildViewById(rootView, id);
      if (locationRequiredText == null) {
        break missingId;
      }

      id = R.id.location_required_troubles;
      TextView locationRequiredTroubles = ViewBindings.findChildViewById(rootView, id);
      if (locationRequiredTroubles == null) {
        break missingId;
      }

      // The root is cast only after all five children are found, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than with the missing-view error.
      return new SnippetLauncherLocationRequiredBinding((ConstraintLayout) rootView,
          locationRequiredEnable, locationRequiredPermission, locationRequiredReason,
          locationRequiredText, locationRequiredTroubles);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. The
    // NullPointerException type here reports a missing view, not a null argument.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
