/*
 * Event that carries a debug message and reports its name as DebugEvent.
 */
package com.mux.stats.sdk.event;

public class DebugEvent extends Event {
	private String message;
	
	public DebugEvent(String msg) {
		this.message = msg;
	}

	@Override
	public String getName() {
		return "DebugEvent";
	}

}
