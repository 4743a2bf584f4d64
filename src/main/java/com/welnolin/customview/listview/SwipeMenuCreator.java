package com.welnolin.customview.listview;

/**
 * Fills the menu of each row; called once for every new row.
 */
public interface SwipeMenuCreator {

    /**
     * Called only when a row is first made. A recycled row keeps its menu, so the items cannot
     * depend on position.
     */
    void create(SwipeMenu menu);
}
