/* Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library.adapter.base): an adapter over the caller's own list, with item and child click routing and a load-more footer; only the members this app calls. */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps the list it is given (callers change it and call notifyDataSetChanged).
 * Positions given to the click listeners index that list. While load-more is on and the list is
 * not empty, one footer row follows the data; binding it asks for the next page once, and the
 * caller answers with loadMoreComplete (ask again at the next end), loadMoreEnd (stop, show
 * "no more") or loadMoreFail (a tap on the footer asks again).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    private static final int FOOTER_VIEW_TYPE = 0x00000555;
    private static final int IDLE = 0, LOADING = 1, FAIL = 2, END = 3;

    final List<T> data;
    private final int layoutResId;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private int loadMoreStatus = IDLE;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        this.loadMoreEnabled = true;
        this.loadMoreStatus = IDLE;
    }

    public void setEnableLoadMore(boolean enable) {
        boolean shown = footerShown();
        loadMoreEnabled = enable;
        if (shown != footerShown()) {
            notifyDataSetChanged();
        }
    }

    /** Turns load-more off while the rows do not fill the RecyclerView (nothing to scroll). */
    public void disableLoadMoreIfNotFullPage() {
        if (data.isEmpty() || recyclerView == null
                || (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1))) {
            setEnableLoadMore(false);
        }
    }

    public void loadMoreComplete() {
        setLoadMoreStatus(IDLE);
    }

    public void loadMoreEnd() {
        setLoadMoreStatus(END);
    }

    public void loadMoreFail() {
        setLoadMoreStatus(FAIL);
    }

    private void setLoadMoreStatus(int status) {
        loadMoreStatus = status;
        if (footerShown()) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    void dispatchItemChildClick(View view, int position) {
        if (onItemChildClickListener != null && position >= 0 && position < data.size()) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    private boolean footerShown() {
        return loadMoreEnabled && loadMoreListener != null && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return data.size() + (footerShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= data.size() ? FOOTER_VIEW_TYPE : getDefItemViewType(position);
    }

    /** View type of a data row; the multi-type adapter returns the row's item type. */
    int getDefItemViewType(int position) {
        return 0;
    }

    /** Layout of a data row of the given view type. */
    int getLayoutId(int viewType) {
        return layoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder;
        if (viewType == FOOTER_VIEW_TYPE) {
            holder = new BaseViewHolder(createFooterView(parent));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreStatus == FAIL) {
                        loadMoreStatus = IDLE;
                        notifyItemChanged(data.size());
                    }
                }
            });
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
            holder = new BaseViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.dataPosition();
                    if (onItemClickListener != null && position >= 0 && position < data.size()) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                }
            });
        }
        holder.adapter = this;
        // Callers use BaseViewHolder itself as K.
        return (K) holder;
    }

    private static TextView createFooterView(ViewGroup parent) {
        TextView footer = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                parent.getResources().getDisplayMetrics());
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return footer;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() != FOOTER_VIEW_TYPE) {
            convert(holder, data.get(position));
            return;
        }
        if (loadMoreStatus == IDLE && loadMoreListener != null) {
            loadMoreStatus = LOADING;
            final RequestLoadMoreListener listener = loadMoreListener;
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMoreRequested();
                }
            };
            // Not from inside the RecyclerView's layout pass, where the caller's notify calls are not allowed.
            if (recyclerView != null) {
                recyclerView.post(request);
            } else {
                holder.itemView.post(request);
            }
        }
        TextView footer = (TextView) holder.itemView;
        footer.setText(loadMoreStatus == FAIL ? "加载失败，请点我重试"
                : loadMoreStatus == END ? "没有更多数据了" : "正在加载中...");
    }
}
