package com.syvonex.player.ui.sport

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

abstract class EndlessScrollListener : RecyclerView.OnScrollListener() {
    // Sets the starting page index
    private var currentPage = 0
    // The total number of items in the dataset after the last load
    private var previousTotal = 0
    // true while a page is loading; reset by disableLoading()
    private var loadingEnabled = true

    /**
     * nextPage is 1 on the first call and rises by one per load.
     */
    abstract fun onLoadMore(nextPage: Int)

    fun disableLoading() {
        loadingEnabled = false
    }

    /**
     * Starts paging over from the first page, as for a new listener.
     */
    fun reset() {
        currentPage = 0
        previousTotal = 0
        loadingEnabled = true
    }

    /**
     * On drag start, it loads when every item is laid out on screen and the total has changed
     * since the last load. This path ignores loadingEnabled.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // when dragging starts and all items fit on the screen, load the next page
            val totalItemCount = recyclerView.layoutManager?.itemCount
            // A null total (no layout manager) never triggers a load.
            if (totalItemCount == null || totalItemCount != previousTotal) {
                val visibleItemCount = recyclerView.childCount
                if (totalItemCount != null && totalItemCount == visibleItemCount) {
                    previousTotal = totalItemCount
                    loadNextPage()
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Scroll-based loading works only with a LinearLayoutManager.
        if (recyclerView.layoutManager !is LinearLayoutManager) {
            return
        }
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val visibleItemCount = recyclerView.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

        // the next page loads only after disableLoading() has been called
        if (dy > 0) { // check for scroll down
            // if loading is in progress - skip scroll event
            if (!loadingEnabled) {
                // Check if the count threshold is hit
                if (totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
                    // load when within 10 items of the end of the list
                    // Update the total count
                    previousTotal = totalItemCount
                    // Example: 50 items, 8 visible, first visible at 32. Then 50 - 8 = 42 <= 32 +
                    // 10, so the next page loads.
                    loadNextPage()
                }
            }
        }
    }

    /**
     * loadingEnabled is set after onLoadMore returns. A disableLoading() call made inside
     * onLoadMore is therefore overwritten, and scroll loads stay blocked until disableLoading() is
     * called again.
     */
    private fun loadNextPage() {
        // Increment the current page
        currentPage++
        onLoadMore(currentPage)
        loadingEnabled = true
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 10
    }
}
