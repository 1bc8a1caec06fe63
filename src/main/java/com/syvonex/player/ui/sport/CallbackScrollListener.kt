package com.syvonex.player.ui.sport

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * RecyclerView scroll listener that invokes a callback with the next page number
 * when the list is scrolled near its end.
 */
class CallbackScrollListener(
    private val loadMoreCallback: ((Int) -> Unit)? = null
) : RecyclerView.OnScrollListener() {

    // Sets the starting page index
    private var currentPage = 0
    // The total number of items in the dataset after the last load
    private var previousTotal = 0
    // true while a page is loading; reset by disableLoading()
    private var loadingEnabled = true

    /**
     * This re-arms scroll-triggered loading. Until it is called after a load, onScrolled never
     * loads another page.
     */
    fun disableLoading() {
        loadingEnabled = false
    }

    /**
     * On drag start, it loads when all items fit on screen and the total differs from the last
     * load. Otherwise short lists could never scroll far enough to trigger loading. loadingEnabled
     * is not checked here.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // when dragging starts and all items fit on the screen, load the next page
            val totalItemCount = recyclerView.layoutManager?.itemCount
            // A missing layout manager yields null, and then nothing loads.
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
        // Other layout managers never trigger scroll-based loading.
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
                    // Example: 50 items, 8 visible, first visible at 32. Then 42 <= 42, so page
                    // loading starts.
                    loadNextPage()
                }
            }
        }
    }

    /**
     * With a null callback, the page counter still advances and loading stays blocked, so page
     * numbers keep counting.
     */
    private fun loadNextPage() {
        // Increment the current pages
        currentPage++
        loadMoreCallback?.invoke(currentPage)
        // This is set after the callback, so a disableLoading() made inside the callback does not
        // take effect.
        loadingEnabled = true
    }

    companion object {
        /**
         * The minimum amount of items to have below your current scrollPos before loading more.
         */
        private const val VISIBLE_THRESHOLD = 10
    }
}
