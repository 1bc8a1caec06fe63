package com.syvonex.player.ui.sport

import android.view.View

// horizontal center of the view
var View.centerX: Float
    get() = x + width / 2
    set(value) {
        if (value != centerX) {
            // width / 2 is integer division. For a width of 101, x becomes value - 50.
            x = value - width / 2
        }
    }
