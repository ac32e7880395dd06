/* Stand-in for SwipeToLoadLayout's OnLoadMoreListener: told when the user pulls up at the end. */
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
