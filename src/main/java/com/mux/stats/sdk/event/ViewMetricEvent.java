/*
 * Event that carries a view's extra data and marks itself as a view metric event, so handlers can
 * pick it out by that flag.
 */
package com.mux.stats.sdk.event;

import com.mux.stats.sdk.data.ExtraData;

public class ViewMetricEvent extends Event {
	private ExtraData viewData;
	
	public ViewMetricEvent(ExtraData viewData) {
		this.viewData = viewData;
	}
	
	@Override
	public String getName() {
		return "ViewMetricEvent";
	}
	
	@Override
	public boolean isViewMetricEvent() {
		return true;
	}
	
	public ExtraData getViewData() {
		return viewData;
	}

}
