/*
 * Builds a vertical, centered LinearLayout by inflating hint_layout into itself. It caches the
 * hint, description and divider children so callers can style or fill them.
 */
package com.syvonex.walkthrough

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class HintLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val hintView: TextView
    private val descriptionView: TextView
    private val dividerView: View

    val hint: TextView
        get() = hintView

    val description: TextView
        get() = descriptionView

    val divider: View
        get() = dividerView

    init {
        val inflater = LayoutInflater.from(context)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Inflation must come first, because the lookups below need these children; each id must
        // exist in the inflated layout.
        inflater.inflate(R.layout.hint_layout, this)

        hintView = findViewById(R.id.hint)
        descriptionView = findViewById(R.id.description)
        dividerView = findViewById(R.id.divider)
    }
}
