package com.melmerix.widget.swipelistView;

/**
 * Fills the menu of a new row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
