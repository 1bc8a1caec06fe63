package com.syvonex.player.sdk;

/**
 * Idea of this interface is to apply common methods of navigation for all navigators
 * such as rotation, zoom, position and so on implemented.
 */
interface NavigationSink {
	/**
	 * Set new offset for controller contract
	 *
	 * @param x position in degrees
	 * @param y position in degrees
	 */
	void setOffset(double x, double y);

	/**
	 * Setup heading
	 *
	 * @param heading in degrees
	 */
	void setHeading(double heading);

	/**
	 * Set zoom
	 *
	 * @param zoom  zoom in degrees
	 * @param relZx relative zoom center X position in interval [0;1] related to player size
	 * @param relZy relative zoom center Y position in interval [0;1] related to player size
	 */
	void setZoom(double zoom, float relZx, float relZy);

	/**
	 * @return true if navigator is fully initialized
	 */
	boolean isReady();

	/**
	 * Absolute positioning for navigator.
	 *
	 * @param pitch in degrees
	 * @param yaw   in degrees
	 */
	void setPosition(double pitch, double yaw);

	/**
	 * Rotation
	 *
	 * @param rotationMatrix - saved rotation
	 * @param reset          - should reset to initial position
	 */
	void applyRotation(double[] rotationMatrix, boolean reset);
}
