/*
 * Wraps the header_logo layout, whose root is a single ImageView with no children bound by ID, so
 * bind only checks and casts the root and getRoot returns that ImageView.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.mivebex.tap.on.phone.R;

public final class HeaderLogoBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private HeaderLogoBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderLogoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.header_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderLogoBinding bind(@NonNull View rootView) {
    // Without this check a null would pass the cast unchanged and be stored as the root; here it
    // fails at once with message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not an ImageView.
    return new HeaderLogoBinding((ImageView) rootView);
  }
}
