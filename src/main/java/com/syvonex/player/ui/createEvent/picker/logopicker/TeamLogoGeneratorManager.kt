/*
 * Builds a team logo in two grid steps: first a background color, then a symbol drawable. The two
 * are merged into a PNG through ImageMergerView.saveLogoPng, and the Uri goes to the
 * LogoGeneratorListener. All choices live in one CreateLogoInfo: its step, color and imageId. It
 * is saved to the Bundle and restored in the constructor, so recreation returns to the same step
 * with the same picks. bindView must run before the buttons are used. The positive and negative
 * buttons move between the steps, and randomLogo makes a logo without any UI.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.syvonex.player.core.di.ServiceLocator
import syvonex.socialgoal.R
import java.util.Random

class TeamLogoGeneratorManager(
        commonFactory: ServiceLocator,
        teamLogoGenerationView: LogoGeneratorListener,
        savedInstanceState: Bundle?
) {

    companion object {
        private val defaultSize: Pair<Int, Int> = Pair(300, 300)
        /**
         * Holds the four symbol drawables offered in the image step; the colors are in COLOR_LIST.
         */
        private val colorList = listOf(R.drawable.icv_team_logo_circle, R.drawable.icv_team_logo_diamond,
                R.drawable.icv_team_logo_triangle, R.drawable.icv_team_logo_star)
        /**
         * Parsed once, on first use, into the four ARGB ints offered in the color step.
         */
        private val COLOR_LIST: List<Int> by lazy {
            val colors = mutableListOf<Int>()
            listOf("#D32F2F", "#1976D2", "#388E3C", "#FBC02D")
                    .mapTo(colors) { Color.parseColor(it) }
            colors
        }

        /**
         * Returns null for an empty list and creates a new Random on each call.
         */
        private fun <E> List<E>.randomElement(): E? {
            return if (!isEmpty()) this[Random().nextInt(size)] else null
        }

        /**
         * Chooses one of the 4 symbols and one of the 4 colors, so there are 16 possible results.
         * Both lists are non-empty, so the !! calls do not throw.
         */
        fun randomLogo(context: Context): Uri {
            val randomSymbol = colorList.randomElement()!!
            val randomColor = COLOR_LIST.randomElement()!!
            return ImageMergerView.saveLogoPng(context, randomSymbol, backgroundColor = randomColor)
        }
    }

    private val toastProvider = commonFactory.toastProvider

    private var view: LogoGeneratorListener? = teamLogoGenerationView
    /**
     * The restored state uses the same key that onSaveInstanceState writes.
     */
    private var logoInfo: CreateLogoInfo = savedInstanceState?.getParcelable<CreateLogoInfo>("create_logo_info_bundle") ?: CreateLogoInfo()
    private var adapter: LogoGeneratorRecyclerViewAdapter? = null

    private var binder: Unbinder? = null
    private var layout: ConstraintLayout? = null

    /**
     * These lateinit fields are set only by ButterKnife in bindView. The step methods touch them
     * only inside adapter?.let, and the adapter is also created in bindView.
     */
    @BindView(R.id.team_logo_generator_label) lateinit var logoGeneratorLabel: TextView
    @BindView(R.id.icons_recycler_view) lateinit var recyclerView: RecyclerView
    @BindView(R.id.logo_generator_positive_button) lateinit var positiveButton: Button
    @BindView(R.id.logo_generator_negative_button) lateinit var negativeButton: Button

    /**
     * Vertical scrolling is turned off, so all grid items must fit on screen.
     */
    private class NonScrollingGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }

    fun bindView(view: View) {
        unbindView()

        // The !! throws if the view has no generate_team_logo_root.
        val layout = view.findViewById<ConstraintLayout>(R.id.generate_team_logo_root)!!
        this.layout = layout
        this.binder = ButterKnife.bind(this, layout)

        // Must run after binding, because it uses recyclerView and the buttons.
        setupRecyclerView(view.context)
    }

    fun unbindView() {
        binder?.unbind()
        binder = null
        layout = null
    }

    fun destroy() {
        unbindView()
        view = null
    }

    private fun setupRecyclerView(context: Context) {
        val layoutManager = NonScrollingGridLayoutManager(context, 4)
        adapter = LogoGeneratorRecyclerViewAdapter(context, COLOR_LIST, colorList, logoInfo.createLogoState)
        adapter?.run {
            // Each tap stores the pick in logoInfo and enables the positive button for the current
            // step.
            onColorSelected = {
                logoInfo.color = it
                positiveButton.isEnabled = true
            }

            onImageSelected = {
                logoInfo.imageId = it
                positiveButton.isEnabled = true
            }
        }

        layoutManager.canScrollVertically()

        recyclerView.run {
            this.layoutManager = layoutManager
            setHasFixedSize(true)
            this.adapter = this@TeamLogoGeneratorManager.adapter
        }

        // Shows the restored step again, so labels and buttons match the saved state after
        // recreation.
        if (logoInfo.createLogoState == PickerMode.SELECT_COLOR) {
            showColorSelection()
        } else {
            showImageSelection()
        }
    }

    fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putParcelable("create_logo_info_bundle", logoInfo)
    }

    fun provideSize(func: (size: Pair<Int, Int>) -> Unit) {
        func(defaultSize)
    }

    fun setLayoutVisibility(visibility: Int) {
        layout?.visibility = visibility
    }

    @OnClick(R.id.logo_generator_positive_button)
    fun onPositiveClick() {
        // In the color step, moves on to the image step. In the image step, merges the logo only
        // when a symbol is chosen, and otherwise shows a toast.
        if (logoInfo.createLogoState == PickerMode.SELECT_COLOR) {
            showImageSelection()
        } else {
            if (logoInfo.imageId != null) {
                mergeLogo()
            } else {
                toastProvider.showText("Please select image first", 1, 0)
            }
        }
    }

    @OnClick(R.id.logo_generator_negative_button)
    fun onNegativeClick() {
        // In the color step, this cancels the whole generator. In the image step, it goes back to
        // colors, and logoInfo keeps the symbol already chosen.
        if (logoInfo.createLogoState == PickerMode.SELECT_COLOR) {
            view?.onGeneratorCancelled()
        } else {
            showColorSelection()
        }
    }

    private fun showImageSelection() {
        // Without a color, the step does not change and only a toast is shown.
        if (logoInfo.color != null) {
            logoInfo.createLogoState = PickerMode.SELECT_IMAGE
            adapter?.let {
                it.applyCreateLogoInfo(logoInfo)
                it.refreshSelection()
                it.notifyDataSetChanged()
                // After going Back and then Next again, an earlier symbol is still in logoInfo, so
                // Done is enabled at once.
                this.positiveButton.isEnabled = logoInfo.imageId != null
                this.negativeButton.setText(R.string.back_text)
                this.positiveButton.setText(R.string.done_text)
                this.logoGeneratorLabel.setText(R.string.create_event_choose_icon)
            }
        } else {
            toastProvider.showText("Please select color first", 1, 0)
        }
    }

    private fun showColorSelection() {
        logoInfo.createLogoState = PickerMode.SELECT_COLOR
        adapter?.let {
            it.applyCreateLogoInfo(logoInfo)
            it.refreshSelection()
            it.notifyDataSetChanged()
            // Likewise, a color chosen earlier keeps Next enabled on return to this step.
            this.positiveButton.isEnabled = logoInfo.color != null
            this.negativeButton.setText(R.string.dialog_cancel)
            this.positiveButton.setText(R.string.next_text)
            this.logoGeneratorLabel.setText(R.string.create_event_choose_color)
        }
    }

    private fun mergeLogo() {
        val symbol = logoInfo.imageId
        val color = logoInfo.color
        // Both values are checked again here, so a missing color shows an error toast instead of
        // throwing.
        if (symbol != null && color != null) {
            // The context comes from the bound layout, so when unbound no logo is saved and the
            // listener is not called.
            layout?.run {
                val context = this.context
                val uri = ImageMergerView.saveLogoPng(context, symbol, backgroundColor = color)
                view?.onLogoGenerated(uri)
            }
        } else {
            toastProvider.showToast(R.string.application_error, 1, 0)
        }
    }
}
