/*
 * A ConstraintLayout overlay for editing a clip that inflates its own layout and maps child views
 * and toolbar action views to ViewType keys. Taps reach the owner through InteractionListener.
 * Fades of the controls are tracked in playerState.playerTarget and reported through
 * PlayerControlsStateListener. The name input is moved around with ConstraintSet depending on
 * orientation and on whether rename mode is active. playerState must be assigned before
 * toggleControls, setControlsVisibility or refreshControls run, and playerControlsViewModel must
 * be assigned before the delayed rename callbacks fire.
 */
package com.syvonex.player.ui.event.editclipdialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import syvonex.socialgoal.R.id as ViewIds
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.core.util.ValidationUtils
import com.syvonex.player.ui.createEvent.custom.CustomEditText
import com.syvonex.player.ui.event.player.ControlsVisibility

import syvonex.socialgoal.R

class EditClipControls : ConstraintLayout {

    /**
     * Receives the tapped view and its ViewType for play/pause, min/max and the three toolbar
     * actions; taps are dropped while this is null.
     */
    var interactionListener: InteractionListener? = null
    var playerControlsStateListener: PlayerControlsStateListener? = null

    /**
     * Used only by the delayed callbacks in showNameInput (landscape) and endRename to hide or
     * show the share button.
     */
    lateinit var playerControlsViewModel: EditClipViewController

    /**
     * Holds whatever the caller passed to setOnTouchListener; ForwardingTouchListener calls it for
     * every touch on this view.
     */
    private var externalTouchListener: View.OnTouchListener? = null
    /**
     * Only one fade runs at a time: a running set is cancelled before a new one is built.
     */
    private var visibilityAnimator: AnimatorSet? = null
    /**
     * True between showNameInput and endRename; ClearButtonTextWatcher only shows the clear button
     * while this is set.
     */
    private var renaming: Boolean = false

    /**
     * Cached orientation from updateLayoutForOrientation; the rename methods prefer the live
     * configuration and fall back to this value.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Assigned in init, which runs after the superclass constructor and before each constructor
     * body, so it is set before initView uses it.
     */
    private lateinit var root: ConstraintLayout
    /**
     * Filled by bindChildViews and by the toolbar action-view lookup in initView;
     * CLOSE_EDIT_SCREEN is never registered here, so lookups for it return null.
     */
    private val viewsByType = hashMapOf<ViewType, View>()
    /**
     * Shared state: playerTarget tracks the fade phase, controlsEnabled gates showing, and
     * isPlaying selects showControls or hideControls.
     */
    lateinit var playerState: EditClipPlayerState
    private lateinit var menuShareClip: MenuItem
    private lateinit var menuDeleteClip: MenuItem
    private lateinit var menuOkClip: MenuItem

    private val forwardingTouchListener: View.OnTouchListener = ForwardingTouchListener()
    private val clearButtonWatcher: TextWatcher = ClearButtonTextWatcher()
    private val editorActionListener: TextView.OnEditorActionListener = DoneEditorActionListener

