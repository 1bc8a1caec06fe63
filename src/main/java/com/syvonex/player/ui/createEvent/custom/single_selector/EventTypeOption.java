package com.syvonex.player.ui.createEvent.custom.single_selector;

import com.syvonex.player.core.StringResolver;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.SportType;

import java.util.LinkedList;
import java.util.List;

import syvonex.socialgoal.R;

/**
 * Option used to select the event type
 */
public class EventTypeOption extends SelectableOption<EventType> {
	/**
	 * Create instance by passing a string label and a {@link EventType} enumeration as the type.
	 *
	 * @param type data value
	 * @param label text label
	 */
	public EventTypeOption(final EventType type, final String label) {
		super(type, label);
	}

	/**
	 * Create a list of {@link EventTypeOption} to be used with BUTTONS
	 *
	 * @param resolver String resource resolver
	 * @return event type options
	 */
	public static List<EventTypeOption> createOptions(final StringResolver resolver) {
		// Order here is display order: game, training, other. Each call builds new options that
		// are all selectable.
		final List<EventTypeOption> options = new LinkedList<>();
		options.add(new EventTypeOption(EventType.GAME, resolver.resolveString(R.string.create_event_button_game)));
		options.add(new EventTypeOption(EventType.TRAINING, resolver.resolveString(R.string.create_event_button_training)));
		options.add(new EventTypeOption(EventType.OTHER, resolver.resolveString(R.string.create_event_button_other)));
		return options;
	}

	/**
	 * Create a list of {@link EventTypeOption} to be used with BUTTONS
	 *
	 * @param resolver String resource resolver
	 * @param sportType selected sport type or null; {@link SportType#OTHER} disables all options
	 * @param forceDisableOthers true if all options should be disabled
	 * @return event type options
	 */
	public static List<EventTypeOption> createOptionsFiltered(final StringResolver resolver, final SportType sportType, final boolean forceDisableOthers) {
		final List<EventTypeOption> options = createOptions(resolver);
		// Options are disabled, not removed, so all three still show. With a null sportType and
		// forceDisableOthers false, all stay selectable.
		if (forceDisableOthers || (sportType != null && SportType.OTHER.equals(sportType))) {
			for (SelectableOption option : options) {
				option.setSelectable(false);
			}
		}
		return options;
	}

	/**
	 * Equality test for two option objects.
	 *
	 * @param other parameter to check
	 * @return equality status
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		// Requires the exact same class, so this never equals another SelectableOption subclass
		// with an equal value.
		if (other == null || getClass() != other.getClass()) return false;

		SelectableOption that = (SelectableOption) other;
		// Compares only value. Label, image and selectable state are ignored. A null value throws
		// NullPointerException here.
		return value.equals(that.value);
	}

	@Override
	public int hashCode() {
		// Hashes value only, to stay consistent with equals.
		return value.hashCode();
	}
}
