package com.syvonex.player.ui.createEvent.custom.popup_menu.list_popup_window;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A copy of the support library's ListPopupWindow, cut down to what the create-event popups use,
 * with a header view (the support class calls it the prompt view) shown above or below the list.
 * The list and the header sit in a {@link #popup} window that drops down from the anchor view.
 */
public class ListPopupWindow {

    /**
     * The header is shown above the list.
     */
    public static final int HEADER_POSITION_ABOVE = 0;

    /**
     * The header is shown below the list.
     */
    public static final int HEADER_POSITION_BELOW = 1;

    private static final int[] OFFSET_ATTRS = {
            android.R.attr.dropDownHorizontalOffset,
            android.R.attr.dropDownVerticalOffset
    };

    /**
     * The window that holds the list and the header. Callers reach it for the PopupWindow settings
     * this class does not wrap.
     */
    public final PopupWindow popup;

    private final Context context;
    private final Rect tempRect = new Rect();

    private ListAdapter adapter;
    private ListView dropDownList;
    private DataSetObserver observer;

    private int dropDownHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int dropDownWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int dropDownHorizontalOffset;
    private int dropDownVerticalOffset;
    private boolean dropDownVerticalOffsetSet;
    private int dropDownGravity = Gravity.NO_GRAVITY;

    private View headerView;
    private int headerPosition = HEADER_POSITION_ABOVE;

    private View dropDownAnchorView;
    private AdapterView.OnItemClickListener itemClickListener;

    public ListPopupWindow(Context context) {
        this.context = context;

        final TypedArray a = context.obtainStyledAttributes(null, OFFSET_ATTRS,
                android.R.attr.listPopupWindowStyle, 0);
        dropDownHorizontalOffset = a.getDimensionPixelOffset(0, 0);
        dropDownVerticalOffset = a.getDimensionPixelOffset(1, 0);
        if (dropDownVerticalOffset != 0) {
            dropDownVerticalOffsetSet = true;
        }
        a.recycle();

        popup = new PopupWindow(context, null, android.R.attr.listPopupWindowStyle);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /**
     * Sets the adapter of the list. The popup follows the adapter: a change re-shows an open popup
     * with the new content, an invalidation closes it.
     */
    public void setAdapter(ListAdapter adapter) {
        if (observer == null) {
            observer = new PopupDataSetObserver();
        } else if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }

        if (dropDownList != null) {
            dropDownList.setAdapter(adapter);
        }
    }

    /**
     * Sets the view shown next to the list; see {@link #setHeaderPosition(int)}. An open popup is
     * shown again with the new header.
     */
    public void setHeaderView(View header) {
        boolean showing = isShowing();
        if (showing) {
            dismiss();
        }
        headerView = header;
        if (showing) {
            show();
        }
    }

    /**
     * @param position {@link #HEADER_POSITION_ABOVE} or {@link #HEADER_POSITION_BELOW}
     */
    public void setHeaderPosition(int position) {
        headerPosition = position;
    }

    public void setSoftInputMode(int mode) {
        popup.setSoftInputMode(mode);
    }

    public void setInputMethodMode(int mode) {
        popup.setInputMethodMode(mode);
    }

    public View getAnchorView() {
        return dropDownAnchorView;
    }

    /**
     * The popup drops down from this view.
     */
    public void setAnchorView(View anchor) {
        dropDownAnchorView = anchor;
    }

    public void setHorizontalOffset(int offset) {
        dropDownHorizontalOffset = offset;
    }

    public void setVerticalOffset(int offset) {
        dropDownVerticalOffset = offset;
        dropDownVerticalOffsetSet = true;
    }

    /**
     * Gravity of the popup relative to its anchor, as in PopupWindow.showAsDropDown.
     */
    public void setDropDownGravity(int gravity) {
        dropDownGravity = gravity;
    }

    /**
     * @return the popup width in pixels, or WRAP_CONTENT / MATCH_PARENT
     */
    public int getWidth() {
        return dropDownWidth;
    }

    /**
     * @param width width in pixels, or WRAP_CONTENT (the anchor's width) or MATCH_PARENT
     */
    public void setWidth(int width) {
        dropDownWidth = width;
    }

    /**
     * Sets the width so that the content gets the given width inside the background's padding.
     */
    public void setContentWidth(int width) {
        Drawable popupBackground = popup.getBackground();
        if (popupBackground != null) {
            popupBackground.getPadding(tempRect);
            dropDownWidth = tempRect.left + tempRect.right + width;
        } else {
            setWidth(width);
        }
    }

    /**
     * @param height height in pixels, or WRAP_CONTENT (the content's height) or MATCH_PARENT
     */
    public void setHeight(int height) {
        if (height < 0 && ViewGroup.LayoutParams.WRAP_CONTENT != height
                && ViewGroup.LayoutParams.MATCH_PARENT != height) {
            throw new IllegalArgumentException(
                    "Invalid height. Must be a positive value, MATCH_PARENT, or WRAP_CONTENT.");
        }
        dropDownHeight = height;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    /**
     * Shows the popup under the anchor view, or moves and resizes it if it is already showing.
     */
    public void show() {
        int height = buildDropDown();

        if (popup.isShowing()) {
            // An anchor that left the window cannot place the popup.
            if (!ViewCompat.isAttachedToWindow(getAnchorView())) {
                return;
            }
            final int widthSpec = widthSpec();
            final int heightSpec = heightSpec(height);

            popup.setOutsideTouchable(true);
            popup.update(getAnchorView(), dropDownHorizontalOffset, dropDownVerticalOffset,
                    (widthSpec < 0) ? -1 : widthSpec, (heightSpec < 0) ? -1 : heightSpec);
        } else {
            popup.setWidth(widthSpec());
            popup.setHeight(heightSpec(height));
            popup.setOutsideTouchable(true);

            PopupWindowCompat.showAsDropDown(popup, getAnchorView(), dropDownHorizontalOffset,
                    dropDownVerticalOffset, dropDownGravity);
            dropDownList.setSelection(ListView.INVALID_POSITION);
        }
    }

    /**
     * Closes the popup and drops its content; the next show() builds it again.
     */
    public void dismiss() {
        popup.dismiss();
        removeHeaderView();
        popup.setContentView(null);
        dropDownList = null;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /**
     * @return the list, or null while the popup has not been built
     */
    public ListView getListView() {
        return dropDownList;
    }

    private int widthSpec() {
        if (dropDownWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (dropDownWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return getAnchorView().getWidth();
        }
        return dropDownWidth;
    }

    private int heightSpec(int contentHeight) {
        if (dropDownHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (dropDownHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return contentHeight;
        }
        return dropDownHeight;
    }

    private void removeHeaderView() {
        if (headerView != null) {
            final ViewParent parent = headerView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(headerView);
            }
        }
    }

    /**
     * Builds the list (and the header around it) on first use and sets it as the popup content.
     *
     * @return the height the content needs, header and paddings included
     */
    private int buildDropDown() {
        ViewGroup dropDownView;
        int otherHeights = 0;

        if (dropDownList == null) {
            dropDownList = new ListView(context, null, android.R.attr.dropDownListViewStyle);
            dropDownList.setAdapter(adapter);
            dropDownList.setOnItemClickListener(itemClickListener);
            dropDownList.setFocusable(true);
            dropDownList.setFocusableInTouchMode(true);

            dropDownView = dropDownList;

            final View header = headerView;
            if (header != null) {
                // The list takes the room the header leaves.
                LinearLayout headerContainer = new LinearLayout(context);
                headerContainer.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);

                switch (headerPosition) {
                    case HEADER_POSITION_BELOW:
                        headerContainer.addView(dropDownView, listParams);
                        headerContainer.addView(header);
                        break;
                    case HEADER_POSITION_ABOVE:
                        headerContainer.addView(header);
                        headerContainer.addView(dropDownView, listParams);
                        break;
                    default:
                        break;
                }

                otherHeights = measureHeaderHeight(header);
                dropDownView = headerContainer;
            }

            popup.setContentView(dropDownView);
        } else {
            final View header = headerView;
            if (header != null && header.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                otherHeights = measureHeaderHeight(header);
            }
        }

        int padding;
        Drawable background = popup.getBackground();
        if (background != null) {
            background.getPadding(tempRect);
            padding = tempRect.top + tempRect.bottom;

            // Without an explicit offset the background's top padding is pulled up over the
            // anchor.
            if (!dropDownVerticalOffsetSet) {
                dropDownVerticalOffset = -tempRect.top;
            }
        } else {
            tempRect.setEmpty();
            padding = 0;
        }

        final int maxHeight = getMaxAvailableHeight(getAnchorView(), dropDownVerticalOffset,
                popup.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED);
        if (dropDownHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            return maxHeight + padding;
        }

        final int childWidthSpec;
        switch (dropDownWidth) {
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                childWidthSpec = View.MeasureSpec.makeMeasureSpec(
                        context.getResources().getDisplayMetrics().widthPixels
                                - (tempRect.left + tempRect.right),
                        View.MeasureSpec.AT_MOST);
                break;
            case ViewGroup.LayoutParams.MATCH_PARENT:
                childWidthSpec = View.MeasureSpec.makeMeasureSpec(
                        context.getResources().getDisplayMetrics().widthPixels
                                - (tempRect.left + tempRect.right),
                        View.MeasureSpec.EXACTLY);
                break;
            default:
                childWidthSpec = View.MeasureSpec.makeMeasureSpec(dropDownWidth,
                        View.MeasureSpec.EXACTLY);
                break;
        }

        final int listContent = measureHeightOfChildren(childWidthSpec, maxHeight - otherHeights);
        if (listContent > 0) {
            final int listPadding = dropDownList.getPaddingTop() + dropDownList.getPaddingBottom();
            otherHeights += padding + listPadding;
        }

        return listContent + otherHeights;
    }

    private int measureHeaderHeight(View header) {
        final int widthSpec;
        if (dropDownWidth >= 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(dropDownWidth, View.MeasureSpec.AT_MOST);
        } else {
            widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);

        final LinearLayout.LayoutParams headerParams =
                (LinearLayout.LayoutParams) header.getLayoutParams();
        return header.getMeasuredHeight() + headerParams.topMargin + headerParams.bottomMargin;
    }

    private int getMaxAvailableHeight(View anchor, int yOffset, boolean ignoreBottomDecorations) {
        if (Build.VERSION.SDK_INT >= 24) {
            return popup.getMaxAvailableHeight(anchor, yOffset, ignoreBottomDecorations);
        }
        return popup.getMaxAvailableHeight(anchor, yOffset);
    }

    /**
     * Sums the heights of the adapter's rows (with dividers and the list's padding) as the list
     * would lay them out, stopping at maxHeight.
     */
    private int measureHeightOfChildren(int widthMeasureSpec, int maxHeight) {
        final ListView list = dropDownList;
        final int paddingTop = list.getListPaddingTop();
        final int paddingBottom = list.getListPaddingBottom();
        final int reportedDividerHeight = list.getDividerHeight();
        final Drawable divider = list.getDivider();

        final ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null) {
            return paddingTop + paddingBottom;
        }

        int returnedHeight = paddingTop + paddingBottom;
        final int dividerHeight = ((reportedDividerHeight > 0) && divider != null)
                ? reportedDividerHeight : 0;

        View child = null;
        int viewType = 0;
        final int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // A row view is reused only for rows of the same view type.
            int newType = listAdapter.getItemViewType(i);
            if (newType != viewType) {
                child = null;
                viewType = newType;
            }
            child = listAdapter.getView(i, child, list);

            ViewGroup.LayoutParams childLp = child.getLayoutParams();
            if (childLp == null) {
                childLp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                child.setLayoutParams(childLp);
            }

            final int heightMeasureSpec;
            if (childLp.height > 0) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childLp.height,
                        View.MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
            }
            child.measure(widthMeasureSpec, heightMeasureSpec);
            // The measured view is not laid out here; the list measures it again.
            child.forceLayout();

            if (i > 0) {
                returnedHeight += dividerHeight;
            }
            returnedHeight += child.getMeasuredHeight();

            if (returnedHeight >= maxHeight) {
                return maxHeight;
            }
        }

        return returnedHeight;
    }

    private class PopupDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if (isShowing()) {
                // Re-show the popup so it resizes to the new content.
                show();
            }
        }

        @Override
        public void onInvalidated() {
            dismiss();
        }
    }
}
