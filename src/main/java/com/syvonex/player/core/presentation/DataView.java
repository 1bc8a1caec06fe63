/*
 * Extends BaseView with callbacks that receive or update data of type T, plus showLoading2.
 */
package com.syvonex.player.core.presentation;

public interface DataView<T> extends BaseView
{
    void showData(T data);

    void updateData(T data);

    void showLoading2();
}
