/*
 * Binds the payment receipt layout to fifteen typed view fields. inflate builds
 * R.layout.fragment_payment_receipt and hands its root to bind, which resolves each child by ID in
 * a fixed order and passes them all to the private constructor. The views are three ImageViews,
 * five MaterialButtons, three LinearLayouts, two TextViews, a Guideline and a MaterialCardView.
 * Because the constructor is reached only after every lookup returned a view, no field of a
 * returned binding is null. The first ID that fails to resolve stops bind with a
 * NullPointerException carrying that ID's resource name.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import cz.mivebex.tap.on.phone.R;

public final class FragmentPaymentReceiptBinding implements ViewBinding {
  /**
   * Root passed to bind, kept private and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView customerReceiptImage;

  @NonNull
  public final MaterialButton customerReceiptQrButton;

  @NonNull
  public final ImageView customerReceiptQrCode;

  @NonNull
  public final LinearLayout customerReceiptQrTextToggle;

  @NonNull
  public final MaterialButton customerReceiptTextButton;

  @NonNull
  public final Guideline guidelineHorizontal60;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView noReceiptDisclaimer;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final LinearLayout transactionDetailControlPanel;

  @NonNull
  public final MaterialCardView transactionDetailCustomerReceiptContainer;

  @NonNull
  public final MaterialButton transactionDetailShareEmailButton;

  @NonNull
  public final MaterialButton transactionDetailSharePrintButton;

  @NonNull
  public final MaterialButton transactionDetailShareSmsButton;

  /**
   * Called only from bind once all fifteen lookups succeeded; it copies the views into fields in
   * parameter order.
   */
  private FragmentPaymentReceiptBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView customerReceiptImage,
      @NonNull MaterialButton customerReceiptQrButton, @NonNull ImageView customerReceiptQrCode,
      @NonNull LinearLayout customerReceiptQrTextToggle,
      @NonNull MaterialButton customerReceiptTextButton,
      @NonNull Guideline guidelineHorizontal60, @NonNull ImageView icon,
      @NonNull TextView noReceiptDisclaimer, @NonNull TextView title,
      @NonNull LinearLayout titleContainer, @NonNull LinearLayout transactionDetailControlPanel,
      @NonNull MaterialCardView transactionDetailCustomerReceiptContainer,
      @NonNull MaterialButton transactionDetailShareEmailButton,
      @NonNull MaterialButton transactionDetailSharePrintButton,
      @NonNull MaterialButton transactionDetailShareSmsButton) {
    this.rootView = rootView;
    this.customerReceiptImage = customerReceiptImage;
    this.customerReceiptQrButton = customerReceiptQrButton;
    this.customerReceiptQrCode = customerReceiptQrCode;
    this.customerReceiptQrTextToggle = customerReceiptQrTextToggle;
    this.customerReceiptTextButton = customerReceiptTextButton;
    this.guidelineHorizontal60 = guidelineHorizontal60;
    this.icon = icon;
    this.noReceiptDisclaimer = noReceiptDisclaimer;
    this.title = title;
    this.titleContainer = titleContainer;
    this.transactionDetailControlPanel = transactionDetailControlPanel;
    this.transactionDetailCustomerReceiptContainer = transactionDetailCustomerReceiptContainer;
    this.transactionDetailShareEmailButton = transactionDetailShareEmailButton;
    this.transactionDetailSharePrintButton = transactionDetailSharePrintButton;
    this.transactionDetailShareSmsButton = transactionDetailShareSmsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent gives an unattached root with no parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind must receive; a
    // non-null parent still lends its LayoutParams.
    View root = inflater.inflate(R.layout.fragment_payment_receipt, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent, since addView
      // is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentReceiptBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its ID is reported.
    int id;
    // id is assigned before each lookup so the break leaves it on the failing view. For example,
    // if the first four views resolve but customer_receipt_text_button does not, the block exits
    // with id equal to R.id.customer_receipt_text_button and the exception names it.
    missingId: {
      id = R.id.customer_receipt_image;
      ImageView customerReceiptImage = ViewBindings.findChildViewById(rootView, id);
      if (customerReceiptImage == null) {
        break missingId;
      }

      id = R.id.customer_receipt_qr_button;
      MaterialButton customerReceiptQrButton = ViewBindings.findChildViewById(rootView, id);
      if (customerReceiptQrButton == null) {
        break missingId;
      }

      id = R.id.customer_receipt_qr_code;
      ImageView customerReceiptQrCode = ViewBindings.findChildViewById(rootView, id);
      if (customerReceiptQrCode == null) {
        break missingId;
      }

      id = R.id.customer_receipt_qr_text_toggle;
      LinearLayout customerReceiptQrTextToggle = ViewBindings.findChildViewById(rootView, id);
      if (customerReceiptQrTextToggle == null) {
        break missingId;
      }

      id = R.id.customer_receipt_text_button;
      MaterialButton customerReceiptTextButton = ViewBindings.findChildViewById(rootView, id);
      if (customerReceiptTextButton == null) {
        break missingId;
      }

      // The Guideline is required like every other view, so removing it from the layout makes bind
      // throw even though it only positions siblings.
      id = R.id.guideline_horizontal_60;
      Guideline guidelineHorizontal60 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorizontal60 == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.no_receipt_disclaimer;
      TextView noReceiptDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (noReceiptDisclaimer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // title_container is bound separately from title, so both IDs must exist in the layout.
      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.transaction_detail_control_panel;
      LinearLayout transactionDetailControlPanel = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailControlPanel == null) {
        break missingId;
      }

      id = R.id.transaction_detail_customer_receipt_container;
      // The generic lookup casts to MaterialCardView on assignment, so a different view class
      // under this ID throws ClassCastException instead of producing null.
      MaterialCardView transactionDetailCustomerReceiptContainer = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailCustomerReceiptContainer == null) {
        break missingId;
      }

      id = R.id.transaction_detail_share_email_button;
      MaterialButton transactionDetailShareEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailShareEmailButton == null) {
        break missingId;
      }

      id = R.id.transaction_detail_share_print_button;
      MaterialButton transactionDetailSharePrintButton = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailSharePrintButton == null) {
        break missingId;
      }

      id = R.id.transaction_detail_share_sms_button;
      MaterialButton transactionDetailShareSmsButton = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailShareSmsButton == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; several share a type, such as the
      // five MaterialButtons, so swapping two of them would still compile.
      return new FragmentPaymentReceiptBinding((ConstraintLayout) rootView, customerReceiptImage,
          customerReceiptQrButton, customerReceiptQrCode, customerReceiptQrTextToggle,
          customerReceiptTextButton, guidelineHorizontal60, icon, noReceiptDisclaimer, title,
          titleContainer, transactionDetailControlPanel, transactionDetailCustomerReceiptContainer,
          transactionDetailShareEmailButton, transactionDetailSharePrintButton,
          transactionDetailShareSmsButton);
    }
    // Reached only by a break, so id is the first view that failed to resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