    /**
     * Makes the field point at this view itself, so every ConstraintSet clone and apply works on
     * this layout.
     */
    init {
        root = this
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        // Inflates the layout into this view itself, so the findViewById calls below search its
        // children.
        View.inflate(context, R.layout.layout_edit_clip, this)
        // Calls super because the override below only stores the listener; this installs the
        // forwarder that calls it.
        super.setOnTouchListener(forwardingTouchListener)
        // Emptying the text also runs ClearButtonTextWatcher, which hides the clear button again.
        findViewById<ImageView>(ViewIds.clear_name).setOnClickListener { clearName() }

        // Must run after inflation so the children exist to be mapped.
        bindChildViews(this)
        // Names pass through the character filter and are cut to 100 characters, including text
        // set from code through setItemText.
        val filters = arrayOf<InputFilter>(
            ValidationUtils.formatCharFilter,
            InputFilter.LengthFilter(100)
        )
        findViewById<CustomEditText>(ViewIds.name_input).filters = filters
        findViewById<CustomEditText>(ViewIds.name_input).addTextChangedListener(clearButtonWatcher)
        findViewById<CustomEditText>(ViewIds.name_input).setOnEditorActionListener(editorActionListener)
        findViewById<Toolbar>(ViewIds.toolbar).setTitle(R.string.cut_clip_edit_screen_title)
        findViewById<Toolbar>(ViewIds.toolbar).inflateMenu(R.menu.edit_clip_menu)
        // Each known action is reported with the item's action view, or with the view stored
        // during setup; action_ok is reported as BACK_BUTTON.
        findViewById<Toolbar>(ViewIds.toolbar).setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_delete_clip -> {
                        interactionListener?.onInteraction(
                            item.actionView
                                ?: menuDeleteClip.actionView,
                            ViewType.DELETE_BUTTON
                        )
                        return true
                    }
                    R.id.action_share_clip -> {
                        interactionListener?.onInteraction(
                            item.actionView
                                ?: menuShareClip.actionView,
                            ViewType.SHARE_BUTTON
                        )
                        return true
                    }
                    R.id.action_ok -> {
                        interactionListener?.onInteraction(
                            item.actionView
                                ?: menuOkClip.actionView,
                            ViewType.BACK_BUTTON
                        )
                        return true
                    }
                    else -> {
                        // Unknown ids only throw when SystemUtils treats the base URL as a debug
                        // build; otherwise the click is left unhandled by returning false.
                        if (SystemUtils.isDebugBuild(SyvonexApplication.getInstance().baseUrl)) {
                            throw IllegalStateException("Unknown menu id")
                        }
                    }
                }
                return false
            }
        })

        // For share, delete and ok, the toolbar's own view for the item is looked up, attached to
        // the menu item and registered, so getItemView and setItemVisibility can reach it; if none
        // is found, the menu item is still kept for setToolbarItemVisible.
        val menuItem = findViewById<Toolbar>(ViewIds.toolbar).menu.findItem(R.id.action_share_clip)
        val actionView = findViewById<Toolbar>(ViewIds.toolbar).findViewById<View>(R.id.action_share_clip)
        if (actionView != null) {
            menuItem.actionView = actionView
            viewsByType[ViewType.SHARE_BUTTON] = actionView
        }
        menuShareClip = menuItem

        val menuItem2 = findViewById<Toolbar>(ViewIds.toolbar).menu.findItem(R.id.action_delete_clip)
        val actionView2 = findViewById<Toolbar>(ViewIds.toolbar).findViewById<View>(R.id.action_delete_clip)
        if (actionView2 != null) {
            menuItem2.actionView = actionView2
            viewsByType[ViewType.DELETE_BUTTON] = actionView2
        }
        menuDeleteClip = menuItem2

        val menuItem3 =  findViewById<Toolbar>(ViewIds.toolbar).menu.findItem(R.id.action_ok)
        val actionView3 = findViewById<Toolbar>(ViewIds.toolbar).findViewById<View>(R.id.action_ok)
        if (actionView3 != null) {
            menuItem3.actionView = actionView3
            viewsByType[ViewType.BACK_BUTTON] = actionView3
        }
        menuOkClip = menuItem3


        // Runs last because it needs the toolbar and name input to be fully set up.
        updateLayoutForOrientation(context)
    }

    private fun clearName() {
        findViewById<CustomEditText>(ViewIds.name_input)?.setText("")
    }

    /**
     * Only a fully VISIBLE target hides the controls. HIDDEN, APPEARING or HIDING lead to showing,
     * but only if controlsEnabled; e.g. a tap during a HIDING fade reverses it.
     */
    fun toggleControls() {
        if (playerState.playerTarget == ControlsVisibility.VISIBLE) {
            setControlsVisibility(View.INVISIBLE, true)
        } else if (playerState.controlsEnabled) {
            setControlsVisibility(View.VISIBLE, true)
        }
    }

    /**
     * Shorthand for the three-argument form with animate set to false.
     */
    fun setItemVisibility(itemType: ViewType, visibility: Int) {
        setItemVisibility(itemType, visibility, false)
    }

    fun setControlsVisibility(visibility: Int, animate: Boolean) {
        if (animate) {
            // Runs when the fade ends, with it set to updateControlTop. It writes the final
            // VISIBLE or HIDDEN state and applies the real visibility if the view is still
            // attached. In portrait the toolbar and name input are kept VISIBLE. It then picks
            // showControls only when becoming visible while playing.
            fun updateCallback(it: Boolean) {
                playerState.playerTarget = if (it) ControlsVisibility.VISIBLE else ControlsVisibility.HIDDEN
                if (isAttachedToWindow) {
                    findViewById<RelativeLayout>(ViewIds.controls).visibility = visibility
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        findViewById<Toolbar>(ViewIds.toolbar).visibility = visibility
                        findViewById<FrameLayout>(ViewIds.name_input_wrapper)?.visibility = visibility
                    } else {
                        findViewById<Toolbar>(ViewIds.toolbar).visibility = View.VISIBLE
                        findViewById<FrameLayout>(ViewIds.name_input_wrapper)?.visibility = View.VISIBLE
                    }
                }
                if (it && playerState.isPlaying) {
                    showControls()
                } else {
                    hideControls()
                }
                playerControlsStateListener?.onVisibilityAnimationEnd(visibility)
            }

            // E.g. visibility INVISIBLE gives false: alpha goes to 0, playerTarget becomes HIDING
            // right after start, and HIDDEN when the 150 ms fade ends.
            val updateControlTop = visibility == View.VISIBLE
            val controlsAnimation = ObjectAnimator.ofFloat(
                findViewById<RelativeLayout>(ViewIds.controls), View.ALPHA, (if (updateControlTop) 1.0f else 0.0f)
            ).setDuration(150)

            var menuAnimation: ObjectAnimator? = null
            var nameInputAnimation: ObjectAnimator? = null

            // In landscape the toolbar and the name input fade together with the controls
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                menuAnimation = ObjectAnimator.ofFloat(
                        findViewById<Toolbar>(ViewIds.toolbar), View.ALPHA,
                        (if (updateControlTop) 1.0f else 0.0f)
                ).setDuration(150)

                nameInputAnimation = ObjectAnimator.ofFloat(
                    findViewById<FrameLayout>(ViewIds.name_input_wrapper), View.ALPHA,
                    (if (updateControlTop) 1.0f else 0.0f)
                ).setDuration(150)
            }

            // The platform AnimatorSet reports end to its listeners when a started set is
            // cancelled, so the previous fade's updateCallback runs before the new set begins.
            visibilityAnimator?.run {
                if (isRunning) {
                    cancel()
                }
            }

            visibilityAnimator = AnimatorSet().apply {
                playTogether(controlsAnimation)
                playTogether(menuAnimation)
                playTogether(nameInputAnimation)
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        playerControlsStateListener?.onVisibilityAnimationStart(visibility)
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        updateCallback(updateControlTop)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }
                })
                start()
            }
            // Set after start(), so with a 150 ms duration the end callback's VISIBLE or HIDDEN
            // value comes later and overwrites it.
            playerState.playerTarget =
                if (updateControlTop) ControlsVisibility.APPEARING else ControlsVisibility.HIDING
        } else if (isAttachedToWindow) {
            findViewById<RelativeLayout>(ViewIds.controls).visibility = visibility
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById<Toolbar>(ViewIds.toolbar).visibility = visibility
                findViewById<FrameLayout>(ViewIds.name_input_wrapper).visibility = visibility
            } else {
                findViewById<Toolbar>(ViewIds.toolbar).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.name_input_wrapper).visibility = View.VISIBLE
            }

        }
    }

    fun setMenuVisible(visible: Boolean) {
        // Shows or hides every item in the menu group with this id at once.
        findViewById<Toolbar>(ViewIds.toolbar).menu.setGroupVisible(R.id.edit_clip_menu, visible)
    }

    fun updateKeyboardFocus() {
        // Posted so it runs after pending layout. Landscape focuses the input but hides the
        // keyboard; portrait clears focus and shows the keyboard.
        root.post {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById<CustomEditText>(ViewIds.name_input).requestFocus()
                SystemUtils.hideKeyboard(root)
            } else {
                findViewById<CustomEditText>(ViewIds.name_input).clearFocus()
                SystemUtils.showKeyboard(root)
            }
        }
    }

    /**
     * Returns null for types never registered and for every type after release.
     */
    fun getItemView(viewType: ViewType) = viewsByType[viewType]

    fun setItemVisibility(itemType: ViewType, visibility: Int, animate: Boolean) {
        // Only changes the view's visibility and logs the change; a type with no registered view
        // is skipped silently.
        val currentView = getItemView(itemType)
        if (animate) {
            Log.d(TAG, "changeVisibility: $itemType visibility:$visibility")
            currentView?.visibility = visibility
        } else {
            Log.d(TAG, "changeVisibility: $itemType visibility:$visibility")
            currentView?.visibility = visibility
        }
    }

    fun setItemText(viewType: ViewType, text: String) {
        when (viewType) {
            // The cursor is placed at the end of the name as the input filters left it.
            ViewType.EVENT_NAME -> {
                findViewById<CustomEditText>(ViewIds.name_input)?.setText(text)
                findViewById<CustomEditText>(ViewIds.name_input).setSelection(findViewById<CustomEditText>(ViewIds.name_input).length())
            }
            ViewType.EXECUTION_PROGRESS -> findViewById<TextView>(ViewIds.time_label_progress)?.text = text
            else -> {
                throw IllegalStateException("This ViewType doesn't support text changes")
            }
        }
    }

    /**
     * Picks showControls while playing and hideControls otherwise, using the same rule as the end
     * of a fade.
     */
    fun refreshControls() {
        if (playerState.isPlaying) {
            showControls()
        } else {
            hideControls()
        }
    }

    fun hideControls() {

    }

    fun showControls() {

    }

    /**
     * Cancels any running fade, detaches the clear-button watcher and empties the view map, so
     * later getItemView calls return null.
     */
    fun release() {
        hideControls()
        visibilityAnimator?.cancel()
        findViewById<CustomEditText>(ViewIds.name_input).removeTextChangedListener(clearButtonWatcher)
        viewsByType.clear()
    }

    /**
     * Walks the direct children of the root and recurses only into the child with id controls.
     * Only PLAY_PAUSE and MIN_MAX stay resolved and get a click listener. CONTROLS, EVENT_NAME and
     * EXECUTION_PROGRESS are registered without one, and any other id is ignored.
     */
    private fun bindChildViews(viewGroup: ViewGroup) {
        (0 until viewGroup.childCount).forEach {
            val child = viewGroup.getChildAt(it)
            var viewType: ViewType? = null
            var resolved = true
            when (child.id) {
                R.id.controls -> {
                    viewType = ViewType.CONTROLS
                    resolved = false
                    if (child is ViewGroup) {
                        bindChildViews(child)
                    }
                }
                R.id.play_pause -> viewType = ViewType.PLAY_PAUSE
                R.id.min_max -> viewType = ViewType.MIN_MAX
                R.id.name_input -> {
                    viewType = ViewType.EVENT_NAME
                    resolved = false
                }
                R.id.time_label_progress -> {
                    viewType = ViewType.EXECUTION_PROGRESS
                    resolved = false
                }

                else -> {
                    resolved = false
                }
            }
            if (viewType != null) {
                if (resolved) {
                    child.setOnClickListener { v -> interactionListener?.onInteraction(v, viewType) }
                }
                viewsByType[viewType] = child
            }
        }
    }

    /**
     * Also stores the orientation read here in the cached field. Landscape gets a transparent
     * toolbar and a single-line input; portrait gets a colored toolbar and an input of up to 5
     * lines. The cursor ends at the end of the name. Always returns true.
     */
    fun updateLayoutForOrientation(context: Context): Boolean {
        if (context.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE

            findViewById<Toolbar>(ViewIds.toolbar)?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            findViewById<Toolbar>(ViewIds.toolbar)?.visibility = View.VISIBLE
            findViewById<CustomEditText>(ViewIds.name_input).maxLines = 1
            findViewById<CustomEditText>(ViewIds.name_input).inputType = InputType.TYPE_CLASS_TEXT
            applyLandscapeConstraints()
        } else {
            orientation = Configuration.ORIENTATION_PORTRAIT

            findViewById<Toolbar>(ViewIds.toolbar).setBackgroundColor(ContextCompat.getColor(context, R.color.clips_edit_screen_background))
            findViewById<CustomEditText>(ViewIds.name_input).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            findViewById<CustomEditText>(ViewIds.name_input).maxLines = 5
            applyPortraitConstraints()
        }
        findViewById<CustomEditText>(ViewIds.name_input).setSelection(findViewById<CustomEditText>(ViewIds.name_input).length())
        return true
    }

    /**
     * In landscape the input is hidden and its bottom margin set to the given value. In portrait
     * only the portrait constraints are reapplied and the input keeps its current visibility.
     */
    fun hideNameInput(bottomMargin: Int) {
        val configOrientation = context?.resources?.configuration?.orientation ?: orientation

        if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<FrameLayout>(ViewIds.name_input_wrapper).visibility = View.INVISIBLE

            ConstraintSet().run {
                clone(root)
                setMargin(R.id.name_input_wrapper, ConstraintSet.BOTTOM, bottomMargin)
                applyTo(root)
            }
        } else {
            applyPortraitConstraints()
        }
    }

    /**
     * In landscape the input is stretched across the width with 16 dp side margins and the given
     * bottom margin. The delayed step then shows the input and clear button, switches the title to
     * rename and hides share. Portrait only reapplies its constraints and shows the input after
     * the delay.
     */
    fun showNameInput(bottomMargin: Int) {
        renaming = true
        val configOrientation = context?.resources?.configuration?.orientation ?: orientation

        if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ConstraintSet().run {
                clone(root)
                setMargin(R.id.name_input_wrapper, ConstraintSet.BOTTOM, bottomMargin)
                connect(R.id.name_input_wrapper, ConstraintSet.START, R.id.root_constraint_layout,
                    ConstraintSet.START)
                connect(R.id.name_input_wrapper, ConstraintSet.END, R.id.root_constraint_layout, ConstraintSet.END)
                setMargin(R.id.name_input_wrapper, ConstraintSet.START, dpToPx(16))
                setMargin(R.id.name_input_wrapper, ConstraintSet.END, dpToPx(16))

                applyTo(root)
            }

            // The 50 ms delay lets the new constraints apply before the input becomes visible.
            findViewById<FrameLayout>(ViewIds.name_input_wrapper).postDelayed({
                findViewById<ImageView>(ViewIds.clear_name).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.name_input_wrapper).visibility = View.VISIBLE
                findViewById<Toolbar>(ViewIds.toolbar).setTitle(R.string.rename_clip_title)

                playerControlsViewModel.updateShareButton(false)
            }, 50)
        } else {
            applyPortraitConstraints()
            findViewById<FrameLayout>(ViewIds.name_input_wrapper).postDelayed({
                findViewById<ImageView>(ViewIds.clear_name).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.name_input_wrapper).visibility = View.VISIBLE
            }, 50)
        }
    }

    /**
     * Leaves rename mode, so later edits keep the clear button hidden. It restores the layout for
     * the current orientation, and after 200 ms it hides the clear button, restores the title and
     * shows share again.
     */
    fun endRename() {
        renaming = false
        val configOrientation = context?.resources?.configuration?.orientation ?: orientation

        if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeConstraints()
        } else {
            applyPortraitConstraints()
        }
        findViewById<FrameLayout>(ViewIds.name_input_wrapper).postDelayed({
            findViewById<ImageView>(ViewIds.clear_name).visibility = View.INVISIBLE
            findViewById<FrameLayout>(ViewIds.name_input_wrapper).visibility = View.VISIBLE
            findViewById<Toolbar>(ViewIds.toolbar)?.setTitle(R.string.cut_clip_edit_screen_title)

            playerControlsViewModel.updateShareButton(true)
        }, 200)
    }

    /**
     * The toolbar and the player are both pinned to the top, so the toolbar overlays the player.
     * The input sits 4 dp above the player's bottom, between the progress label plus 4 dp and the
     * right edge minus 56 dp.
     */
    private fun applyLandscapeConstraints() {
        ConstraintSet().run {
            clone(root)
            // Dropping the old input constraints first keeps portrait anchors such as its top link
            // from mixing with these.
            clear(R.id.name_input_wrapper)

            connect(R.id.player_wrapper, ConstraintSet.TOP, R.id.root_constraint_layout, ConstraintSet.TOP)
            connect(R.id.toolbar, ConstraintSet.TOP, R.id.root_constraint_layout, ConstraintSet.TOP)
            connect(R.id.toolbar, ConstraintSet.START, R.id.root_constraint_layout, ConstraintSet.START)
            connect(R.id.toolbar, ConstraintSet.END, R.id.root_constraint_layout, ConstraintSet.END)
            connect(R.id.name_input_wrapper, ConstraintSet.BOTTOM, R.id.player_wrapper, ConstraintSet.BOTTOM)
            setMargin(R.id.name_input_wrapper, ConstraintSet.BOTTOM, dpToPx(4))

            connect(R.id.name_input_wrapper, ConstraintSet.START, R.id.time_label_progress, ConstraintSet.END)
            connect(R.id.name_input_wrapper, ConstraintSet.END, R.id.root_constraint_layout, ConstraintSet.END)
            setMargin(R.id.name_input_wrapper, ConstraintSet.START, dpToPx(4))
            setMargin(R.id.name_input_wrapper, ConstraintSet.END, dpToPx(56))

            applyTo(root)
        }
    }

    /**
     * The toolbar goes above the player, and the input goes below the player across the full width
     * with 16 dp side margins.
     */
    private fun applyPortraitConstraints() {
        ConstraintSet().run {
            clone(root)
            clear(R.id.name_input_wrapper)

            connect(R.id.name_input_wrapper, ConstraintSet.TOP, R.id.player_wrapper, ConstraintSet.BOTTOM)
            connect(R.id.player_wrapper, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM)
            setMargin(R.id.name_input_wrapper, ConstraintSet.BOTTOM, dpToPx(4))

            connect(R.id.name_input_wrapper, ConstraintSet.START, R.id.root_constraint_layout,
                ConstraintSet.START)
            connect(R.id.name_input_wrapper, ConstraintSet.END, R.id.root_constraint_layout, ConstraintSet.END)
            setMargin(R.id.name_input_wrapper, ConstraintSet.START, dpToPx(16))
            setMargin(R.id.name_input_wrapper, ConstraintSet.END, dpToPx(16))

            applyTo(root)
        }
    }

    /**
     * Only share and delete are handled here; any other type is logged as an error and changes
     * nothing.
     */
    fun setToolbarItemVisible(viewType: ViewType, visible: Boolean) {
        when (viewType) {
            ViewType.SHARE_BUTTON -> menuShareClip.isVisible = visible
            ViewType.DELETE_BUTTON -> menuDeleteClip.isVisible = visible
            else -> Log.e(TAG, "Undefined toolbar viewType = $viewType")
        }
    }

    /**
     * The result is truncated by toInt, e.g. 16 dp at density 2.0 gives 32 px and 4 dp at density
     * 1.5 gives 6 px.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    // Stores the listener instead of installing it; touches reach it through ForwardingTouchListener
    override fun setOnTouchListener(l: View.OnTouchListener) {
        externalTouchListener = l
    }

    /**
     * Receives the view that was tapped together with its registered type.
     */
    interface InteractionListener {
        fun onInteraction(sender: View, viewType: ViewType)
    }

    enum class ViewType {
        PLAY_PAUSE, MIN_MAX, EVENT_NAME, EXECUTION_PROGRESS, BACK_BUTTON, CLOSE_EDIT_SCREEN, DELETE_BUTTON, SHARE_BUTTON, CONTROLS
    }

    /**
     * Start receives the target visibility when a fade begins; end is called after updateCallback
     * has applied the final visibility.
     */
    interface PlayerControlsStateListener {
        fun onVisibilityAnimationStart(targetVisibility: Int)
        fun onVisibilityAnimationEnd(visibility: Int)
    }

    companion object {
        private const val TAG = "EditClipControls"
    }

    // Passes touches on to the external listener and always consumes them
    private inner class ForwardingTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true.apply {
                externalTouchListener?.onTouch(v, event)
            }
        }
    }

    /**
     * Enter, Done and Next all hide the keyboard and consume the action. Other actions return
     * false so the platform handles them. The event is null for IME actions, so its key code is
     * read with a safe call.
     */
    private object DoneEditorActionListener : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT
            ) {
                SystemUtils.hideKeyboard(v)
                return true
            }
            return false
        }
    }

    /**
     * The clear button is visible only while renaming and the text is non-empty, e.g. typing
     * during rename shows it and clearName hides it.
     */
    private inner class ClearButtonTextWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            if (editable == null || editable.isEmpty() || !renaming) {
                findViewById<ImageView>(ViewIds.clear_name).visibility = View.INVISIBLE
            } else {
                findViewById<ImageView>(ViewIds.clear_name).visibility = View.VISIBLE
            }
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }
}
