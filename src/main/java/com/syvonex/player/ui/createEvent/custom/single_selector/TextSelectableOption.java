package com.syvonex.player.ui.createEvent.custom.single_selector;

/**
 * Select option used to select by text value instead of an image
 */
public class TextSelectableOption extends SelectableOption<String> {

	/**
	 * Create instance by passing on a string label and a {@link String} value.
	 * @param value data value
	 * @param label text label
	 */
	public TextSelectableOption(final String value, final String label) {
		// Always has no image, so the adapter never shows an icon for it.
		super(value, label);
	}
}
