/*
 * Wraps a ListPopupWindow that lists the adapter's rows under a clickable header for creating a
 * new team. show() must be called first: it builds the window, sets the header and anchor, and
 * measures the row height, but displays nothing. showAtPosition() then sets the height and
 * vertical offset from the row count and shows the window; before show() or after dismiss() it
 * does nothing. The height is capped at four rows.
 */
package com.syvonex.player.ui.createEvent.custom.popup_menu.teams

import android.content.Context
import android.os.Build
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.syvonex.player.auth.UiUtils
import com.syvonex.player.core.util.DimensionHelper
import com.syvonex.player.ui.createEvent.custom.popup_menu.list_popup_window.ListPopupWindow
import syvonex.socialgoal.R

class TeamSuggestionPopup(private val adapter: BaseAdapter, private val widthPx: Int, private val newTeamLabelRes: Int = R.string.create_event_create_new_team) {
    private val dropDownStyle = R.style.DropDownStyle
    /**
     * Null means no window has been built. dismiss() resets it to null, so a later
     * showAtPosition() does nothing until show() runs again.
     */
    private var popupWindow: ListPopupWindow? = null
    private var createIcon: VectorDrawableCompat? = null
    private var maxHeight: Int? = null
    private var itemHeight: Int? = null
    private var anchorView: View? = null

    fun dismiss() {
        if (popupWindow != null && popupWindow!!.isShowing()) {
            popupWindow!!.dismiss()
        }
        popupWindow = null
    }

    fun isShowing(): Boolean {
        return popupWindow?.isShowing() ?: false
    }

    fun show(context: Context, anchor: View, myListener: AdapterView.OnItemClickListener, newTeamClickedListener: View.OnClickListener) {
        if (popupWindow != null) {
            dismiss()
        }
        // Built once and reused by later show() calls; it must exist before createHeaderView,
        // which sets it on the header icon.
        if (createIcon == null) {
            createIcon = UiUtils.createTintedDrawable(context, R.color.color_primary, R.drawable.icv_create_event_pic_plus)
        }
        anchorView = anchor
        itemHeight = DimensionHelper.getDimensionFromResource(context, R.dimen.create_event_team_autocomplete_item)
        // Caps the popup at four rows, e.g. a 50 px row gives a 200 px maximum.
        maxHeight = itemHeight!! * 4
        // The theme wrapper applies DropDownStyle to the window without changing the caller's
        // context.
        val contextWrapped = ContextThemeWrapper(context, dropDownStyle)
        popupWindow = ListPopupWindow(contextWrapped)
        popupWindow!!.setSoftInputMode(16)
        popupWindow!!.setHeaderView(createHeaderView(context, newTeamClickedListener))
        popupWindow!!.setHorizontalOffset(0)
        popupWindow!!.setVerticalOffset(calculateYOffset(4))
        popupWindow!!.setDropDownGravity(8388693)
        popupWindow!!.setAnchorView(anchor)
        popupWindow!!.setAdapter(adapter)
        popupWindow!!.setContentWidth(widthPx)
        popupWindow!!.setOnItemClickListener(myListener)
    }

    /**
     * With 50 px rows and no top offset, 2 rows give 100 px; 5 rows give 250 px, which is cut to
     * the 200 px maximum.
     */
    private fun calculateHeight(countToShow: Int): Int {
        val height = itemHeight!! * countToShow + getTopOffset()
        return Math.min(height, maxHeight!!)
    }

    /**
     * Adds 48 px to the height and offset on SDK 21 and lower, and nothing on newer versions.
     */
    private fun getTopOffset(): Int =
        if (Build.VERSION.SDK_INT <= 21) {
            48
        } else {
            0
        }

    /**
     * A negative offset moves the popup up from the anchor by the rows plus one. With 50 px rows,
     * a count of 2 gives -(50 * 3) = -150; a count of 9 is clamped to 4 and gives -250.
     */
    private fun calculateYOffset(countToShow: Int): Int {
        val normalizedCount = Math.min(countToShow, 4)
        return -(itemHeight!! * (normalizedCount + 1) + getTopOffset())
    }

    fun showAtPosition(position: Int) {
        // Refreshes the list from the adapter's current data before it is measured and shown.
        adapter.notifyDataSetChanged()
        if (popupWindow != null) {
            if (!popupWindow!!.isShowing()) {
                popupWindow!!.setInputMethodMode(1)
            }
            popupWindow!!.setVerticalOffset(calculateYOffset(position + 1))
            popupWindow!!.setAnchorView(anchorView)
            popupWindow!!.setHeight(calculateHeight(position + 1)) // +1 is for header
            popupWindow!!.show()

            // getListView() is read only after show(), once the window has built its list.
            val listView = popupWindow!!.getListView()
            listView!!.setOverScrollMode(View.OVER_SCROLL_NEVER)
        }
    }

    private fun createHeaderView(context: Context, listener: View.OnClickListener): View {
        // Inflated without a parent, since the ListPopupWindow places the header itself.
        val view = LayoutInflater.from(context).inflate(R.layout.popup_team_header, null)
        view.setOnClickListener(listener)
        val name = view.findViewById<TextView>(R.id.team_name)
        name.setText(newTeamLabelRes)
        val icon = view.findViewById<ImageView>(R.id.create_team_icon)
        icon.setImageDrawable(createIcon)
        view.setOnClickListener(listener)
        return view
    }
}
