/*
 * Keeps a list of items of type T and feeds them to a RecyclerView through callbacks rather than
 * subclassing. OnHolderListener picks each item's view type, creates holders of type H and binds
 * items. Row views come from OnLayoutListener or from an inflated layout id. Changes to the list
 * do not notify the view until refresh is called. ItemsListViewHolderBase wires clicks and
 * forwards taps to OnItemClickListener with the item at the holder's position, and
 * OnScrollListener is told the item count whenever the last row is bound.
 */
package cz.mivebex.tap.on.phone.display.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RecyclerListViewAdapter<T, H extends RecyclerListViewAdapter.ItemsListViewHolderBase> extends RecyclerView.Adapter<H> {
  public interface OnLayoutListener {
    View onCreate(ViewGroup parent, int viewType);
  }

  public interface OnHolderListener<T, H> {
    int onGetType(T item);
    H onCreate(RecyclerListViewAdapter adapter, View view, int viewType);
    void onBind(H holder, T item);
  }

  public interface OnItemClickListener<T> {
    void onClick(View view, T item);
  }

  public interface OnScrollListener {
    void onScroll(Integer position);
  }

  private int idItemLayout;
  private List<T> items;
  private RecyclerListView listView;
  private OnLayoutListener onLayoutListener;
  private OnHolderListener onHolderListener;
  private OnItemClickListener onItemClickListener;
  private OnScrollListener onScrollListener;

  /**
   *  Without a layout id the item view has to come from onLayoutListener.
   */
  public RecyclerListViewAdapter() {
    this(-1);
  }

  public RecyclerListViewAdapter(@LayoutRes int layout) {
    idItemLayout = layout;
    items = new ArrayList<>();
  }

  public int getItemViewType(int position) {
    // Without a holder listener, every item shares view type 0.
    if (onHolderListener != null) {
      return onHolderListener.onGetType(items.get(position));
    }
    return 0;
  }

  @Override
  public H onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = null;
    // A layout listener wins over a layout id. With neither, requireNonNull throws
    // NullPointerException, as it also does when no holder listener is set.
    if (onLayoutListener != null) {
      itemView = onLayoutListener.onCreate(parent, viewType);
    } else if (idItemLayout > 0) {
      itemView = LayoutInflater.from(parent.getContext()).inflate(idItemLayout, parent, false);
    }
    Objects.requireNonNull(itemView, "Layout view cannot be null. You need getContent implement onLayoutListener.onCreate() onSignInListener or set setItemLayout()");
    H viewHolder = null;
    if (onHolderListener != null) {
      viewHolder = (H) onHolderListener.onCreate(this, itemView, viewType);
    }
    Objects.requireNonNull(viewHolder, "ViewHolderUsers cannot be null. You need getContent implement setOnHolderListener.onCreate() onSignInListener");
    return viewHolder;
  }

  @SuppressWarnings("all")
  public void onBindViewHolder(H holder, int position) {
    if (onHolderListener != null) {
      onHolderListener.onBind(holder, items.get(position));
    }
    // Fires on every bind of the last position. For example, binding position 9 of 10 items
    // reports 10, so rebinding that row reports again.
    if (onScrollListener != null && position == items.size() - 1) {
      // Scroll to end of list
      onScrollListener.onScroll(items.size());
    }
  }

  public ItemsListViewHolderBase getViewHolder(int position) {
    // Needs setListView to have run. Returns null when no holder for that position is currently
    // laid out.
    return (ItemsListViewHolderBase)listView.findViewHolderForAdapterPosition(position);
  }

  public ItemsListViewHolderBase getViewHolder(T object) {
    // An item not in the list gives position -1, which is passed on unchanged.
    int position = items.indexOf(object);
    return getViewHolder(position);
  }

  @Override
  @Deprecated
  public int getItemCount() {
    // Important! You need use getCount() method
    return getCount();
  }

  public int getCount() {
    return items.size();
  }

  public T get(int position) {
    return items.get(position);
  }

  public List<T> get() {
    // Returns the live backing list, so changes made through it bypass refresh just like the
    // adapter's own mutators.
    return items;
  }

  public void add(T itemINFO, boolean refresh) {
    // Null items are dropped silently. Without refresh, the view only learns of the add on a later
    // refresh call.
    if (itemINFO != null) {
      items.add(itemINFO);
      if (refresh) refresh();
    }
  }

  public void add(T itemINFO) {
    add(itemINFO, false);
  }

  public void set(List<T> items, boolean refresh) {
    // A null or empty list leaves the current items in place, so emptying the list needs clear. A
    // non-empty list is kept by reference, not copied.
    if (items != null && !items.isEmpty()) {
      this.items = items;
      if (refresh) refresh();
    }
  }

  public void set(List<T> items) {
    set(items, false);
  }

  public void remove(int position) {
    items.remove(position);
  }

  public void remove(T item) {
    items.remove(item);
  }

  public boolean isEmpty() {
    return items != null && items.isEmpty();
  }

  public void clear() {
    items.clear();
  }

  public void refresh() {
    notifyDataSetChanged();
  }

  public RecyclerListView getListView() {
    return listView;
  }

  /**
   * This method set in setAdapter() method of RecyclerListView
   */
  public void setListView(RecyclerListView listView) {
    this.listView = listView;
  }

  public void setItemLayout(@LayoutRes int idItemLayout) {
    this.idItemLayout = idItemLayout;
  }

  public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
    this.onLayoutListener = onLayoutListener;
  }

  public void setOnHolderListener(OnHolderListener onHolderListener) {
    this.onHolderListener = onHolderListener;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  public OnItemClickListener getOnItemClickListener() {
    return onItemClickListener;
  }

  public void setOnScrollListener(OnScrollListener onScrollListener) {
    this.onScrollListener = onScrollListener;
  }

  public static abstract class ItemsListViewHolderBase extends RecyclerView.ViewHolder implements View.OnClickListener {
    private RecyclerListViewAdapter adapter;

    /**
     * Click wiring happens here, once per holder. The adapter's item click listener must therefore
     * be set before holders are created, or their views stay unclickable by this code.
     */
    public ItemsListViewHolderBase(RecyclerListViewAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      if (adapter != null) {
        if (adapter.getOnItemClickListener() != null) {
          view.setOnClickListener(this);
          view.setClickable(true);
        }
      }
      // Called from the constructor, so a subclass override of setData runs before that subclass's
      // own field initializers and constructor body.
      setData(view);
    }

    public void onClick(View view) {
      if (adapter != null && adapter.getOnItemClickListener() != null) {
        if (getLayoutPosition() != RecyclerView.NO_POSITION) {
          // It can be empty when you do adapter.notifyDataSetChanged() or call adapter.remove()
          adapter.getOnItemClickListener().onClick(view, adapter.get(getLayoutPosition()));
        }
      }
    }

    public void setData(View view) {
      view.setTag(this);
    }

    public View getView() {
      return itemView;
    }

    public RecyclerListViewAdapter getAdapter() {
      return adapter;
    }
  }
}
