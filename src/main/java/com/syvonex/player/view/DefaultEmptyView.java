/*
 * Shows a placeholder inside a FrameLayout. EmptyViewFactory turns a navigation and tab pair into
 * an EmptyViewConfig, and setConfig stores it. showLayout picks a holder by the config's
 * layoutType; the holder inflates its layout into this view and copies the config's texts and
 * images onto the bound views. A config set while detached is only stored and is applied by
 * onAttachedToWindow, and detaching unbinds the holder. Visibility changes are forwarded to the
 * holder, which lets the empty-item layout raise this view above its siblings.
 */
package com.syvonex.player.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import syvonex.socialgoal.R;

public class DefaultEmptyView extends FrameLayout {

    public static final String TAG = DefaultEmptyView.class.getSimpleName();

    /**
     * Kept after showing so that a later attach can rebuild the layout; may be null.
     */
    private EmptyViewConfig config;

    /**
     * Null until a known layoutType is shown, and again after detaching; setVisibility and
     * onDetachedFromWindow check for that.
     */
    private EmptyViewHolder holder;

    public DefaultEmptyView(Context context) {
        super(context);
    }

    public DefaultEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DefaultEmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // setConfig while detached only stores the config, so this is where it first gets shown; a
        // reattach also rebuilds the layout from the stored config.
        if (config != null)
            setConfig(config);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unbinding clears the holder's view fields; the inflated views stay as children until the
        // next showLayout removes them.
        if (holder != null) {
            holder.release();
            holder = null;
        }
    }

    /**
     * Sets the new config of the empty view, and shows it when attached to a window
     *
     * @param config the config to show, may be null
     */
    public void setConfig(final EmptyViewConfig config) {
        this.config = config;

        // A null config leaves the current layout in place, and a detached view waits for
        // onAttachedToWindow.
        if (config != null && isAttachedToWindow())
            showLayout(config);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The holder receives this view as root, not its inflated layout.
        if (holder != null)
            holder.onPositioned(visibility, this);
    }

    private void showLayout(EmptyViewConfig config) {
        // A layout shown before (a reattach, a second config) goes, so the holder binds the new one.
        removeAllViews();
        // The codes must match the layoutType values the factory creates. An unknown code is
        // logged, shows no layout and leaves the holder unchanged.
        switch (config.layoutType) {
            // empty item layout
            case 100:
                holder = new EmptyLayoutHolder(getContext(), this, config);
                break;

            // invite to add more items layout
            case 101:
                holder = new InviteAddMoreItems(getContext(), this, config);
                break;
            default:
                Log.e(TAG, " Undefined layout selected ");
        }
    }

    /**
     * Base EmptyViewHolder
     */
    abstract static class EmptyViewHolder {
        protected View itemView;
        protected Unbinder unbinder;

        EmptyViewHolder(final Context context, final int layoutResId, ViewGroup root) {
            // inflate with a non-null root attaches the layout to that root and returns the root,
            // so itemView is the DefaultEmptyView itself and not the inflated layout.
            itemView = LayoutInflater.from(context).inflate(layoutResId, root);

            // Binding looks the annotated ids up inside root; ButterKnife finds the subclass's
            // matching _ViewBinding class by name, and a missing id throws.
            unbinder = ButterKnife.bind(this, itemView);
        }

        /**
         * A second call does nothing because unbinder is nulled after the first.
         */
        void release() {
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
        }

        /**
         * The default ignores visibility; among the shown holders only EmptyLayoutHolder overrides
         * it.
         */
        protected void onPositioned(final int visibility, final View root) {
            //do nothing
        }
    }

    /**
     * Empty Layout holder
     * The layout R.layout.empty_view_recycler
     */
    static final class EmptyLayoutHolder extends EmptyViewHolder {

        @BindView(R.id.empty_view_label)
        TextView emptyViewLabel;

        @BindView(R.id.empty_view_image)
        ImageView emptyViewImage;

        @BindView(R.id.empty_view_action)
        TextView emptyViewAction;

        @BindView(R.id.empty_view_root)
        FrameLayout emptyViewRoot;

        @BindView(R.id.root_card_view)
        CardView rootCardView;

        EmptyLayoutHolder(final Context context, final ViewGroup root, final EmptyViewConfig config) {
            super(context, R.layout.empty_view_recycler, root);

            bindConfig(config);
        }

        @Override
        protected void onPositioned(int visibility, View root) {
            // Raises the whole empty view above its siblings in the parent each time it becomes
            // visible.
            if (visibility == View.VISIBLE) {
                root.bringToFront();
            }
        }

        /**
         * Binds fields from given EmptyViewConfig and to layout views
         *
         * @param config EmptyViewConfig
         */
        public void bindConfig(final EmptyViewConfig config) {
            // Each field is applied only when set, so a null text or a zero resource id keeps what
            // the layout defines.
            if (config != null) {
                if (config.actionText != null)
                    emptyViewAction.setText(config.actionText);
                if (config.labelText != null)
                    emptyViewLabel.setText(config.labelText);
                if (config.imageResId != 0)
                    emptyViewImage.setImageResource(config.imageResId);
                if (config.backgroundResId != 0)
                    emptyViewRoot.setBackgroundResource(config.backgroundResId);
            }
        }
    }

    /**
     * Invite to add more items
     */
    static final class InviteAddMoreItems extends EmptyViewHolder {

        @BindView(R.id.empty_view_label)
        TextView emptyViewLabel;

        @BindView(R.id.empty_view_image)
        ImageView emptyViewImage;

        @BindView(R.id.empty_view_root)
        LinearLayout emptyViewRoot;

        InviteAddMoreItems(final Context context, final ViewGroup root, final EmptyViewConfig config) {
            super(context, R.layout.invite_add_more_item, root);

            bindConfig(config);
        }

        /**
         * Binds fields from given EmptyViewConfig and to layout views
         *
         * @param config EmptyViewConfig
         */
        public void bindConfig(final EmptyViewConfig config) {
            if (config != null) {
                if (config.labelText != null)
                    emptyViewLabel.setText(config.labelText);
                // Uses > 0, unlike EmptyLayoutHolder's != 0, so a negative id is skipped too.
                if (config.imageResId > 0)
                    emptyViewImage.setImageResource(config.imageResId);
            }
        }
    }

    /**
     * EmptyView config data object
     */
    public static class EmptyViewConfig {
        /**
         * Must be 100 or 101 for showLayout to show anything.
         */
        public final int layoutType;//100 - empty item layout, 101 - invite to add more items layout
        public final CharSequence labelText;
        public final CharSequence actionText;
        public final int imageResId;
        /**
         * Zero leaves the layout's own background in EmptyLayoutHolder.
         */
        public final int backgroundResId;

        public EmptyViewConfig(int layoutType, CharSequence labelText, CharSequence actionText, int imageResId, int backgroundResId) {
            this.layoutType = layoutType;
            this.labelText = labelText;
            this.actionText = actionText;
            this.imageResId = imageResId;
            this.backgroundResId = backgroundResId;
        }

        public EmptyViewConfig(int layoutType, CharSequence labelText, int imageResId) {
            this.layoutType = layoutType;
            this.labelText = labelText;
            this.actionText = null;
            this.imageResId = imageResId;
            // The factory uses this form only with type 101, whose holder never reads the
            // background.
            this.backgroundResId = -1;
        }
    }

    /**
     * Maps where the view is shown to a config; only generalNavigation 2 with tab 0 or 1 gives
     * one.
     */
    public static class EmptyViewFactory {
        private static final String TAG = "DefaultEmptyView$b";

        /**
         * @param context           context used to read the strings
         * @param generalNavigation the general navigation the view is shown in
         * @param selectedTab       the selected tab
         * @param addItemBelow      A flag to create add items layout, that should be shown below all the items
         * @return the matching config, or null if there is none
         */
        public static EmptyViewConfig createConfig(final Context context,
                                                   final int generalNavigation,
                                                   final int selectedTab,
                                                   boolean addItemBelow) {
            // addItemBelow picks the 101 invite layout; otherwise the 100 layout gets a label, a
            // hint, an illustration and a background. Example: (context, 2, 1, false) gives the
            // favorites empty config.
            if (addItemBelow) {
                if (2 == generalNavigation) {
                    switch (selectedTab) {
                        //clips tab
                        case 0: {
                            return new EmptyViewConfig(101, context.getString(R.string
                                    .feed_invite_add_more_clips), R.drawable.icv_player_cut_clip);
                        }
                        case 1: {
                            return new EmptyViewConfig(101, context.getString(R.string
                                    .feed_invite_add_more_favorite), R.drawable.icv_empty_favorites);
                        }
                    }
                } else {
                    // An unknown navigation is logged and falls through to null; an unknown tab
                    // under navigation 2 returns null without logging.
                    Log.d(TAG, " Undefined general navigation; generalNavigation = " + generalNavigation);
                }
            } else {
                if (2 == generalNavigation) {
                    switch (selectedTab) {
                        //clips tab
                        case 0: {
                            return new EmptyViewConfig(100, context.getString(R.string.cut_empty_view_label)
                                    , context.getString(R.string.cut_empty_view_hint), R.drawable.rec_illustration
                                    , R.drawable.empty_view_background_cut_clip);
                        }
                        case 1: {
                            return new EmptyViewConfig(100, context.getString(R.string.favorite_empty_view_label)
                                    , context.getString(R.string.favorite_empty_view_hint), R.drawable.favorite_illustration
                                    , R.drawable.empty_view_background_favorite);
                        }
                    }
                } else {
                    Log.d(TAG, " Undefined general navigation; generalNavigation = " + generalNavigation);
                }
            }
            // setConfig accepts this null and then leaves the current layout shown.
            return null;
        }
    }
}
