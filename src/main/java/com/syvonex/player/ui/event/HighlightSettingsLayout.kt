/*
 * Custom constraint layout that inflates the highlight settings form and validates its name field.
 * init inflates the layout and binds the child views, reads the tip text attribute, then attaches
 * a text watcher and input filters to the name field. Name errors stay hidden until the user edits
 * the field or the host calls setEnableErrorIndicator(true). After that, a blank or
 * whitespace-only name shows an error message under the field.
 */
package com.syvonex.player.ui.event

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.syvonex.player.core.util.ValidationUtils
import com.syvonex.player.ui.createEvent.custom.CustomEditText

import syvonex.socialgoal.R

class HighlightSettingsLayout : ConstraintLayout {

    @BindView(R.id.name_input)
    lateinit var nameInput: CustomEditText

    @BindView(R.id.name_input_layout)
    lateinit var nameInputLayout: TextInputLayout

    @BindView(R.id.name_input_image)
    lateinit var nameInputImage: ImageView

    @BindView(R.id.switch_graphics)
    lateinit var switchGraphics: Switch

    @BindView(R.id.graphic_image)
    lateinit var graphicImage: ImageView

    @BindView(R.id.switch_sound)
    lateinit var switchSound: Switch

    @BindView(R.id.sound_image)
    lateinit var soundImage: ImageView

    @BindView(R.id.tip_text_message)
    lateinit var tipTextMessage: TextView

    @BindView(R.id.tip_image)
    lateinit var tipImage: ImageView

    /**
     * Gates validateName and starts false, so an untouched empty field shows no error. Any edit
     * sets it true, and after that only setEnableErrorIndicator can turn it off again.
     */
    private var errorIndicatorEnabled = false

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs)
    }

    /**
     * Validates straight away, so turning the indicator on or off shows or clears the error
     * without waiting for the next text change.
     */
    fun setEnableErrorIndicator(enabled: Boolean) {
        errorIndicatorEnabled = enabled
        validateName(InputEditText = nameInput, InputTextLayout = nameInputLayout)
    }

    private fun init(context: Context, attrs: AttributeSet?) {

        // Inflating must come before ButterKnife.bind, otherwise the @BindView lookups find no
        // child views.
        inflate(context, R.layout.layout_highlight_settings, this)

        ButterKnife.bind(this)

        // Runs after bind because it writes to the bound tipTextMessage.
        readAttributes(context, attrs)

        nameInput.addTextChangedListener(
            createNameWatcher(
                InputEditText = nameInput,
                InputTextLayout = nameInputLayout
            )
        )

        // Applies a character filter and a cap of 100 characters. Assigning the array replaces any
        // filters the field already had.
        val filters = arrayOf(
            ValidationUtils.formatCharFilter,
            InputFilter.LengthFilter(100)
        )
        nameInput.filters = filters

    }

    /**
     * Only the value at styleable index 5, the tip text, changes the view. A literal string takes
     * precedence, and otherwise its resource id is used.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {

        var text: CharSequence? = null
        var textResId = -1

        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.HighlightSettingsLayout, 0, 0
        )
        try {

            typedArray.getResourceId(0, -1)
            typedArray.getResourceId(2, -1)
            typedArray.getResourceId(3, -1)
            typedArray.getResourceId(4, -1)
            val tipText = typedArray.peekValue(5)

            if (tipText != null) {
                if (tipText.string != null) {
                    text = tipText.string.toString()
                }
                textResId = tipText.resourceId
            }

            typedArray.getResourceId(6, -1)

        } finally {
            // Recycling in finally hands the TypedArray back even if a read throws.
            typedArray.recycle()
        }

        // Runs after recycle and uses only values copied out of the array.
        if (text != null) {
            tipTextMessage.text = text
        } else if (textResId != -1) {
            tipTextMessage.setText(textResId)
        }

    }

    private fun createNameWatcher(InputEditText: EditText, InputTextLayout: TextInputLayout): TextWatcher {
        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            /**
             * Every edit turns the indicator on, including deletions, so erasing the text later
             * still shows the error.
             */
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                errorIndicatorEnabled = true
            }

            /**
             * Validates after each edit. For example, replacing the text with spaces shows the
             * error at once.
             */
            override fun afterTextChanged(s: Editable) {
                validateName(InputEditText, InputTextLayout)
            }
        }
    }

    /**
     * With the indicator on, "  " trims to empty and sets the error, while " a " clears it. With
     * the indicator off, the error is always cleared, whatever the content.
     */
    private fun validateName(InputEditText: EditText, InputTextLayout: TextInputLayout) {
        if (errorIndicatorEnabled) {
            val nameValue = InputEditText.text.toString()
            if (TextUtils.isEmpty(nameValue.trim())) {
                InputTextLayout.error = resources.getString(R.string.highlight_clip_title_error_message)
            } else {
                InputTextLayout.error = null
            }
        } else {
            InputTextLayout.error = null
        }
    }

}
