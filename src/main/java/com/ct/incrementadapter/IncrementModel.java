/*
 * Describes one flattened row of IncrementAdapter: which section head, item IndexPath or section
 * foot it stands for, plus the layout ID the adapter uses as its view type. The two-argument
 * constructor builds item rows and the three-argument one builds head or foot rows.
 */
package com.ct.incrementadapter;

public class IncrementModel {

    private IndexPath indexPath;

    private Integer headIndex;
    private Integer footIndex;

    private Integer layoutID;
    private Integer type;



    IncrementModel(IndexPath indexPath, Integer layoutID) {
        this.indexPath = indexPath;
        this.layoutID = layoutID;
        this.type = IncrementAdapter.TYPE_ITEM;
    }

    /**
     * If both indexes are non-null, the foot check runs last and type becomes TYPE_FOOT. If both
     * are null, type stays null.
     */
    IncrementModel(Integer headIndex, Integer footIndex, Integer layoutID) {
        this.headIndex = headIndex;
        this.footIndex = footIndex;
        this.layoutID = layoutID;

        if (this.headIndex != null) {
            this.type = IncrementAdapter.TYPE_HEAD;
        }

        if (this.footIndex != null) {
            this.type = IncrementAdapter.TYPE_FOOT;
        }
    }

    public IndexPath getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(IndexPath indexPath) {
        this.indexPath = indexPath;
    }

    public Integer getHeadIndex() {
        return headIndex;
    }

    public void setHeadIndex(Integer headIndex) {
        this.headIndex = headIndex;
    }

    public Integer getFootIndex() {
        return footIndex;
    }

    public void setFootIndex(Integer footIndex) {
        this.footIndex = footIndex;
    }

    public Integer getLayoutID() {
        return layoutID;
    }

    public void setLayoutID(Integer layoutID) {
        this.layoutID = layoutID;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
