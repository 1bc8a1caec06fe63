package com.syvonex.player.ui.event

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.util.SingleClickTracker
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.core.util.ValidationUtils

import syvonex.socialgoal.R

/**
 * A highlight creation screen.
 *
 *
 * You should provide [HighlightScreenView.OnHighlightScreenInteractionListener] before changing
 * this view visibility.
 *
 *
 * If you do not provide the listener, a [HighlightScreenView.setVisibility] call crashes
 * the application on non-release builds.
 *
 *
 * With a listener set, the view accepts the input and generates a settings payload for
 * the listener.
 *
 */

class HighlightScreenView : ConstraintLayout {

    /**
     * Shared by every instance through the companion: the fade length in milliseconds, whether the
     * touch handler reports events as consumed, and the tag count below which the tip asks for
     * more tags.
     */
    companion object {
        private var animationDuration = 150L
        private var consumeTouch = true
        private var tipThreshold = 2
    }

    /**
     * Receives the screen's outcomes. With a null listener, button clicks go through
     * reportMissingListener, and setVisibility throws outside release builds.
     */
    interface OnHighlightScreenInteractionListener {
        fun onCreateRequested(settings: ScreenSettings)
        fun onBackRequested()
        fun onVisibilityChanged(hidden: Boolean)
    }

    /**
     * Holds what the create button submits: the entered name and the two switch states.
     */
    class ScreenSettings(val name: String, val soundEnabled: Boolean, val graphicsEnabled: Boolean)

    @BindView(R.id.highlight_settings_view)
    lateinit var highlightSettingsView: HighlightSettingsLayout

    @BindView(R.id.left_guideline)
    lateinit var leftGuideline: Guideline

    @BindView(R.id.right_guideline)
    lateinit var rightGuideline: Guideline

    @BindView(R.id.back_button_image)
    lateinit var backButtonImage: ImageView

    @BindView(R.id.create_button)
    lateinit var createButton: TextView

    @BindView(R.id.title_text)
    lateinit var titleText: TextView

    /**
     * The fade currently running, kept so that a later setVisibility call can cancel it before
     * starting another.
     */
    private var visibilityAnimator: ObjectAnimator? = null

    private val presenter = SingleClickTracker()

    private var listener: OnHighlightScreenInteractionListener? = null
    /**
     * External touch listener stored by the setOnTouchListener override and called from
     * touchHandler.
     */
    private var touchListener: View.OnTouchListener? = null

    /**
     * Handles both buttons. A click is acted on only while the SingleClickTracker allows it;
     * otherwise it is ignored.
     */
    private val clickListener = OnClickListener {

        if (presenter.isClickAllowedNow) {

            // Only the back image and the create button get this listener in init, so any other id
            // reaches the throwing branch.
            when (it.id) {
                R.id.back_button_image -> {
                    // The listener is told first, then the name and error indicator are cleared so
                    // the next opening starts empty.
                    if (this.listener != null) {
                        listener?.onBackRequested()
                        highlightSettingsView.nameInput.setText("")
                        highlightSettingsView.setEnableErrorIndicator(false)
                    } else {
                        this.reportMissingListener()
                    }
                }
                R.id.create_button -> {
                    if (listener != null) {
                        // The settings are built before the name field is cleared, since
                        // createSettingsFromLayout reads the text. A blank name only shows the
                        // error indicator and nothing is sent.
                        if (ValidationUtils.isNotBlankSequence(highlightSettingsView.nameInput.text)) {
                            listener?.onCreateRequested(createSettingsFromLayout(highlightSettingsView))
                            highlightSettingsView.nameInput.setText("")
                            highlightSettingsView.setEnableErrorIndicator(false)
                        } else {
                            highlightSettingsView.setEnableErrorIndicator(true)
                        }
                    } else {
                        this.reportMissingListener()
                    }
                }

                else -> throw IllegalStateException("View id is not defined; id = ${it.id}")
            }
        }
    }

    /**
     * Forwards to the external listener but ignores its result and returns consumeTouch, which is
     * true, so every touch counts as handled by this view.
     */
    private val touchHandler = View.OnTouchListener { view, event ->
        touchListener?.onTouch(view, event)
        consumeTouch
    }

