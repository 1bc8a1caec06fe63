/*
 * Shows a titled list popup anchored to a view. show closes any open popup, builds a themed
 * ListPopupWindow with a header holding the title, sets the width from the widest measured item,
 * and caps the height when the measured items are taller than the space available. Measuring
 * widths also fills contentHeight, which show reads right after, so computeWidth must run before
 * the height check. Clicking the header or its text dismisses the popup.
 */
package com.syvonex.player.ui.createEvent.custom.popup_menu;

import android.content.Context;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.syvonex.player.ui.createEvent.custom.popup_menu.list_popup_window.ListPopupWindow;

import syvonex.socialgoal.R;

public class PopupMenuWindow {

    private final ListAdapter adapter;
    private final String title;
    /**
     * Null whenever no popup is showing; dismissPopup resets it.
     */
    private ListPopupWindow popupWindow;
    /**
     * Sum of the item heights from the latest measurement, without the header; 0 until
     * computeWidth runs.
     */
    private int contentHeight = 0;

    public PopupMenuWindow(final ListAdapter adapter, final String title) {
        this.adapter = adapter;
        this.title = title;
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;

        }
    }

    public void show(final Context context, final View anchor, AdapterView.OnItemClickListener listener) {
        // Closing any previous popup first keeps at most one popup open per instance.
        if (popupWindow != null)
            dismissPopup();
        // The popup is built in an AppTheme context, but the header is inflated with the caller's
        // context.
        Context contextThemeWrapper = new ContextThemeWrapper(context, R.style.AppTheme);
        popupWindow = new ListPopupWindow(contextThemeWrapper);
        // The popup is drawn over its anchor rather than below it.
        PopupWindowCompat.setOverlapAnchor(popupWindow.popup, true);
        popupWindow.setHeaderView(createHeaderView(context, title));
        popupWindow.setHeaderPosition(0);
        popupWindow.setDropDownGravity(Gravity.BOTTOM | Gravity.END);
        popupWindow.setAnchorView(anchor);
        popupWindow.setAdapter(adapter);
        // Must run before the height check, because measuring the width is also what fills
        // contentHeight.
        int width = computeWidth(context, adapter);
        popupWindow.setWidth(width);
        // Example: 900 px available and 1200 px of items sets the height to 920; with 800 px of
        // items the height is left to ListPopupWindow.
        int maxHeight = popupWindow.popup.getMaxAvailableHeight(anchor, 0);
        int valueToSubtractOffsets = 20;
        if (maxHeight < contentHeight)
            popupWindow.setHeight(maxHeight + valueToSubtractOffsets);
        popupWindow.setOnItemClickListener(listener);
        popupWindow.show();


    }

    /**
     * Content narrower than the display gets at least 60% of the display width. Example: 400 px content on
     * a 1080 px display gives 648. Wider content keeps its measured width.
     */
    private int computeWidth(Context context, ListAdapter adapter) {
        int width = measureContentWidth(context, adapter);
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (width < displayWidth)
            return Math.max(width, (int) (0.6 * displayWidth));

        return width;
    }

    // Measures every item; also sums their heights into contentHeight.
    private int measureContentWidth(Context context, ListAdapter adapter) {
        // Reset so that repeated shows do not add heights onto the previous total.
        contentHeight = 0;
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        final ListAdapter lAdapter = adapter;
        // Unspecified specs let each row take its natural size.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = lAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // A row view is reused only while consecutive items share a view type; a change drops
            // it, so the adapter is never given a row of another type.
            final int positionType = lAdapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // One FrameLayout is created on first use and reused for all items; it serves only as
            // the parent passed to getView.
            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(context);
            }

            // With an empty adapter the loop never runs, so the width is 0 and computeWidth
            // returns 60% of the display width.
            itemView = lAdapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentHeight += itemView.getMeasuredHeight();

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }


    private View createHeaderView(Context context, String title) {
        // Inflated with a null root, so layout parameters on the header layout's root are not
        // applied.
        View popUpHeader = LayoutInflater.from(context).inflate(R.layout.pop_up_header, null);
        View.OnClickListener oncClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();

            }
        };

        // The header and its EditText both dismiss on click, since a click on the EditText goes to
        // the EditText itself rather than to the header.
        popUpHeader.setOnClickListener(oncClickListener);
        EditText editText = (EditText) popUpHeader.findViewById(R.id.item_name);
        // The title is shown in the header's item_name field.
        editText.setText(title);
        editText.setOnClickListener(oncClickListener);
        return popUpHeader;

    }

}
