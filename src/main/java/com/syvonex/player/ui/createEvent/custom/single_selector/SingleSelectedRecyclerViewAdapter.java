package com.syvonex.player.ui.createEvent.custom.single_selector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.auth.UiUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import syvonex.socialgoal.R;

/**
 * A simple extension to {@link RecyclerView.Adapter} that offers item selection support
 *
 * @param <T> the item type being selected from
 *
 * @see SportTypeOption
 * @see TextSelectableOption
 */
public class SingleSelectedRecyclerViewAdapter<T extends SelectableOption> extends RecyclerView.Adapter<SingleSelectedRecyclerViewAdapter.ViewHolder> {
	/**
	 * Tag for Log output. It is also the prefix of the exception message thrown from
	 * selectPosition.
	 */
	private static final String logTag = "SingleSelectedRecyclerViewAdapter";

	/**
	 * Called only after a click on a selectable item has taken the selection. selectItem never
	 * calls it.
	 */
	public interface OnItemSelectedListener<T extends SelectableOption> {
		void onItemSelected(T item);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.custom_button_name)
		TextView sportTypeName;

		@BindView(R.id.custom_button_icon)
		ImageView sportTypeImage;

		@BindView(R.id.sport_type_root)
		CardView sportTypeRoot;

		public ViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * A set of objects to choose from
	 */
	private List<T> items = new LinkedList<>();

	/**
	 * Current selected item index
	 */
	private volatile int selectedPosition = -1;

	/**
	 * Item selection listener
	 */
	private OnItemSelectedListener<T> listener;

	/**
	 * Lock guarding selection updates
	 */
	private final Lock lock;

	/**
	 * Layout resource ID to use to create the item view
	 */
	private final int layoutResId;

	/**
	 * Context used to inflate layouts and create drawables
	 */
	private Context context;

	/**
	 * Create instance using a given button list from start and a layout resource which represents the UI for each item.
	 * @param context The context, required to inflate item layouts and create tinted icons.
	 * @param initialData The data set to present and select from.
	 * @param layoutResId A layout resource to use as the UI template for each item.
	 */
	public SingleSelectedRecyclerViewAdapter(Context context, final List<T> initialData, int layoutResId) {
		super();
		this.context       = context;
		// Copies the elements into the adapter's own list, so adding to or removing from
		// initialData later does not show here. A null list throws NullPointerException.
		this.items.addAll(initialData);
		this.layoutResId = layoutResId;
		lock = new ReentrantLock();
	}

	/** Get the currently selected option or null if none selected. */
	public T getSelectedItem() {
		// -1 means nothing is selected. It is also the starting value.
		if (selectedPosition == -1)
			return null;
		else
			return this.items.get(selectedPosition);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
		bindItem(viewHolder, position);
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return inflateViewHolder(viewGroup, viewType);
	}

	/*
	 * Bind a model object to a view holder.
	 */
	public void bindItem(final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
		final T type = items.get(position);

		// Set the text of the button.
		viewHolder.sportTypeName.setText(type.label);

		// Set the image of the button if available or hide the image view if we are missing an image.
		if (type instanceof SportTypeOption && type.imageResId != -1) {
			// Only SportTypeOption items with an image show an icon. -1 is the no-image marker set
			// by the two-argument SelectableOption constructor.
			viewHolder.sportTypeImage.setImageDrawable(UiUtils.getCachedTintedDrawable(context, R.color.create_event_single_selected_button_foreground, type.imageResId));
			viewHolder.sportTypeImage.setVisibility(View.VISIBLE);
		}
		else
			viewHolder.sportTypeImage.setVisibility(View.GONE);

		// Non-selectable items get a null listener so that a recycled view drops the listener of
		// an earlier selectable item.
		if (type.getSelectable()){
			viewHolder.sportTypeRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener fires only if selectPosition accepted the change. A rejected
					// call returns false.
					boolean result = selectPosition(position);
					// Set the selected item and trigger listener.
					if (listener != null && result)
						listener.onItemSelected(items.get(position));
				}
			});
		} else {
			viewHolder.sportTypeRoot.setOnClickListener(null);
		}
		// Both branches set selection and elevation because views are recycled. updateItemState
		// runs last and lowers elevation to 2 for disabled items. The resulting elevations are 4
		// when selected, 8 when unselected and 2 when disabled.
		if (selectedPosition == position) {
			viewHolder.sportTypeRoot.setSelected(true);
			viewHolder.sportTypeRoot.setCardElevation(4);
			updateItemState(viewHolder, type.getSelectable());
		}
		else {
			viewHolder.sportTypeRoot.setSelected(false);
			viewHolder.sportTypeRoot.setCardElevation(8);
			updateItemState(viewHolder, type.getSelectable());
		}
	}
	
	/*
	 * Inflate the item layout and wrap it in a view holder.
	 */
	public ViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because RecyclerView attaches the view itself. The parent still
		// supplies the layout params.
		View view = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	/**
	 * Select the first option in the data set whose <strong>value</strong> attribute is equal to the
	 * <strong>value</strong> attribute of the given option and update the UI. The listener is not notified.
	 * @param found An option to mark as selected (using one of the option in the data set whose <strong>value</strong> is equal to the selected parameter <strong>value</strong>)..
	 */
	public void selectItem(T found) {
		// Matches on value.equals, so the first of any duplicate values wins. A null found or a
		// null item value throws NullPointerException.
		for (int i = 0; i < items.size(); i++) {
			T item = items.get(i);
			if (item.value.equals(found.value)) {
				// Redraws through selectPosition but does not notify the listener.
				selectPosition(i);
				return;
			}
		}
		// Nothing matched; an empty data set is reported as an error outside release builds.
		if (SystemUtils.isNotReleaseBuild("release")) {
			// A non-empty list with no match is ignored, and the previous selection stays.
			if (items.size() == 0) {
				throw new IllegalStateException("Can't select button; buttonResourceList no provided");
			}
		}
	}

	/**
	 * Set a new item selection listener to be called when the selected item is updated.
	 */
	public void setOnItemSelectedListener(final OnItemSelectedListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Update the selected position. A lock is used so that a call arriving while another one is in progress is rejected.
	 * @param position selected item position
	 * @return success state
	 */
	private boolean selectPosition(int position) {
		// tryLock does not wait. A call made while another thread holds the lock is rejected, not
		// queued. The same thread can take it again because the lock is reentrant.
		if (lock.tryLock()) {
			try {
				this.selectedPosition = position;
				// Rebinds every item so that both the old and the new selected card update.
				notifyDataSetChanged();
			}
			finally {
				lock.unlock();
			}
			return true;
		}
		else {
			Log.e(logTag, "Updating selected button; Can't process another input; id = " + position);
			// Outside release builds a rejected selection throws instead of returning false.
			if (SystemUtils.isNotReleaseBuild("release")) {
				throw new IllegalStateException(logTag + "Updating selected button; Can't process another input; id = " + position);
			}
			return false;
		}
	}

	/**
	 * Disable or enable the button. If disabled also lower the elevation shadow.
	 */
	private void updateItemState(ViewHolder holder, boolean enabled) {
		// All three views are toggled so that text and icon follow the card's enabled state.
		holder.sportTypeRoot.setEnabled(enabled);
		holder.sportTypeName.setEnabled(enabled);
		holder.sportTypeImage.setEnabled(enabled);
		if (!enabled) {
			holder.sportTypeRoot.setCardElevation(2); // reduce elevation for disabled buttons
		}
	}
}
