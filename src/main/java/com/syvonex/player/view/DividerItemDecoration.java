/*
 * Draws a divider drawable between the items of a RecyclerView whose layout manager is a
 * LinearLayoutManager. In a vertical list the divider sits above each item; in a horizontal list
 * it sits to the left. getItemOffsets reserves the divider's intrinsic height or width as space
 * before each item. onDrawOver paints the drawable into that same gap, plus an optional gap after
 * the last item. Both methods get the orientation through resolveOrientation, which caches it in a
 * field.
 */
package com.syvonex.player.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    /**
     * Minus one means the orientation is not yet resolved. It is filled from the layout manager on
     * the first offset or draw pass and then kept.
     */
    private int orientation = -1;

    /**
     * When false, the item at adapter position 0 gets neither an offset nor a divider, so dividers
     * only separate items.
     */
    private boolean showFirstDivider = false;
    /**
     * When true, the last adapter item also gets space and a divider after it.
     */
    private boolean showLastDivider = false;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // A null drawable turns the decoration off: no space is reserved, and onDrawOver draws
        // nothing.
        if (divider == null) {
            return;
        }

        int childAdapterPosition = parent.getChildAdapterPosition(view);
        // Views whose adapter position is NO_POSITION get no gap.
        if (childAdapterPosition == RecyclerView.NO_POSITION || childAdapterPosition == 0 && !showFirstDivider) {
            return;
        }

        if (orientation == -1) {
            resolveOrientation(parent);
        }

        if (orientation == LinearLayoutManager.VERTICAL) {
            // The space goes before the item, where onDrawOver paints. With an intrinsic height of
            // 2, each item from position 1 on is pushed down by 2 pixels.
            outRect.top = divider.getIntrinsicHeight();

            // With 10 items, only position 9 also gets a bottom gap of the same size.
            if (showLastDivider && childAdapterPosition == state.getItemCount() - 1) {
                outRect.bottom = outRect.top;
            }
        } else {
            outRect.left = divider.getIntrinsicWidth();

            if (showLastDivider && childAdapterPosition == state.getItemCount() - 1)
                outRect.right = outRect.left;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // No dividers are drawn while the item animator is running; they return on the first draw
        // after it stops.
        if (parent.getItemAnimator() != null && parent.getItemAnimator().isRunning()) {
            return;
        }

        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        int dividerOrientation = orientation != -1 ? orientation : resolveOrientation(parent);
        int dividerWidth = 0, dividerHeight = 0, dividerLeft = 0, dividerRight = 0, dividerTop = 0, dividerBottom = 0;

        // This counts attached children; each child is skipped by its adapter position in the loop.
        int start = 0;
        int childCount = parent.getChildCount();

        if (dividerOrientation == LinearLayoutManager.VERTICAL) { // HORIZONTAL dividers
            dividerHeight = divider.getIntrinsicHeight();

            // Horizontal dividers span the list's width inside its padding, so only their top and
            // bottom change per child.
            dividerLeft = parent.getPaddingLeft();
            dividerRight = parent.getWidth() - parent.getPaddingRight();
        } else { // VERTICAL dividers
            dividerWidth = divider.getIntrinsicWidth();

            dividerTop = parent.getPaddingTop();
            dividerBottom = parent.getHeight() - parent.getPaddingBottom();
        }

        for (int i = start; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION || position == 0 && !showFirstDivider) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

            if (dividerOrientation == LinearLayoutManager.VERTICAL) {
                // The divider fills the gap above the child's top margin. A child top of 100, a
                // top margin of 4 and a divider height of 2 give bounds from 94 to 96.
                dividerTop = view.getTop() - params.topMargin - dividerHeight;
                dividerBottom = dividerTop + dividerHeight;
            } else {
                // Horizontal lists mirror this: the divider ends at the outer edge of the child's
                // left margin and extends dividerWidth further left.
                dividerRight = view.getLeft() - params.leftMargin;
                dividerLeft = dividerRight - dividerWidth;
            }

            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }

        if (showLastDivider) {

            if (childCount > 0) {
                // Only the last attached child is checked. The trailing divider is drawn only when
                // that child is the last adapter item, which means the end of the list is on
                // screen.
                View view = parent.getChildAt(childCount - 1);
                int childAdapterPosition = parent.getChildAdapterPosition(view);

                if (childAdapterPosition == state.getItemCount() - 1) {

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

                    if (dividerOrientation == LinearLayoutManager.VERTICAL) {
                        // Placed below the bottom margin, inside the extra bottom offset that
                        // getItemOffsets reserved.
                        dividerTop = view.getBottom() + params.bottomMargin;
                        dividerBottom = dividerTop + dividerHeight;
                    } else {
                        dividerLeft = view.getRight() + params.rightMargin;
                        dividerRight = dividerLeft + dividerWidth;
                    }

                    divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                    divider.draw(c);
                }
            }
        }
    }

    /**
     * Reads the orientation only once, so later changes to the layout manager's orientation are
     * not picked up. Any layout manager that is not a LinearLayoutManager or a subclass of it
     * throws IllegalStateException on the first layout or draw pass.
     */
    private int resolveOrientation(RecyclerView parent) {
        if (orientation == -1) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            } else {
                throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
        }
        return orientation;
    }
}
