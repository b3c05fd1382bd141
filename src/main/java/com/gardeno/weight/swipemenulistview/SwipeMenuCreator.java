package com.gardeno.weight.swipemenulistview;

/**
 * Fills the menu that is shown when a row of a SwipeMenuListView is swiped to the left.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
