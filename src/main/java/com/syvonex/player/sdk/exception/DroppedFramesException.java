/*
 * Unchecked exception that carries two public counts: how many frames were expected and how many
 * were dropped.
 */
package com.syvonex.player.sdk.exception;

public class DroppedFramesException extends RuntimeException {
    public final int expectedFrames;
    public final int droppedFrames;

    public DroppedFramesException(int expectedFrames, int droppedFrames) {
        super();
        this.expectedFrames = expectedFrames;
        this.droppedFrames = droppedFrames;
    }
}
