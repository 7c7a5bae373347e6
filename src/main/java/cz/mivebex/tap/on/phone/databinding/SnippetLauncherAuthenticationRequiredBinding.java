/*
 * Gives typed access to a ConstraintLayout layout holding two MaterialButtons and one TextView,
 * all required. The inflate overloads inflate the layout, optionally add it to a parent and pass
 * its root to bind. bind can also be called on its own with a view inflated elsewhere. bind
 * fetches each child by id in a fixed order and builds the binding only when all three exist, so
 * every public field is non-null once construction succeeds.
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
public final class SnippetLauncherAuthenticationRequiredBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton authenticationRequiredAgain;

  @NonNull
  public final MaterialButton authenticationRequiredEnable;

  @NonNull
  public final TextView authenticationRequiredText;

  private SnippetLauncherAuthenticationRequiredBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton authenticationRequiredAgain,
      @NonNull MaterialButton authenticationRequiredEnable,
      @NonNull TextView authenticationRequiredText) {
    this.rootView = rootView;
    this.authenticationRequiredAgain = authenticationRequiredAgain;
    this.authenticationRequiredEnable = authenticationRequiredEnable;
    this.authenticationRequiredText = authenticationRequiredText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnippetLauncherAuthenticationRequiredBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnippetLauncherAuthenticationRequiredBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attaching is wanted, so the returned view is
    // always the layout root that bind expects, while the parent still supplies layout params. A
    // true flag with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.snippet_launcher_authentication_required, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnippetLauncherAuthenticationRequiredBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so when a lookup returns null the break leaves it
    // pointing at the missing view. The lookup order decides which id is reported: if both the
    // again button and the text are absent, the message names only the again button.
    int id;
    missingId: {
      id = R.id.authentication_required_again;
      MaterialButton authenticationRequiredAgain = ViewBindings.findChildViewById(rootView, id);
      if (authenticationRequiredAgain == null) {
        break missingId;
      }

      id = R.id.authentication_required_enable;
      MaterialButton authenticationRequiredEnable = ViewBindings.findChildViewById(rootView, id);
      if (authenticationRequiredEnable == null) {
        break missingId;
      }

      id = R.id.authentication_required_text;
      TextView authenticationRequiredText = ViewBindings.findChildViewById(rootView, id);
      if (authenticationRequiredText == null) {
        break missingId;
      }

      return new SnippetLauncherAuthenticationRequiredBinding((ConstraintLayout) rootView,
          authenticationRequiredAgain, authenticationRequiredEnable, authenticationRequiredText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
