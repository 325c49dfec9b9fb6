/*
 * Flattens sectioned data, supplied through callback interfaces, into one list of rows for a
 * RecyclerView, and passes binding, row heights and taps back to those callbacks. placeHolderType
 * asks the section, head, item and foot callbacks for counts and layout IDs. It builds one
 * IncrementModel per row, in the order head, items, foot for each section. The notify methods copy
 * that result into typePlaceList, which getItemCount, getItemViewType and onBindViewHolder then
 * read. The item callback comes through the constructor; the other callbacks are set through
 * setters before a notify call.
 */
package com.ct.incrementadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows nothing until notifyAllDataSetChanged or notifyItemDataSetChange is first called, because
 * typePlaceList starts empty and is filled only there.
 */
public class IncrementAdapter extends RecyclerView.Adapter<IncrementHolder> {

    /**
     * Row kinds stored in IncrementModel.type. The adapter itself tells rows apart by which of
     * headIndex, indexPath or footIndex is set, and it uses layout IDs, not these constants, as
     * view types.
     */
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_FOOT = 2;

    public static final int TYPE_ITEM = 3;

    /**
     * Snapshot of the flattened rows, one IncrementModel per adapter position. Example: two
     * sections with heads, 2 and 1 items, and a foot only on section 1 give H0, (0,0), (0,1), H1,
     * (1,0), F1, which is six rows.
     */
    private List<IncrementModel> typePlaceList = new ArrayList<>();

    /**
     * When null, placeHolderType treats the data as one section, index 0, with no heads or feet.
     */
    private IncrementSection mIncrementSection;

    private IncrementHead mIncrementHead;
    private IncrementFoot mIncrementFoot;
    /**
     * Required: placeHolderType and onBindViewHolder call it without a null check.
     */
    private IncrementItem mIncrementItem;

    private IncrementHeadSelect mIncrementHeadSelect;
    private IncrementFootSelect mIncrementFootSelect;
    private IncrementItemSelect mIncrementItemSelect;

    /**
     * Height callbacks may return null to leave layoutParams.height unchanged.
     */
    private IncrementHeadHeight mIncrementHeadHeight;
    private IncrementFootHeight mIncrementFootHeight;
    private IncrementItemHeight mIncrementItemHeight;

    private IncrementItemLongSelect mIncrementItemLongSelect;

    public IncrementAdapter(IncrementItem incrementItem){
        this.mIncrementItem = incrementItem;
    }


    @Override
    public IncrementHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the row's layout resource ID (see getItemViewType), so it can be inflated
        // directly. Passing parent with attachToRoot false gives the view layout params from the
        // parent without adding it to the parent.
        return new IncrementHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public int getItemViewType(int position) {

        // Using the layout ID as the view type makes rows with the same layout share recycled
        // holders, while rows with different layouts never receive each other's views.
        return typePlaceList.get(position).getLayoutID();
    }

