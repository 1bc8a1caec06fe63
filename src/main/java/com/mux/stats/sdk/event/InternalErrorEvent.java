/*
 * Error event holding a numeric code and a message; it is named internalerror and flagged as an
 * error event.
 */
package com.mux.stats.sdk.event;

public class InternalErrorEvent extends Event {
	private int errorCode;
	private String message;

	
	public InternalErrorEvent(int code, String msg) {
		this.errorCode = code;
		this.message = msg;
	}
	

	@Override
	public String getName() {
		return "internalerror";
	}

	@Override
	public boolean isErrorEvent() {
		return true;
	}

	public String getMessage() {
		return message;
	}
}
