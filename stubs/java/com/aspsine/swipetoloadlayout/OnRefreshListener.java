/* Stand-in for SwipeToLoadLayout's OnRefreshListener: told when the user pulls down to refresh. */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
