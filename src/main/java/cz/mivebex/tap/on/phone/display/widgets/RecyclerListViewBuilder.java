/*
 * Collects a RecyclerListView, an adapter and the adapter callbacks; create then wires them
 * together and returns the view. Fixed size defaults to true. The view, adapter and holder
 * listener are required and checked with requireNonNull. The layout, click and scroll listeners
 * are applied only when set, so unset ones leave whatever the adapter already has.
 */
package cz.mivebex.tap.on.phone.display.widgets;

import java.util.Objects;

public class RecyclerListViewBuilder {
  private RecyclerListView listView;
  private RecyclerListViewAdapter adapter;
  private RecyclerListViewAdapter.OnLayoutListener onItemLayoutListener;
  private RecyclerListViewAdapter.OnHolderListener onHolderListener;
  private RecyclerListViewAdapter.OnItemClickListener onItemClickListener;
  private RecyclerListViewAdapter.OnScrollListener onScrollListener;
  private boolean hasFixedSize;


  public RecyclerListViewBuilder(RecyclerListView listView) {
    this.listView = listView;
    this.hasFixedSize = true;
  }

  /**
   * Static shortcut for the constructor, for chained calls.
   */
  public static RecyclerListViewBuilder build(RecyclerListView listView) {
    return new RecyclerListViewBuilder(listView);
  }

  public RecyclerListViewBuilder setAdapter(RecyclerListViewAdapter adapter) {
    this.adapter = adapter;
    return this;
  }

  public RecyclerListViewBuilder setHasFixedSize(boolean hasFixedSize) {
    this.hasFixedSize = hasFixedSize;
    return this;
  }

  public RecyclerListViewBuilder setOnLayoutListener(RecyclerListViewAdapter.OnLayoutListener listener) {
    this.onItemLayoutListener = listener;
    return this;
  }

  public RecyclerListViewBuilder setOnHolderListener(RecyclerListViewAdapter.OnHolderListener listener) {
    this.onHolderListener = listener;
    return this;
  }

  public RecyclerListViewBuilder setOnItemClickListener(RecyclerListViewAdapter.OnItemClickListener listener) {
    this.onItemClickListener = listener;
    return this;
  }

  public RecyclerListViewBuilder setOnScrollListener(RecyclerListViewAdapter.OnScrollListener listener) {
    this.onScrollListener = listener;
    return this;
  }

  public RecyclerListView create() {
    Objects.requireNonNull(listView, "RecyclerListView is null. You need to provide the view instance.");
    listView.setHasFixedSize(hasFixedSize);
    // The adapter is attached before the holder listener is checked, so a missing holder listener
    // throws after the view already has the adapter.
    Objects.requireNonNull(adapter, "Adapter is null. You need getContent setAdapter() with an instance.");
    listView.setAdapter(adapter);
    // RecyclerListView.setAdapter already links the view, so this repeats the same assignment.
    adapter.setListView(listView);
    if (onItemLayoutListener != null) {
      adapter.setOnLayoutListener(onItemLayoutListener);
    }
    Objects.requireNonNull(onHolderListener, "Holder onSignInListener is null. You need getContent setOnHolderListener() with the creation and binding of holder view.");
    adapter.setOnHolderListener(onHolderListener);
    if (onItemClickListener != null) {
      adapter.setOnItemClickListener(onItemClickListener);
    }
    if (onScrollListener != null) {
      adapter.setOnScrollListener(onScrollListener);
    }
    return listView;
  }
}