    constructor (context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * Restores defaults: an empty name, no error indicator, and both switches checked.
     */
    fun resetInputs() {
        highlightSettingsView.nameInput.setText("")
        highlightSettingsView.setEnableErrorIndicator(false)
        highlightSettingsView.switchGraphics.isChecked = true
        highlightSettingsView.switchSound.isChecked = true
    }

    fun setOnHighlightScreenInteractionListener(listener: HighlightScreenView.OnHighlightScreenInteractionListener?) {
        this.listener = listener
    }

    /**
     * Stores the listener instead of registering it, so the touchHandler set in init stays the
     * registered one.
     */
    override fun setOnTouchListener(listener: View.OnTouchListener) {
        touchListener = listener
    }

    private fun superSetVisibility(visibility: Int) = super.setVisibility(visibility)

    /**
     * Any previous fade is cancelled first. Its listener then applies the visibility it was
     * started with, before the new fade begins.
     */
    override fun setVisibility(visibility: Int) {
        if (SystemUtils.isNotReleaseBuild("release") && listener == null) {
            throw IllegalStateException("Provide first onHighlightScreenInteractionListener before using view")
        }

        visibilityAnimator?.cancel()

        when (visibility) {

            // The view is made visible before fading in from alpha 0, so the fade can be seen.
            // Focus then goes to the name field.
            View.VISIBLE -> {
                listener?.onVisibilityChanged(false)
                superSetVisibility(visibility)
                visibilityAnimator = ObjectAnimator
                        .ofFloat(this, View.ALPHA, 0F, 1F)
                        .setDuration(animationDuration)
                highlightSettingsView.nameInput.requestFocus()
            }

            else ->  {
                // For INVISIBLE or GONE the listener is told the screen is hidden. The view stays
                // visible while alpha goes from 1 to 0, and the requested visibility is applied
                // only when the fade ends or is cancelled.
                listener?.onVisibilityChanged(true)
                (this.parent as RelativeLayout).setOnSystemUiVisibilityChangeListener { update -> }
                visibilityAnimator = ObjectAnimator
                        .ofFloat(this, View.ALPHA, 1F, 0F)
                        .setDuration(animationDuration)

            }
        }

        // Both the end and cancel callbacks apply the visibility requested by this call, so the
        // view ends in that state whether or not the fade finishes.
        visibilityAnimator!!.addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) = superSetVisibility(visibility)

            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) = superSetVisibility(visibility)
        })

        visibilityAnimator!!.start()
    }

    @SuppressLint("SetTextI18n")
    fun updateTipText(count: Int) {
        val lineSeparator = '\n'
        highlightSettingsView.tipTextMessage.text = this.resources.getString(
                R.string.highlight_clip_tip_notification_default,
                if (count < tipThreshold) this.resources.getString(R.string.highlight_clip_tip_notification_add_more_tags, lineSeparator) else ""
        )
    }

    /**
     * The ScreenSettings arguments come in the order name, sound, graphics.
     */
    private fun createSettingsFromLayout(layout: HighlightSettingsLayout): ScreenSettings =
            ScreenSettings(layout.nameInput.text.toString(), layout.switchSound.isChecked, layout.switchGraphics.isChecked)

    /**
     * Hides and resets the screen, then throws outside release builds. In release builds the
     * exception is only reported to the application's exception logger. In non-release builds, the
     * GONE assignment runs the overridden setVisibility, which throws its own exception first
     * because the listener is null.
     */
    private fun reportMissingListener() {
        this.resetInputs()
        this.visibility = View.GONE
        val stateException = IllegalStateException(" OnHighlightScreenInteractionListener == null; Please set listener before changing visibility")

        if (SystemUtils.isNotReleaseBuild("release")) {
            throw stateException
        }
        // report,drop and suppress exception on prod;
        SyvonexApplication.getInstance().component.exceptionLogger.reportException(stateException)
    }

    private fun init(context: Context) {
        // The layout must be inflated into this view before ButterKnife.bind, since the bound
        // fields are looked up among the inflated children.
        inflate(context, R.layout.layout_clips_from_tags, this as ViewGroup)
        ButterKnife.bind(this)
        // Keeps the keyboard from switching to the fullscreen extracted editor, for example in
        // landscape.
        highlightSettingsView.nameInput.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI

        backButtonImage.setOnClickListener(clickListener)
        createButton.setOnClickListener(clickListener)

        highlightSettingsView.nameInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(updatedView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Enter, Done or Next hide the keyboard, show the error indicator and consume the
                // action. Any other action returns false and gets default handling.
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    SystemUtils.hideKeyboard(updatedView!!)
                    highlightSettingsView.setEnableErrorIndicator(true)
                    return true
                }
                return false
            }
        })

        // Calls the superclass directly because the overridden setOnTouchListener only stores a
        // listener.
        super.setOnTouchListener(this.touchHandler)
    }

}
