/*
 * Renders a list of MenuItem2 entries as RecyclerView rows and passes row taps and toggles on to
 * an ActionListener. getItemViewType maps each item's action to one of four row kinds: 0 is a
 * checkbox toggle, 1 is a plain icon row, 2 is a radio-button quality choice and 3 is a group
 * title. onCreateViewHolder inflates the layout for that kind, and onBindViewHolder fills the row
 * and attaches its listeners. Toggle rows take their starting state from ToggleState objects
 * shared with the caller. Quality rows compare their position with a SelectionIndex that a tap
 * updates before the whole list is redrawn. Every listener looks the item up again by the holder's
 * current adapter position, so a row that has moved reports the right item, and taps at
 * NO_POSITION are only logged.
 */
package com.syvonex.player.ui.event.menu;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.auth.UiUtils;

import java.util.List;

import syvonex.socialgoal.R;

public class CommonOperationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "CommonOperationsAdapter";
    /**
     * The list reference is stored as given, so the rows follow later changes to that list once
     * the adapter is notified.
     */
    private final List<MenuItem2> items;
    private final ActionListener listener;
    /**
     * The USE_MOTIONS row accepts a null motionsState and shows it as off; the SHOW_TAGS row reads
     * tagsState directly.
     */
    private final ToggleState motionsState;
    private final ToggleState tagsState;

    /**
     * Only the five-argument constructor sets this field; VIDEO_QUALITY rows read it when bound
     * and when tapped.
     */
    private SelectionIndex qualitySelection;

    public CommonOperationsAdapter(List<MenuItem2> items, ActionListener listener, ToggleState motionsState, ToggleState tagsState) {
        this.items = items;
        this.listener = listener;
        this.motionsState = motionsState;
        this.tagsState = tagsState;
    }

    public CommonOperationsAdapter(List<MenuItem2> items, ActionListener listener, SelectionIndex qualitySelection, ToggleState motionsState, ToggleState tagsState) {
        this(items, listener, motionsState, tagsState);
        this.qualitySelection = qualitySelection;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row kind, so every row of one kind reports the same id; for example, all
        // quality rows return 2.
        return getItemViewType(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: toggles are tested first, then quality, then group labels, and anything
        // else becomes a plain row (SHARE gives 1, VIDEO_QUALITY gives 2).
        final boolean isToggleable = MenuItem2.isToggleable(items.get(position).action);
        if(isToggleable)
            return 0;

        final boolean isQuality = MenuItem2.isQualityItem(items.get(position).action);
        if (isQuality){
            return 2;
        }

        boolean groupLabel = MenuItem2.isGroupLabel(items.get(position).action);
        if (groupLabel){
            return 3;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MenuItem2 menuItem = items.get(position);
        if(holder instanceof SimpleItemViewHolder) {
            final SimpleItemViewHolder vh = (SimpleItemViewHolder)holder;
            // Zero means no tinted icon; TEST_HLS sets its untinted image directly and leaves this
            // at 0.
            int iconRes = 0;
            switch (menuItem.action) {
                case DOWNLOAD:
                    iconRes = R.drawable.icv_player_download;
                    vh.text.setText(R.string.watch_event_download);
                    break;
                case SHARE:
                    iconRes = R.drawable.icv_share_event;
                    vh.text.setText(R.string.label_share);
                    break;
                case SHOW_CARDBOARD:
                    iconRes = R.drawable.icv_player_cardboard;
                    vh.text.setText(R.string.player_label_cardboard);
                    break;
                case TEST_HLS:
                    vh.image.setImageResource(R.drawable.ic_alert_circle_outline);
                    vh.text.setText(menuItem.label);
                    break;
            }
            if(iconRes != 0) {
                // A non-zero icon is loaded through UiUtils with the player_buttons_selector color
                // applied.
                final Drawable d = UiUtils.getCachedTintedDrawable(vh.image.getContext(), R.color.player_buttons_selector, iconRes);
                vh.image.setImageDrawable(d);
            }
            // SHARE and any other action without a case here only logs an error when tapped.
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int adapterPosition = holder.getAdapterPosition();
                    if(adapterPosition != RecyclerView.NO_POSITION){
                        final MenuItem2 item = items.get(adapterPosition);
                        switch (item.action) {
                            case TEST_HLS:
                                listener.onTestHls();
                                break;
                            case DOWNLOAD:
                                listener.onDownload();
                                break;
                            case ADD_TAG:
                                listener.onAddTag();
                                break;
                            case SHOW_CARDBOARD:
                                listener.onShowCardboard();
                                break;
                            default:
                                Log.e(TAG, "Undefined tag in CommonOperationAdapter; tag = " + item.action);
                        }
                    }else{
                        Log.v(TAG, "Adapter position:"+adapterPosition);
                    }
                }
            });
        } else if (holder instanceof CheckItemViewHolder){
            final CheckItemViewHolder vh = (CheckItemViewHolder)holder;
            // The old listener is removed first so that restoring the checked state of a recycled
            // row does not report a change to ActionListener.
            vh.check.setOnCheckedChangeListener(null);
            int iconRes = 0;
            switch (menuItem.action) {
                case SHOW_TAGS:
                    iconRes = R.drawable.icv_player_tags;
                    vh.check.setChecked(tagsState.getEnabled());
                    vh.text.setText(tagsState.getEnabled() ? R.string.hide_tags :  R.string.show_tags);
                    break;
                case USE_MOTIONS:
                    // A missing motionsState counts as disabled, so the row shows unchecked with
                    // the "use motions" text.
                    final boolean useMot = motionsState != null && motionsState.getEnabled();
                    vh.check.setChecked(useMot);
                    vh.text.setText(useMot ? R.string.disable_motions : R.string.use_motions);
                    iconRes = R.drawable.icv_player_motion;
                    break;
                default:
                    Log.e(TAG, "Undefined tag in CommonOperationAdapter; tag = " + menuItem.action);
            }
            if(iconRes != 0) {
                final Drawable d = UiUtils.getCachedTintedDrawable(vh.check.getContext(), R.color.player_buttons_selector, iconRes);
                vh.check.setBackground(d);
            }
            // Tapping the label flips the checkbox. For example, if the box is checked, isChecked
            // becomes false.
            vh.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int adapterPosition = holder.getAdapterPosition();
                    if(adapterPosition != RecyclerView.NO_POSITION){
                        final MenuItem2 item = items.get(adapterPosition);
                        final boolean isChecked = !vh.check.isChecked();
                        switch (item.action) {
                            case SHOW_TAGS:
                                // setChecked calls the checked-change listener below
                                // synchronously, so ActionListener hears of the change before the
                                // text line that follows runs.
                                vh.check.setChecked(isChecked);
                                vh.text.setText(tagsState.getEnabled() ? R.string.hide_tags :  R.string.show_tags);
                                break;
                            case USE_MOTIONS:
                                vh.check.setChecked(isChecked);
                                vh.text.setText(isChecked ? R.string.disable_motions : R.string.use_motions);
                                break;
                            default:
                                Log.e(TAG, "Undefined tag in CommonOperationAdapter; tag = " + item.action);
                        }
                    }else{
                        Log.v(TAG, "Adapter position:"+adapterPosition);
                    }
                }
            });
            // This listener is installed only after the bound state is set, so it fires for user
            // changes and label taps, not for binding.
            vh.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final int adapterPosition = holder.getAdapterPosition();
                    if(adapterPosition != RecyclerView.NO_POSITION){
                        final MenuItem2 item = items.get(adapterPosition);
                        switch (item.action) {
                            case SHOW_TAGS:
                                vh.text.setText(isChecked ? R.string.hide_tags :  R.string.show_tags);
                                listener.onShowTagsChanged(isChecked);
                                break;
                            case USE_MOTIONS:
                                vh.text.setText(isChecked ? R.string.disable_motions : R.string.use_motions);
                                listener.onUseMotionsChanged(isChecked);
                                break;
                            default:
                                Log.e(TAG, "Undefined tag in CommonOperationAdapter; tag = " + item.action);
                        }
                    }else{
                        Log.v(TAG, "Adapter position:"+adapterPosition);
                    }
                }
            });
        }else if(holder instanceof RadioItemViewHolder){
            final RadioItemViewHolder vh = (RadioItemViewHolder)holder;
            final MenuItem2 item = items.get(position);
            // Radio rows are filled only for VIDEO_QUALITY items; any other action leaves the row
            // as it was inflated or last bound.
            if(item.action == MenuAction.VIDEO_QUALITY) {
                // A row is selected when its position equals base plus offset. For example, with
                // base 3 and offset 1, position 4 is checked.
                if(qualitySelection.getSelectedIndex() == position) {
                    vh.radioButton.setChecked(true);
                }else{
                    vh.radioButton.setChecked(false);
                }
                vh.text.setText(item.label);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int adapterPosition = holder.getAdapterPosition();
                        // Re-tapping the selected row, or a tap while the holder has no position,
                        // changes nothing.
                        if(qualitySelection.getSelectedIndex() != adapterPosition && adapterPosition != RecyclerView.NO_POSITION) {
                            // An adapter position is turned into an offset here. For example, with
                            // base 3, tapping position 5 stores offset 2 and sends 2 to the
                            // listener.
                            qualitySelection.setOffset(adapterPosition);
                            listener.onQualitySelected(qualitySelection.getOffset());
                            // The full refresh is posted to the view's queue, so the click handler
                            // finishes first. Rebinding every row then unchecks the old choice.
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }else{
                            Log.d(TAG, "Same data selected. Nothing to change. adapterPosition = " + adapterPosition);
                        }
                    }
                };
                // The whole row and the radio button share one handler, so a tap on either selects
                // the quality.
                vh.rootView.setOnClickListener(onClickListener);
                vh.radioButton.setOnClickListener(onClickListener);
            }
        }else if (holder instanceof SimpleTitleViewHolder){
            final SimpleTitleViewHolder vh = (SimpleTitleViewHolder) holder;
            vh.text.setText(menuItem.label);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each case must match a value returned by getItemViewType; unknown kinds fall back to the
        // plain row layout.
        switch (viewType) {
            case 0:
                return new CheckItemViewHolder(inflater.inflate(R.layout.action_check_item, parent, false));
            case 1:
                return new SimpleItemViewHolder(inflater.inflate(R.layout.action_simple_item, parent, false));
            case 2:
                return new RadioItemViewHolder(inflater.inflate(R.layout.action_radio_item, parent, false));
            case 3:
                return new SimpleTitleViewHolder(inflater.inflate(R.layout.action_title_item, parent, false));
            default:
                return new SimpleItemViewHolder(inflater.inflate(R.layout.action_simple_item, parent, false));
        }
    }

    /**
     * onQualitySelected receives the offset from the first quality row, not the adapter position
     * of the tapped row.
     */
    public interface ActionListener {
        void onDownload();
        void onUseMotionsChanged(boolean isChecked);
        void onShowTagsChanged(boolean isChecked);
        void onAddTag();
        void onQualitySelected(int offset);
        void onTestHls();
        void onShowCardboard();
    }

    // selected adapter position kept as an offset from the first quality row
    public static final class SelectionIndex{
        /**
         * This is the adapter position of the first quality row; getSelectedIndex adds the offset
         * back to it.
         */
        public final int base;
        private int offset;

        public SelectionIndex(int base, int offset){
            this.base = base;
            this.offset = offset;
        }

        public int getSelectedIndex(){
            return base+offset;
        }
        public int getOffset(){
            return offset;
        }

        /**
         * The argument is an adapter position, and only its distance from base is stored. A
         * position below base gives a negative offset, with no check.
         */
        public void setOffset(int selectedIndex){
            this.offset = selectedIndex - this.base;
        }
    }

    /**
     * One instance is shared by reference between the adapter and whoever created it. The adapter
     * itself only reads it.
     */
    public static final class ToggleState{
        private boolean enabled;
        public ToggleState(boolean initialState){
            this.enabled = initialState;
        }
        public boolean getEnabled() {
            return enabled;
        }
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    static class CheckItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.check) CheckBox check;
        @BindView(android.support.v4.R.id.text) TextView text;

        final View rootView;
        CheckItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // The bound fields stay null until this call, so it must come before check is used
            // below.
            ButterKnife.bind(this, itemView);
            // The tags icon is a default background; binding replaces it with the tinted icon for
            // the row's own action.
            final Drawable d = UiUtils.getCachedDrawable(itemView.getContext(), R.drawable.icv_player_tags);
            check.setBackground(d);
        }
    }

    static class SimpleItemViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.image) ImageView image;
        @BindView(android.support.v4.R.id.text) TextView text;

        final View rootView;
        SimpleItemViewHolder(View itemView) {
            super(itemView);
            // rootView is the whole row and serves as the tap target for plain and radio rows.
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    static class RadioItemViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.radio_button) RadioButton radioButton;
        @BindView(android.support.v4.R.id.text) TextView text;

        final View rootView;
        RadioItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    static class SimpleTitleViewHolder extends RecyclerView.ViewHolder{

        @BindView(android.support.v4.R.id.text) TextView text;

        final View rootView;
        SimpleTitleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
