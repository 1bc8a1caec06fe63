package com.syvonex.player.ui.createEvent.custom.single_selector;

import com.syvonex.player.core.StringResolver;
import com.syvonex.player.core.presentation.model.SportType;

import java.util.LinkedList;
import java.util.List;

import syvonex.socialgoal.R;

/**
 * Option used to select sports type
 */
public class SportTypeOption extends SelectableOption<SportType> {
	/**
	 * Create instance with a sport type, label and icon.
	 *
	 * @param type value
	 * @param label text label
	 * @param imageResId an id of image for option (usually it sport icon)
	 */
	public SportTypeOption(final SportType type, final String label, final int imageResId) {
		// Passing -1 as imageResId hides the icon even for a sport option.
		super(type, label, imageResId);
	}

	/**
	 * Create a list of {@link SportTypeOption} to be used with BUTTONS
	 *
	 * @param resolver String resource resolver
	 * @return sport types
	 */
	public static List<SportTypeOption> createOptions(final StringResolver resolver) {
		// List order is the display order in the adapter, with OTHER last. Every entry has an
		// icon, so the adapter shows an image for each one.
		final List<SportTypeOption> options = new LinkedList<>();
		options.add(new SportTypeOption(SportType.SOCCER, resolver.resolveString(R.string.create_event_button_soccer), R.drawable.icv_event_sport_type_football));
		options.add(new SportTypeOption(SportType.BASKETBALL, resolver.resolveString(R.string.create_event_button_basketball), R.drawable.icv_event_sport_type_basketball));
		options.add(new SportTypeOption(SportType.HANDBALL, resolver.resolveString(R.string.create_event_button_handball), R.drawable.icv_event_sport_type_handball));
		options.add(new SportTypeOption(SportType.RUGBY, resolver.resolveString(R.string.create_event_button_rugby), R.drawable.icv_event_sport_type_rugby));
		options.add(new SportTypeOption(SportType.VOLLEYBALL, resolver.resolveString(R.string.create_event_button_volleyball), R.drawable.icv_event_sport_type_volleyball));
		options.add(new SportTypeOption(SportType.BEACH_VOLLEYBALL, resolver.resolveString(R.string.create_event_button_beach_volleyball), R.drawable.icv_event_sport_type_beach_volleyball));
		options.add(new SportTypeOption(SportType.AMERICAN_FOOTBALL, resolver.resolveString(R.string.create_event_button_american_football), R.drawable.icv_event_sport_type_american_football));
		options.add(new SportTypeOption(SportType.HOCKEY, resolver.resolveString(R.string.create_event_button_hockey), R.drawable.icv_event_sport_type_hockey));
		options.add(new SportTypeOption(SportType.FIELD_HOCKEY, resolver.resolveString(R.string.create_event_button_field_hockey), R.drawable.icv_event_sport_type_field_hockey));
		options.add(new SportTypeOption(SportType.FUTSAL, resolver.resolveString(R.string.create_event_button_futsal), R.drawable.icv_event_sport_type_futsal));
		options.add(new SportTypeOption(SportType.ROLLER_HOCKEY, resolver.resolveString(R.string.create_event_button_roller_hockey), R.drawable.icv_event_sport_type_roller_hockey));
		options.add(new SportTypeOption(SportType.WRESTLING, resolver.resolveString(R.string.create_event_button_wrestling), R.drawable.icv_event_sport_type_wrestling));
		options.add(new SportTypeOption(SportType.GYMNASTIC, resolver.resolveString(R.string.create_event_button_gymnastic), R.drawable.icv_event_sport_type_gymnastic));
		options.add(new SportTypeOption(SportType.LACROSSE, resolver.resolveString(R.string.create_event_button_lacrosse), R.drawable.icv_event_sport_type_lacrosse));
		options.add(new SportTypeOption(SportType.BASEBALL, resolver.resolveString(R.string.create_event_button_baseball), R.drawable.icv_event_sport_type_baseball));
		// OTHER uses the same label string resource as the event type OTHER button.
		options.add(new SportTypeOption(SportType.OTHER, resolver.resolveString(R.string.create_event_button_other), R.drawable.icv_event_sport_type_other));
		return options;
	}

	/**
	 * Create a list of {@link SportTypeOption} to be used with BUTTONS
	 *
	 * @param resolver String resource resolver
	 * @param makeUnselectable true if item cannot be selected
	 * @return sport types
	 */
	public static List<SportTypeOption> createOptionsDisabled(final StringResolver resolver, boolean makeUnselectable) {
		// Each call builds a new list, so disabling options here leaves lists from other calls
		// untouched.
		final List<SportTypeOption> options = createOptions(resolver);
		if (makeUnselectable) {
			// All sixteen sports are disabled together. This method cannot keep a single one
			// selectable.
			for (SelectableOption option : options) {
				option.setSelectable(false);
			}
		}
		return options;
	}

}
