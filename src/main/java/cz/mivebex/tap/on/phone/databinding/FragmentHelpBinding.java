/*
 * Gives typed access to the single RecyclerListView in the fragment_help layout. The inflate
 * overloads inflate that layout and then call bind, and bind can also wrap a root view that
 * already exists. bind casts the root to FrameLayout.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.mivebex.tap.on.phone.R;
import cz.mivebex.tap.on.phone.display.widgets.RecyclerListView;

/**
 * A view binding type which allows easy access to the child views.
 */
public final class FragmentHelpBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerListView list;

  private FragmentHelpBinding(@NonNull FrameLayout rootView, @NonNull RecyclerListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    // The root is added only after inflating with attachToRoot false, so bind gets the root and
    // not the parent. This path needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list;
      // The view is searched for under the root by the list ID and typed as the app's
      // RecyclerListView.
      RecyclerListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new FragmentHelpBinding((FrameLayout) rootView, list);
    }
    // Only the list ID can be missing here, so the exception always names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
