package com.syvonex.player.core.presentation;

/**
 * Base interface that any class that wants to act as a View in the MVP pattern must implement.
 * Generally this interface will be extended by a more specific interface.
 * <p/>
 * Available base interface variations:
 * <p/>
 * <ul>
 * <li>{@code BaseView}</li>
 * <li>{@link DataView}</li>
 * </ul>
 *
 * <p/>
 * Presenter interface:
 *
 * @see Presenter
 */
public interface BaseView
{
    /**
     * Show an error message.
     */
    void showError(String errorMessage);

    /**
     * Show the empty view.
     */
    void showEmpty();
}
