/*
 * Binds the preparation layout, a ConstraintLayout root holding a LoadingView and a TextView.
 * inflate produces the views and passes the root to bind. bind finds both children by id and
 * returns the binding, or throws a NullPointerException naming the first absent id. Callers read
 * the two views through the public final fields.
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

import cz.mivebex.tap.on.phone.R;
import cz.mivebex.tap.on.phone.display.widgets.LoadingView;

/**
 * A view binding type which allows easy access to the child views.
 */
public final class SnippetLauncherPreparationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingView loading;

  @NonNull
  public final TextView preparationText;

  private SnippetLauncherPreparationBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingView loading, @NonNull TextView preparationText) {
    this.rootView = rootView;
    this.loading = loading;
    this.preparationText = preparationText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnippetLauncherPreparationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnippetLauncherPreparationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.snippet_launcher_preparation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnippetLauncherPreparationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loading;
      // findChildViewById is generic, so its result is assigned to LoadingView without an explicit
      // cast. If the view with this id is of another class, the assignment fails with
      // ClassCastException.
      LoadingView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.preparation_text;
      TextView preparationText = ViewBindings.findChildViewById(rootView, id);
      if (preparationText == null) {
        break missingId;
      }

      return new SnippetLauncherPreparationBinding((ConstraintLayout) rootView, loading,
          preparationText);
    }
    // Reached only through a break, so id names loading when that view is absent and
    // preparation_text otherwise.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
