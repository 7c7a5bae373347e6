/*
 * Gives the transaction-detail screen typed access to 24 child views plus its ConstraintLayout
 * root. inflate builds fragment_transactions_detail and passes the root to bind. bind resolves
 * each child by ID in a fixed order and only then calls the private constructor, so no instance
 * exists with an unset field. By ID prefix, the views form an action pair (receipt share and
 * refund), amount views with refunded counterparts, customer and merchant receipt cards, a
 * transaction-ID card with a copy image, and header, recap, status, time stamp and type views. A
 * missing or wrongly typed child stops binding with an exception rather than leaving a partial
 * object.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.mivebex.tap.on.phone.R;

/**
 * Immutable holder: all fields are final and assigned once, and the constructor is private, so
 * instances come only from bind.
 */
public final class FragmentTransactionsDetailBinding implements ViewBinding {
  /**
   * The inflated root, private and returned by getRoot; it is the view bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * One of two FloatingActionButton fields. Its ID is checked first, so a layout lacking it
   * reports this ID even when later views are also absent.
   */
  @NonNull
  public final FloatingActionButton actionReceiptShare;

  @NonNull
  public final FloatingActionButton actionRefund;

  @NonNull
  public final TextView noReceiptDisclaimer;

  /**
   * The ScrollView for R.id.transaction_detail. The other transaction_detail_* views are searched
   * from the root, so bind does not require them to sit inside this ScrollView.
   */
  @NonNull
  public final ScrollView transactionDetail;

  /**
   * The amount views come as value, currency and title for the original amount, and value and
   * currency for the refunded amount. Each is a separate TextView, so each text is set on its own.
   */
  @NonNull
  public final TextView transactionDetailAmount;

  @NonNull
  public final TextView transactionDetailAmountCurrency;

  @NonNull
  public final TextView transactionDetailAmountCurrencyRefunded;

  @NonNull
  public final TextView transactionDetailAmountRefunded;

  @NonNull
  public final TextView transactionDetailAmountTitle;

  /**
   * Card for the customer receipt. The text and value TextViews that follow are bound as separate
   * fields, not reached through this card.
   */
  @NonNull
  public final MaterialCardView transactionDetailCustomerReceiptContainer;

  @NonNull
  public final TextView transactionDetailCustomerReceiptText;

  @NonNull
  public final TextView transactionDetailCustomerReceiptValue;

  /**
   * A nested ConstraintLayout distinct from rootView, found by its own ID like every other child.
   */
  @NonNull
  public final ConstraintLayout transactionDetailHeader;

  /**
   * Merchant counterpart of the customer receipt trio, with the same card-plus-two-TextViews
   * shape.
   */
  @NonNull
  public final MaterialCardView transactionDetailMerchantReceiptContainer;

  @NonNull
  public final TextView transactionDetailMerchantReceiptText;

  @NonNull
  public final TextView transactionDetailMerchantReceiptValue;

  @NonNull
  public final TextView transactionDetailRecap;

  /**
   * Typed as MaterialButton rather than TextView, so button methods such as click listeners are
   * available on it.
   */
  @NonNull
  public final MaterialButton transactionDetailStatus;

  /**
   * Its ID is the mixed-case R.id.transaction_detail_timeStamp, unlike its lowercase siblings;
   * bind refers to it exactly in that casing.
   */
  @NonNull
  public final TextView transactionDetailTimeStamp;

  @NonNull
  public final TextView transactionDetailTransactionId;

  /**
   * Card grouping the transaction ID; the label TextView, the value TextView and the copy
   * ImageView below are each bound separately.
   */
  @NonNull
  public final MaterialCardView transactionDetailTransactionIdContainer;

  /**
   * The only ImageView in this binding.
   */
  @NonNull
  public final ImageView transactionDetailTransactionIdCopy;

  @NonNull
  public final TextView transactionDetailTransactionIdValue;

  @NonNull
  public final TextView transactionDetailType;

