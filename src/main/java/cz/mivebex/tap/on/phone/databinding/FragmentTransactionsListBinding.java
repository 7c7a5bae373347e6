/*
 * Binds the transaction list screen to typed fields. These are a ConstraintLayout root that also
 * carries the transactions ID, a RecyclerView, a SwipeRefreshLayout, an empty-state text, balance
 * and count overview blocks, a header and an ExpandableFab with two FabOption entries. inflate
 * builds fragment_transactions_list and forwards the root to bind. bind resolves 16 children by ID
 * before building the immutable binding, and stores the root twice, as rootView and as
 * transactions. A missing child stops binding with a NullPointerException naming its ID.
 */
package cz.mivebex.tap.on.phone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nambimobile.widgets.efab.ExpandableFab;
import com.nambimobile.widgets.efab.ExpandableFabLayout;
import com.nambimobile.widgets.efab.FabOption;

import cz.mivebex.tap.on.phone.R;

/**
 * All fields are final and set once by the private constructor, so an instance exists only after
 * bind has found every view.
 */
public final class FragmentTransactionsListBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot and also stored in transactions.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * FabOption, like ExpandableFab and ExpandableFabLayout, comes from the efab widget library;
   * bind finds it by ID like any other child.
   */
  @NonNull
  public final FabOption actionExport;

  @NonNull
  public final FabOption actionFilterPeriod;

  @NonNull
  public final ExpandableFab actions;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ExpandableFabLayout expandableFabLayout;

  /**
   * The RecyclerView for R.id.list; bind only checks that it exists and sets no adapter or layout
   * manager.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView overviewBalanceCurrency;

  @NonNull
  public final TextView overviewBalanceLabel;

  @NonNull
  public final TextView overviewBalanceValue;

  @NonNull
  public final TextView overviewCountLabel;

  @NonNull
  public final TextView overviewCountValue;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final TextView title;

  /**
   * Same object as rootView: the root layout carries R.id.transactions, so bind takes it from the
   * root by cast instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout transactions;

  @NonNull
  public final ConstraintLayout transactionsBalance;

  @NonNull
  public final ConstraintLayout transactionsCount;

  @NonNull
  public final LinearLayout transactionsHeader;

  /**
   * Stores the arguments by position in field order; bind passes the root twice, first as rootView
   * and again as transactions.
   */
  private FragmentTransactionsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FabOption actionExport, @NonNull FabOption actionFilterPeriod,
      @NonNull ExpandableFab actions, @NonNull TextView empty,
      @NonNull ExpandableFabLayout expandableFabLayout, @NonNull RecyclerView list,
      @NonNull TextView overviewBalanceCurrency, @NonNull TextView overviewBalanceLabel,
      @NonNull TextView overviewBalanceValue, @NonNull TextView overviewCountLabel,
      @NonNull TextView overviewCountValue, @NonNull SwipeRefreshLayout refresh,
      @NonNull TextView title, @NonNull ConstraintLayout transactions,
      @NonNull ConstraintLayout transactionsBalance, @NonNull ConstraintLayout transactionsCount,
      @NonNull LinearLayout transactionsHeader) {
    this.rootView = rootView;
    this.actionExport = actionExport;
    this.actionFilterPeriod = actionFilterPeriod;
    this.actions = actions;
    this.empty = empty;
    this.expandableFabLayout = expandableFabLayout;
    this.list = list;
    this.overviewBalanceCurrency = overviewBalanceCurrency;
    this.overviewBalanceLabel = overviewBalanceLabel;
    this.overviewBalanceValue = overviewBalanceValue;
    this.overviewCountLabel = overviewCountLabel;
    this.overviewCountValue = overviewCountValue;
    this.refresh = refresh;
    this.title = title;
    this.transactions = transactions;
    this.transactionsBalance = transactionsBalance;
    this.transactionsCount = transactionsCount;
    this.transactionsHeader = transactionsHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTransactionsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then calls addView when asked. The parent still sets the root's
   * LayoutParams, and bind gets the root rather than the parent.
   */
  @NonNull
  public static FragmentTransactionsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_transactions_list, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree inflated from fragment_transactions_list, whether or not it came through
   * inflate.
   */
  @NonNull
  public static FragmentTransactionsListBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its ID for the error message.
    int id;
    // Lookups follow alphabetical order of ID, and each assigns id first, so a break leaves id
    // naming the first absent view in that order.
    missingId: {
      id = R.id.action_export;
      // findChildViewById yields null when no descendant matches. The assignment casts to
      // FabOption, so another view class with this ID throws ClassCastException here.
      FabOption actionExport = ViewBindings.findChildViewById(rootView, id);
      if (actionExport == null) {
        break missingId;
      }

      id = R.id.action_filter_period;
      FabOption actionFilterPeriod = ViewBindings.findChildViewById(rootView, id);
      if (actionFilterPeriod == null) {
        break missingId;
      }

      id = R.id.actions;
      ExpandableFab actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.expandableFabLayout;
      ExpandableFabLayout expandableFabLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandableFabLayout == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.overview_balance_currency;
      TextView overviewBalanceCurrency = ViewBindings.findChildViewById(rootView, id);
      if (overviewBalanceCurrency == null) {
        break missingId;
      }

      id = R.id.overview_balance_label;
      TextView overviewBalanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (overviewBalanceLabel == null) {
        break missingId;
      }

      id = R.id.overview_balance_value;
      TextView overviewBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (overviewBalanceValue == null) {
        break missingId;
      }

      id = R.id.overview_count_label;
      TextView overviewCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (overviewCountLabel == null) {
        break missingId;
      }

      id = R.id.overview_count_value;
      TextView overviewCountValue = ViewBindings.findChildViewById(rootView, id);
      if (overviewCountValue == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, so the root's own ID could never
      // match there; the root is taken directly and needs no null check. If the root is not a
      // ConstraintLayout, this cast throws ClassCastException before the remaining three lookups
      // run.
      ConstraintLayout transactions = (ConstraintLayout) rootView;

      id = R.id.transactions_balance;
      ConstraintLayout transactionsBalance = ViewBindings.findChildViewById(rootView, id);
      if (transactionsBalance == null) {
        break missingId;
      }

      id = R.id.transactions_count;
      ConstraintLayout transactionsCount = ViewBindings.findChildViewById(rootView, id);
      if (transactionsCount == null) {
        break missingId;
      }

      id = R.id.transactions_header;
      LinearLayout transactionsHeader = ViewBindings.findChildViewById(rootView, id);
      if (transactionsHeader == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; rootView is cast again and passed alongside
      // transactions, which holds the same view.
      return new FragmentTransactionsListBinding((ConstraintLayout) rootView, actionExport,
          actionFilterPeriod, actions, empty, expandableFabLayout, list, overviewBalanceCurrency,
          overviewBalanceLabel, overviewBalanceValue, overviewCountLabel, overviewCountValue,
          refresh, title, transactions, transactionsBalance, transactionsCount,
          transactionsHeader);
    }
    // Converts the failing ID into its package:type/entry name, for example a message ending in
    // id/refresh when the SwipeRefreshLayout is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
