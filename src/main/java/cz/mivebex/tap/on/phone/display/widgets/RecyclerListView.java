/*
 * A RecyclerView that installs a LinearLayoutManager when constructed and links itself to a
 * RecyclerListViewAdapter when that adapter is set, so the adapter can look up its view holders.
 * The deprecated setOnScrollListener switches to a vertical layout. It then reports reaching the
 * end of the list during downward scrolls, at most once per 300 ms.
 */
package cz.mivebex.tap.on.phone.display.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerListView extends RecyclerView {
  public interface OnScrollListener {
    void onScroll(Integer position);
  }

  private RecyclerListView.OnScrollListener onScrollListener;
  /**
   * Time in milliseconds of the last end-of-list report. It starts at 0, so the first check
   * passes.
   */
  private long scrollingThreshHold;

  public RecyclerListView(Context context) {
    super(context);
    ini();
  }

  public RecyclerListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    ini();
  }

  public RecyclerListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    ini();
  }

  private void ini() {
    setLayoutManager(new LinearLayoutManager(getContext()));
    this.scrollingThreshHold = 0;
  }

  public LinearLayoutManager setLayoutManagerVertical() {
    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    setLayoutManager(linearLayoutManager);
    return linearLayoutManager;
  }

  /**
   * This overloads rather than overrides the base setAdapter. A call typed with a plain
   * RecyclerView.Adapter therefore skips linking the list view.
   */
  public void setAdapter(RecyclerListViewAdapter adapter) {
    super.setAdapter(adapter);
    adapter.setListView(this);
  }

  @Override
  public RecyclerListViewAdapter getAdapter() {
    return (RecyclerListViewAdapter) super.getAdapter();
  }

  /**
   * Set listener on reach scrolling to last item of list
   */
  @Deprecated
  public void setOnScrollListener(RecyclerListView.OnScrollListener listener) {
    this.onScrollListener = listener;
    // Replaces any earlier layout manager. Each call also adds another RecyclerView scroll
    // listener, while only the latest callback is kept.
    final LinearLayoutManager linearLayoutManager = setLayoutManagerVertical();
    addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
          int visibleItemCount = linearLayoutManager.getChildCount();
          int firstVisibleItems = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
          int totalItemCount = linearLayoutManager.getItemCount();
          boolean threshHold = System.currentTimeMillis() - scrollingThreshHold > 300;
          // Make sure you detect reaching end of list only one time
          if (threshHold && (visibleItemCount + firstVisibleItems >= totalItemCount) && onScrollListener != null) {
            scrollingThreshHold = System.currentTimeMillis();
            onScrollListener.onScroll(totalItemCount);
          }
        }
      }
    });
  }
}
