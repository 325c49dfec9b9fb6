/* Stand-in for SwipeRecyclerView's SwipeMenuRecyclerView (com.yanzhenjie.recyclerview.swipe): a RecyclerView whose rows can be swiped left to show menu buttons; only the members this app calls. */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Without a SwipeMenuCreator this is a plain RecyclerView. With one, setAdapter wraps the adapter:
 * positions, view types and change notices pass through one to one, and each row whose view type
 * got right-menu items sits in a HorizontalScrollView next to its buttons, so swiping the row left
 * shows them. Left-menu items are not shown.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes effect for adapters set after it. */
    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter != null && menuCreator != null ? new MenuAdapter(adapter) : adapter);
    }

    /**
     * Width of a row's content: the list's inner width. While the list measures itself its own
     * width is not set yet, but its LayoutManager already knows the width being measured for.
     */
    private int rowWidth() {
        LayoutManager layoutManager = getLayoutManager();
        int width = layoutManager != null && layoutManager.getWidth() > 0 ? layoutManager.getWidth() : getWidth();
        return Math.max(0, width - getPaddingLeft() - getPaddingRight());
    }

    private static final class MenuHolder extends ViewHolder {
        final ViewHolder inner;
        final HorizontalScrollView row;

        MenuHolder(View itemView, ViewHolder inner, HorizontalScrollView row) {
            super(itemView);
            this.inner = inner;
            this.row = row;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private final class MenuAdapter extends Adapter<MenuHolder> {

        private final Adapter inner;
        private final SparseArray<SwipeMenu> rightMenus = new SparseArray<>();

        MenuAdapter(Adapter inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition, toPosition);
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        private List<SwipeMenuItem> rightMenu(int viewType) {
            SwipeMenu menu = rightMenus.get(viewType);
            if (menu == null) {
                menu = new SwipeMenu();
                menuCreator.onCreateMenu(new SwipeMenu(), menu, viewType);
                rightMenus.put(viewType, menu);
            }
            return menu.items;
        }

        @Override
        public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder inner = this.inner.createViewHolder(parent, viewType);
            List<SwipeMenuItem> items = rightMenu(viewType);
            if (items.isEmpty()) {
                return new MenuHolder(inner.itemView, inner, null);
            }
            Context context = parent.getContext();
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams contentParams = inner.itemView.getLayoutParams();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rowWidth(),
                    contentParams != null ? contentParams.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            line.addView(inner.itemView, lp);

            // A HorizontalScrollView stays wherever the finger leaves it, so a row can be left
            // half open, unlike SwipeRecyclerView, whose rows snap fully open or fully closed when
            // the finger is lifted.
            HorizontalScrollView row = new HorizontalScrollView(context);
            row.setHorizontalScrollBarEnabled(false);
            row.setOverScrollMode(View.OVER_SCROLL_NEVER);
            row.addView(line, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final MenuHolder holder = new MenuHolder(row, inner, row);

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(context);
                button.setText(item.text);
                button.setTextSize(item.textSize);
                button.setTextColor(item.textColor);
                button.setBackgroundColor(item.backgroundColor);
                button.setGravity(Gravity.CENTER);
                button.setPadding(padding, 0, padding, 0);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (menuItemClickListener != null && position != NO_POSITION) {
                            menuItemClickListener.onItemClick(new SwipeMenuBridge(position, index, holder.row));
                        }
                    }
                });
                line.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(MenuHolder holder, int position) {
            if (holder.row != null) {
                holder.row.scrollTo(0, 0);
                ViewGroup.LayoutParams lp = holder.inner.itemView.getLayoutParams();
                int width = rowWidth();
                if (width > 0 && lp.width != width) {
                    lp.width = width;
                    holder.inner.itemView.setLayoutParams(lp);
                }
            }
            inner.bindViewHolder(holder.inner, position);
        }

        @Override
        public void onViewRecycled(MenuHolder holder) {
            inner.onViewRecycled(holder.inner);
        }
    }
}