  /**
   * Takes the root and the 24 children in field order. bind passes them by position, so reordering
   * parameters without matching bind would silently swap views of the same type, for example two
   * TextViews, with no compile error.
   */
  private FragmentTransactionsDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton actionReceiptShare, @NonNull FloatingActionButton actionRefund,
      @NonNull TextView noReceiptDisclaimer, @NonNull ScrollView transactionDetail,
      @NonNull TextView transactionDetailAmount, @NonNull TextView transactionDetailAmountCurrency,
      @NonNull TextView transactionDetailAmountCurrencyRefunded,
      @NonNull TextView transactionDetailAmountRefunded,
      @NonNull TextView transactionDetailAmountTitle,
      @NonNull MaterialCardView transactionDetailCustomerReceiptContainer,
      @NonNull TextView transactionDetailCustomerReceiptText,
      @NonNull TextView transactionDetailCustomerReceiptValue,
      @NonNull ConstraintLayout transactionDetailHeader,
      @NonNull MaterialCardView transactionDetailMerchantReceiptContainer,
      @NonNull TextView transactionDetailMerchantReceiptText,
      @NonNull TextView transactionDetailMerchantReceiptValue,
      @NonNull TextView transactionDetailRecap, @NonNull MaterialButton transactionDetailStatus,
      @NonNull TextView transactionDetailTimeStamp,
      @NonNull TextView transactionDetailTransactionId,
      @NonNull MaterialCardView transactionDetailTransactionIdContainer,
      @NonNull ImageView transactionDetailTransactionIdCopy,
      @NonNull TextView transactionDetailTransactionIdValue,
      @NonNull TextView transactionDetailType) {
    this.rootView = rootView;
    this.actionReceiptShare = actionReceiptShare;
    this.actionRefund = actionRefund;
    this.noReceiptDisclaimer = noReceiptDisclaimer;
    this.transactionDetail = transactionDetail;
    this.transactionDetailAmount = transactionDetailAmount;
    this.transactionDetailAmountCurrency = transactionDetailAmountCurrency;
    this.transactionDetailAmountCurrencyRefunded = transactionDetailAmountCurrencyRefunded;
    this.transactionDetailAmountRefunded = transactionDetailAmountRefunded;
    this.transactionDetailAmountTitle = transactionDetailAmountTitle;
    this.transactionDetailCustomerReceiptContainer = transactionDetailCustomerReceiptContainer;
    this.transactionDetailCustomerReceiptText = transactionDetailCustomerReceiptText;
    this.transactionDetailCustomerReceiptValue = transactionDetailCustomerReceiptValue;
    this.transactionDetailHeader = transactionDetailHeader;
    this.transactionDetailMerchantReceiptContainer = transactionDetailMerchantReceiptContainer;
    this.transactionDetailMerchantReceiptText = transactionDetailMerchantReceiptText;
    this.transactionDetailMerchantReceiptValue = transactionDetailMerchantReceiptValue;
    this.transactionDetailRecap = transactionDetailRecap;
    this.transactionDetailStatus = transactionDetailStatus;
    this.transactionDetailTimeStamp = transactionDetailTimeStamp;
    this.transactionDetailTransactionId = transactionDetailTransactionId;
    this.transactionDetailTransactionIdContainer = transactionDetailTransactionIdContainer;
    this.transactionDetailTransactionIdCopy = transactionDetailTransactionIdCopy;
    this.transactionDetailTransactionIdValue = transactionDetailTransactionIdValue;
    this.transactionDetailType = transactionDetailType;
  }

  /**
   * Returns the root narrowed to ConstraintLayout, a covariant return the ViewBinding interface
   * allows.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent: the root gets no parent LayoutParams and stays detached.
   */
  @NonNull
  public static FragmentTransactionsDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and then adds the root by hand. The parent still shapes the
   * root's LayoutParams, and bind receives the root view instead of the parent.
   */
  @NonNull
  public static FragmentTransactionsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_transactions_detail, parent, false);
    // A true attachToParent needs a non-null parent; with null, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree inflated from fragment_transactions_detail, not only one produced by
   * inflate.
   */
  @NonNull
  public static FragmentTransactionsDetailBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its ID for the error message.
    int id;
    // Lookups run in alphabetical order of ID. Each assigns id before searching, so when a break
    // fires, id holds the first absent view in that order.
    missingId: {
      id = R.id.action_receipt_share;
      // findChildViewById returns null when no descendant has the ID. The assignment casts to
      // FloatingActionButton, so a different view class with this ID throws ClassCastException
      // here.
      FloatingActionButton actionReceiptShare = ViewBindings.findChildViewById(rootView, id);
      if (actionReceiptShare == null) {
        break missingId;
      }

      id = R.id.action_refund;
      FloatingActionButton actionRefund = ViewBindings.findChildViewById(rootView, id);
      if (actionRefund == null) {
        break missingId;
      }

      id = R.id.no_receipt_disclaimer;
      TextView noReceiptDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (noReceiptDisclaimer == null) {
        break missingId;
      }

      id = R.id.transaction_detail;
      ScrollView transactionDetail = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetail == null) {
        break missingId;
      }

      id = R.id.transaction_detail_amount;
      TextView transactionDetailAmount = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailAmount == null) {
        break missingId;
      }

      id = R.id.transaction_detail_amount_currency;
      TextView transactionDetailAmountCurrency = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailAmountCurrency == null) {
        break missingId;
      }

      // This view and the one below are the refunded counterparts of the amount and currency
      // views; their lookups behave like the rest.
      id = R.id.transaction_detail_amount_currency_refunded;
      TextView transactionDetailAmountCurrencyRefunded = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailAmountCurrencyRefunded == null) {
        break missingId;
      }

      id = R.id.transaction_detail_amount_refunded;
      TextView transactionDetailAmountRefunded = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailAmountRefunded == null) {
        break missingId;
      }

      id = R.id.transaction_detail_amount_title;
      TextView transactionDetailAmountTitle = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailAmountTitle == null) {
        break missingId;
      }

      id = R.id.transaction_detail_customer_receipt_container;
      MaterialCardView transactionDetailCustomerReceiptContainer = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailCustomerReceiptContainer == null) {
        break missingId;
      }

      id = R.id.transaction_detail_customer_receipt_text;
      TextView transactionDetailCustomerReceiptText = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailCustomerReceiptText == null) {
        break missingId;
      }

      id = R.id.transaction_detail_customer_receipt_value;
      TextView transactionDetailCustomerReceiptValue = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailCustomerReceiptValue == null) {
        break missingId;
      }

      id = R.id.transaction_detail_header;
      ConstraintLayout transactionDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailHeader == null) {
        break missingId;
      }

      id = R.id.transaction_detail_merchant_receipt_container;
      MaterialCardView transactionDetailMerchantReceiptContainer = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailMerchantReceiptContainer == null) {
        break missingId;
      }

      id = R.id.transaction_detail_merchant_receipt_text;
      TextView transactionDetailMerchantReceiptText = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailMerchantReceiptText == null) {
        break missingId;
      }

      id = R.id.transaction_detail_merchant_receipt_value;
      TextView transactionDetailMerchantReceiptValue = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailMerchantReceiptValue == null) {
        break missingId;
      }

      id = R.id.transaction_detail_recap;
      TextView transactionDetailRecap = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailRecap == null) {
        break missingId;
      }

      id = R.id.transaction_detail_status;
      MaterialButton transactionDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailStatus == null) {
        break missingId;
      }

      // The ID keeps its mixed case here; a layout using transaction_detail_timestamp instead
      // would not match and would stop binding at this step.
      id = R.id.transaction_detail_timeStamp;
      TextView transactionDetailTimeStamp = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailTimeStamp == null) {
        break missingId;
      }

      id = R.id.transaction_detail_transaction_id;
      TextView transactionDetailTransactionId = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailTransactionId == null) {
        break missingId;
      }

      id = R.id.transaction_detail_transaction_id_container;
      MaterialCardView transactionDetailTransactionIdContainer = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailTransactionIdContainer == null) {
        break missingId;
      }

      id = R.id.transaction_detail_transaction_id_copy;
      ImageView transactionDetailTransactionIdCopy = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailTransactionIdCopy == null) {
        break missingId;
      }

      id = R.id.transaction_detail_transaction_id_value;
      TextView transactionDetailTransactionIdValue = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailTransactionIdValue == null) {
        break missingId;
      }

      id = R.id.transaction_detail_type;
      TextView transactionDetailType = ViewBindings.findChildViewById(rootView, id);
      if (transactionDetailType == null) {
        break missingId;
      }

      // Reached only when all 24 lookups succeeded. The root cast throws ClassCastException if the
      // tree's root is not a ConstraintLayout.
      return new FragmentTransactionsDetailBinding((ConstraintLayout) rootView,
          actionReceiptShare, actionRefund, noReceiptDisclaimer, transactionDetail,
          transactionDetailAmount, transactionDetailAmountCurrency,
          transactionDetailAmountCurrencyRefunded, transactionDetailAmountRefunded,
          transactionDetailAmountTitle, transactionDetailCustomerReceiptContainer,
          transactionDetailCustomerReceiptText, transactionDetailCustomerReceiptValue,
          transactionDetailHeader, transactionDetailMerchantReceiptContainer,
          transactionDetailMerchantReceiptText, transactionDetailMerchantReceiptValue,
          transactionDetailRecap, transactionDetailStatus, transactionDetailTimeStamp,
          transactionDetailTransactionId, transactionDetailTransactionIdContainer,
          transactionDetailTransactionIdCopy, transactionDetailTransactionIdValue,
          transactionDetailType);
    }
    // Converts the failing ID to its package:type/entry name, for example a message ending in
    // id/action_refund when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
