/*
 * Wraps the navigation handle layout, a LinearLayout root holding one required ImageView, and
 * exposes both as typed fields. Callers either use one of the two inflate overloads, which both
 * end in bind, or pass an already inflated view straight to bind. bind looks up the image by id
 * and throws a NullPointerException naming that id when it is absent.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.mivebex.tap.on.phone.R;

/**
 * A view binding type which allows easy access to the child views.
 */
public final class NavigationHandleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root once and passes it for both
   * constructor arguments.
   */
  @NonNull
  public final LinearLayout navigationHandle;

  @NonNull
  public final ImageView navigationHandleImage;

  private NavigationHandleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout navigationHandle, @NonNull ImageView navigationHandleImage) {
    this.rootView = rootView;
    this.navigationHandle = navigationHandle;
    this.navigationHandleImage = navigationHandleImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationHandleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationHandleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left to the next step, so bind always receives the layout's own root and not the parent.
    // With attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.navigation_handle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationHandleBinding bind(@NonNull View rootView) {
    LinearLayout navigationHandle = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.navigation_handle_image;
      ImageView navigationHandleImage = ViewBindings.findChildViewById(rootView, id);
      if (navigationHandleImage == null) {
        break missingId;
      }

      return new NavigationHandleBinding((LinearLayout) rootView, navigationHandle,
          navigationHandleImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
