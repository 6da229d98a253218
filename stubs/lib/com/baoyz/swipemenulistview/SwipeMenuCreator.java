// Stand-in for the SwipeMenuCreator of baoyz's SwipeMenuListView library (not the library).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