    @Override
    public void onBindViewHolder(final IncrementHolder holder, int position) {

        // Edited in place and set back below, so that a height callback can override the row's
        // height.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();

        // Rows built by placeHolderType have exactly one of headIndex, indexPath and footIndex
        // set, so only one of the three branches below runs.
        final IncrementModel model = typePlaceList.get(holder.getAdapterPosition());

        if (model.getHeadIndex() != null){//判断是否是头部

            // Not null-checked because head rows are built only while mIncrementHead is set.
            mIncrementHead.willDisplayHead(model.getHeadIndex(), holder);

            if (mIncrementHeadHeight != null) {
                Integer headHeight = mIncrementHeadHeight.heightForHeadInSection(model.getHeadIndex());
                if (headHeight != null) {
                    layoutParams.height = headHeight;
                }
            }
        }
        if (model.getIndexPath() != null) {//判断是否是item

            mIncrementItem.willDisplayItem(model.getIndexPath(), holder);

            if (mIncrementItemHeight != null) {
                Integer itemHeight = mIncrementItemHeight.heightForRowAtIndexPath(model.getIndexPath());
                if (itemHeight != null) {
                    layoutParams.height = itemHeight;
                }
            }
        }
        if (model.getFootIndex() != null) {//判断是否是尾部

            mIncrementFoot.willDisplayFoot(model.getFootIndex(), holder);

            if (mIncrementFootHeight != null) {
                Integer footHeight = mIncrementFootHeight.heightForFootInSection(model.getFootIndex());
                if (footHeight != null) {
                    layoutParams.height = footHeight;
                }
            }
        }

        // Reassigning the params makes the view request a new layout with the changed height.
        holder.itemView.setLayoutParams(layoutParams);

        // Listeners are replaced on every bind and read the position only when tapped, so a
        // recycled holder never acts for the row it showed before.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Looks the row up again at click time, so the callback gets the row's current
                // position rather than the one captured at bind time. Between a notify call and
                // the next layout the position is unknown, and the tap is dropped.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // A head, item or foot tap reaches only its own select callback; a tap with no
                // matching callback does nothing.
                final IncrementModel model = typePlaceList.get(holder.getAdapterPosition());

                if (model.getHeadIndex() != null) {
                    if (mIncrementHeadSelect != null) {
                        mIncrementHeadSelect.didSelectHeadInSection(model.getHeadIndex());
                    }
                }
                if (model.getIndexPath() != null) {
                    if (mIncrementItemSelect != null) {
                        mIncrementItemSelect.didSelectItemIndexPath(model.getIndexPath());
                    }
                }

                if (model.getFootIndex() != null) {
                    if (mIncrementFootSelect != null) {
                        mIncrementFootSelect.didSelectFootInSection(model.getFootIndex());
                    }
                }
            }
        });
        // Only item rows with a long-select callback consume the long press. For heads, feet, or
        // when no callback is set, it returns false, so the press can still end as an ordinary
        // tap.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return false;
                }
                final IncrementModel model = typePlaceList.get(holder.getAdapterPosition());

                boolean isLongClick = false;

                if (model.getIndexPath() != null) {
                    if (mIncrementItemLongSelect != null) {
                        mIncrementItemLongSelect.didLongSelectItemIndexPath(model.getIndexPath());

                        isLongClick = true;
                    }
                }
                return isLongClick;
            }
        });
    }

    @Override
    public int getItemCount() {
        return typePlaceList.size();
    }


    /**
     * Rebuilds the row list from the callbacks' current answers instead of reading typePlaceList,
     * so the result can differ from what is on screen until the next notify. Returns null for a
     * head or foot position. In the six-row example, position 2 gives IndexPath(0,1) and position
     * 3 gives null.
     */
    public IndexPath itemIndexPath(int  position){
        return placeHolderType().get(position).getIndexPath();
    }


    /**
     * Asks the callbacks section by section. A null layout ID from the head or foot callback
     * leaves that row out, while each item index from 0 up to the item count minus one always gets
     * a row, whatever layout ID comes back.
     */
    private List<IncrementModel> placeHolderType() {

        List<IncrementModel> typeList = new ArrayList<>();

        if (mIncrementSection != null) {

            Integer sectionNum = mIncrementSection.numberOfSection();//获取section数量

            for (int sectionIndex = 0; sectionIndex < sectionNum; sectionIndex++) {//遍历section

                if (mIncrementHead != null) {//非空判断
                    Integer headLayout = mIncrementHead.sectionHeadLayoutForSection(sectionIndex);
                    if (headLayout != null) {
                        // Head rows pass the section as headIndex and null as footIndex; the foot
                        // row below does the reverse.
                        typeList.add(new IncrementModel(sectionIndex, null, headLayout));
                    }
                }

                // Asked once per section; a count of zero still leaves that section's head and
                // foot rows.
                Integer itemNum = mIncrementItem.numberOfItemInSection(sectionIndex);

                for (int itemIndex = 0; itemIndex < itemNum; itemIndex++) {
                    Integer itemLayout = mIncrementItem.itemLayoutForIndexPath(new IndexPath(sectionIndex, itemIndex));

                    typeList.add(new IncrementModel(new IndexPath(sectionIndex, itemIndex), itemLayout));

                }

                if (mIncrementFoot != null) {//判空

                    Integer footLayout = mIncrementFoot.sectionFootLayoutForSection(sectionIndex);

                    if (footLayout != null) {
                        typeList.add(new IncrementModel(null, sectionIndex, footLayout));
                    }
                }
            }

        }else {
            // Without a section callback only section 0 is queried, and the head and foot
            // callbacks are not consulted.
            Integer itemNum = mIncrementItem.numberOfItemInSection(0);

            for (int itemIndex = 0; itemIndex < itemNum; itemIndex++) {
                Integer itemLayout = mIncrementItem.itemLayoutForIndexPath(new IndexPath(0, itemIndex));

                typeList.add(new IncrementModel(new IndexPath(0, itemIndex), itemLayout));

            }
        }

        return typeList;
    }

    /**
     * Setters only store the callback; the row list changes on the next notify call.
     */
    public void setIncrementSection(IncrementSection mIncrementSection) {
        this.mIncrementSection = mIncrementSection;
    }

    public void setIncrementHead(IncrementHead mIncrementHead) {
        this.mIncrementHead = mIncrementHead;
    }

    public void setIncrementFoot(IncrementFoot mIncrementFoot) {
        this.mIncrementFoot = mIncrementFoot;
    }

    public void setIncrementItemSelect(IncrementItemSelect mIncrementItemSelect) {
        this.mIncrementItemSelect = mIncrementItemSelect;
    }

    public void setIncrementHeadSelect(IncrementHeadSelect mIncrementHeadSelect) {
        this.mIncrementHeadSelect = mIncrementHeadSelect;
    }

    public void setIncrementFootSelect(IncrementFootSelect mIncrementFootSelect) {
        this.mIncrementFootSelect = mIncrementFootSelect;
    }

    public void setIncrementItemHeight(IncrementItemHeight mIncrementItemHeight) {
        this.mIncrementItemHeight = mIncrementItemHeight;
    }

    public void setIncrementHeadHeight(IncrementHeadHeight mIncrementHeadHeight) {
        this.mIncrementHeadHeight = mIncrementHeadHeight;
    }

    public void setIncrementFootHeight(IncrementFootHeight mIncrementFootHeight) {
        this.mIncrementFootHeight = mIncrementFootHeight;
    }

    public void setIncrementItemLongSelect(IncrementItemLongSelect mIncrementItemLongSelect) {
        this.mIncrementItemLongSelect = mIncrementItemLongSelect;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter the adapter's rows
     * directly, and RecyclerView learns of them only through a notify call.
     */
    public List<IncrementModel> getTypePlaceList() {
        return typePlaceList;
    }

    /**
     * Rebuilds every row and redraws the whole list, which covers changes to counts, sections or
     * layouts.
     */
    public void notifyAllDataSetChanged() {
        typePlaceList.clear();
        typePlaceList.addAll(placeHolderType());
        super.notifyDataSetChanged();
    }

    /**
     * Rebuilds the whole row list but tells RecyclerView only that the row at position changed. It
     * suits edits that keep the number and order of rows; other rows are not rebound.
     */
    public void notifyItemDataSetChange(int position) {
        typePlaceList.clear();
        typePlaceList.addAll(placeHolderType());
        super.notifyItemChanged(position);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface IncrementSection {

        /**
         * Each section becomes head, items, foot in placeHolderType.
         */
        Integer numberOfSection();
    }

    public interface IncrementItem {

        Integer numberOfItemInSection(Integer section);//设置item数量

        Integer itemLayoutForIndexPath(IndexPath indexPath);//设置item布局文件ID

        void willDisplayItem(IndexPath indexPath, IncrementHolder holder);//设置item绑定数据和事件
    }

    public interface IncrementFoot {

        /**
         * Returning null gives the section no foot row.
         */
        Integer sectionFootLayoutForSection(Integer section);

        void willDisplayFoot(Integer section, IncrementHolder holder);
    }

    public interface IncrementHead {

        /**
         * Returning null gives the section no head row.
         */
        Integer sectionHeadLayoutForSection(Integer section);

        void willDisplayHead(Integer section, IncrementHolder holder);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface IncrementHeadSelect {

        void didSelectHeadInSection(Integer section);
    }

    public interface IncrementFootSelect {

        void didSelectFootInSection(Integer section);
    }

    public interface IncrementItemSelect {

        void didSelectItemIndexPath(IndexPath indexPath);
    }

    public interface IncrementItemLongSelect {
        void didLongSelectItemIndexPath(IndexPath indexPath);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface IncrementHeadHeight {

        /**
         * Returning null keeps the row's current height; any other value becomes
         * layoutParams.height in pixels.
         */
        Integer heightForHeadInSection(Integer section);
    }

    public interface IncrementFootHeight {

        Integer heightForFootInSection(Integer section);
    }

    public interface IncrementItemHeight {

        Integer heightForRowAtIndexPath(IndexPath indexPath);
    }

}
