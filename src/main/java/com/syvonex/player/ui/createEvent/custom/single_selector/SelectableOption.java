package com.syvonex.player.ui.createEvent.custom.single_selector;

/**
 * Base class used to define items which can be selected using {@link SingleSelectedRecyclerViewAdapter}.
 * <p>
 * The following class hierarchy is used:
 * <ul>
 * <li>SelectableOption
 * <ul>
 * <li>EventTypeOption - Used to select the event type
 * <li>SportTypeOption - Used to select the sport type by specifying label, sport type, and image resource.
 * <li>TextSelectableOption - Used to select by specifying a string label and a a string value.
 * </ul>
 * </ul>
 *
 * @see SingleSelectedRecyclerViewAdapter#getSelectedItem()
 * @see TextSelectableOption
 * @see SportTypeOption
 * @see EventTypeOption
 *
 */
public abstract class SelectableOption<T> {
	/**
	 * True if value can be selected
	 */
	private boolean selectable = true;
	
	public final String label;
	public final T value;
	/**
	 * -1 means no image, and the adapter hides the icon for it.
	 */
	public final int imageResId;

	/**
	 * Common selectable option construction
	 *
	 * @param value value of option
	 * @param label option label
	 * @param imageResId an id of image for option (usually it sport icon)
	 */
	public SelectableOption(final T value, final String label, int imageResId) {
		this.label = label;
		this.value = value;
		this.imageResId = imageResId;
	}

	/**
	 * Common selectable option construction for use without image.
	 *
	 * @param value value of option
	 * @param label option label
	 */
	public SelectableOption(final T value, final String label) {
		// -1 is the no-image marker that SingleSelectedRecyclerViewAdapter checks before showing
		// an icon.
		this(value, label, -1);
	}

	public boolean getSelectable() {
		return selectable;
	}

	/**
	 * This is the only mutable state. The adapter reads it when binding, so a change shows only
	 * after the item is rebound.
	 */
	public void setSelectable(boolean selectable){
		this.selectable = selectable;
	}
}
