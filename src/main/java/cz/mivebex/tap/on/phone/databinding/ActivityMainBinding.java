/*
 * Binds the activity_main layout: a LinearLayout root holding five BannerView children and a
 * bottom navigation view. inflate builds the tree and hands it to bind, which looks up each child
 * by id. A binding is returned only when all six are found.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cz.mivebex.tap.on.phone.R;
import cz.mivebex.tap.on.phone.display.widgets.BannerView;

/**
 * A view binding type which allows easy access to the child views.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BannerView bannerLocationWarning;

  @NonNull
  public final BannerView bannerPaymentProcessor;

  @NonNull
  public final BannerView bannerPendingTransaction;

  @NonNull
  public final BannerView bannerStoppedTransaction;

  @NonNull
  public final BannerView bannerWifiWarning;

  @NonNull
  public final BottomNavigationView toolbarBottom;

  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull BannerView bannerLocationWarning, @NonNull BannerView bannerPaymentProcessor,
      @NonNull BannerView bannerPendingTransaction, @NonNull BannerView bannerStoppedTransaction,
      @NonNull BannerView bannerWifiWarning, @NonNull BottomNavigationView toolbarBottom) {
    this.rootView = rootView;
    this.bannerLocationWarning = bannerLocationWarning;
    this.bannerPaymentProcessor = bannerPaymentProcessor;
    this.bannerPendingTransaction = bannerPendingTransaction;
    this.bannerStoppedTransaction = bannerStoppedTransaction;
    this.bannerWifiWarning = bannerWifiWarning;
    this.toolbarBottom = toolbarBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Single-argument form: no parent is passed, so the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach false and the root added by hand, so bind always works on
    // the layout root. parent must be non-null when attachToParent is true, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first miss. If banner_payment_processor is
    // absent, id holds its value at the break and the later four are never looked up.
    missingId: {
      id = R.id.banner_location_warning;
      BannerView bannerLocationWarning = ViewBindings.findChildViewById(rootView, id);
      if (bannerLocationWarning == null) {
        break missingId;
      }

      id = R.id.banner_payment_processor;
      BannerView bannerPaymentProcessor = ViewBindings.findChildViewById(rootView, id);
      if (bannerPaymentProcessor == null) {
        break missingId;
      }

      id = R.id.banner_pending_transaction;
      BannerView bannerPendingTransaction = ViewBindings.findChildViewById(rootView, id);
      if (bannerPendingTransaction == null) {
        break missingId;
      }

      id = R.id.banner_stopped_transaction;
      BannerView bannerStoppedTransaction = ViewBindings.findChildViewById(rootView, id);
      if (bannerStoppedTransaction == null) {
        break missingId;
      }

      id = R.id.banner_wifi_warning;
      BannerView bannerWifiWarning = ViewBindings.findChildViewById(rootView, id);
      if (bannerWifiWarning == null) {
        break missingId;
      }

      id = R.id.toolbar_bottom;
      BottomNavigationView toolbarBottom = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBottom == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a layout with another root type throws ClassCastException
      // here.
      return new ActivityMainBinding((LinearLayout) rootView, bannerLocationWarning,
          bannerPaymentProcessor, bannerPendingTransaction, bannerStoppedTransaction,
          bannerWifiWarning, toolbarBottom);
    }
    // Turns the missing id into its resource name for the exception text, for example a name
    // ending in id/toolbar_bottom.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
