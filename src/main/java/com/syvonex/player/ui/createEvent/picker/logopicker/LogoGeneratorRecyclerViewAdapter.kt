/*
 * Shows a grid of logo choices in one of two modes. In SELECT_COLOR each item is a color swatch;
 * otherwise each item is a logo drawable. A tap reports the chosen color or image id through a
 * callback, marks the tapped item as selected and rebinds the previously selected item so it loses
 * its selected look. applyCreateLogoInfo stores the mode and the current choice. refreshSelection
 * turns that choice into a position, so it must run after applyCreateLogoInfo.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import com.syvonex.player.auth.UiUtils
import syvonex.socialgoal.R

class LogoGeneratorRecyclerViewAdapter(
    context: Context,
    private val colorList: List<Int>,
    private val imageIdList: List<Int>,
    private var createLogoState: PickerMode
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val selectedTintColor = Color.parseColor("#ffffffff")
    private val unselectedTintColor = context.resources.getColor(R.color.color_primary_dark)
    private val selectedIcon = UiUtils.createDrawable(context, R.drawable.icv_select_icon)
    var onColorSelected: ((Int) -> Unit)? = null
    var onImageSelected: ((Int) -> Unit)? = null
    private var selectedColor: Int? = null
    private var selectedImageId: Int? = null
    /**
     * Adapter position of the selected item; it is -1 when refreshSelection finds no match, which
     * matches no item.
     */
    private var selectedPosition: Int? = null

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(viewHolder as ImageHolder, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return inflateHolder(viewGroup, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        clearHolder(holder as ImageHolder)
    }

    override fun getItemCount(): Int {
        // The count follows colorList in both modes, so imageIdList must be at least as long when
        // logos are shown.
        return colorList.count()
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.team_logo_image)
        var teamLogo: ImageMergerView? = null

        init {
            ButterKnife.bind(this, view)
        }
    }

    fun inflateHolder(viewGroup: ViewGroup, viewType: Int): ImageHolder =
        ImageHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.logo_generator_item_layout, viewGroup, false)
        )

    fun clearHolder(holder: ImageHolder) {
        super.onViewRecycled(holder)
        // Clearing the drawable also clears the view's alpha bitmap, so a recycled item shows no
        // stale logo.
        holder.teamLogo!!.setImageDrawable(null)
    }

    fun bindHolder(holder: ImageHolder, position: Int) {
        val teamLogo = holder.teamLogo!!
        val context = teamLogo.context

        // In color mode the background carries the item's color, and the logo slot shows the
        // select icon only on the selected item.
        if (createLogoState == PickerMode.SELECT_COLOR) {
            bindImageState(holder, selectedPosition, position)
            teamLogo.setMergeBackgroundColor(colorList[position])
            // position is captured at bind time, so the listener reports the item this holder was
            // last bound to.
            teamLogo.setOnClickListener {
                onColorSelected?.invoke(colorList[position])

                // Refresh the previously selected item, if any
                selectedPosition?.let {
                    selectedPosition = position
                    // Only the old item is rebound; the tapped holder is updated directly below.
                    notifyItemChanged(it)
                } ?: run {
                    selectedPosition = position
                }

                bindImageState(holder, selectedPosition, position)
            }
        } else {
            // In image mode every item shows its logo, and selection changes only the colors.
            teamLogo.setImageWithAspect(UiUtils.createDrawable(context, imageIdList[position]))
            bindColorState(holder, selectedPosition, position)
            teamLogo.setOnClickListener {
                onImageSelected?.invoke(imageIdList[position])

                // Refresh the previously selected item, if any
                selectedPosition?.let {
                    selectedPosition = position
                    notifyItemChanged(it)
                } ?: run {
                    selectedPosition = position
                }

                bindColorState(holder, selectedPosition, position)
                teamLogo.invalidate()
            }
        }
    }

    private fun bindColorState(holder: ImageHolder, selectedPosition: Int?, position: Int) {
        val teamLogo = holder.teamLogo!!
        if (selectedPosition != null && selectedPosition == position) {
            // The selected logo gets the stored color as its background and a white tint; other
            // items get no background and the primary-dark tint.
            teamLogo.setMergeBackgroundColor(selectedColor)
            teamLogo.setImageColor(selectedTintColor)
        } else {
            teamLogo.setMergeBackgroundColor(null)
            teamLogo.setImageColor(unselectedTintColor)
        }
    }

    private fun bindImageState(holder: ImageHolder, selectedPosition: Int?, position: Int) {
        if (selectedPosition != null && selectedPosition == position) {
            // The select icon uses a larger ratio than the default 5/3, so it is drawn smaller.
            holder.teamLogo!!.setImageWithAspect(selectedIcon, 2.3333333f)
            holder.teamLogo!!.setImageColor(selectedTintColor)
        } else {
            holder.teamLogo!!.setImageDrawable(null)
        }
    }

    fun refreshSelection() {
        selectedPosition = null
        selectedPosition = if (createLogoState == PickerMode.SELECT_COLOR) {
            // indexOf returns -1 when the stored choice is null or not in the list.
            colorList.indexOf(selectedColor)
        } else {
            imageIdList.indexOf(selectedImageId)
        }
    }

    fun applyCreateLogoInfo(info: CreateLogoInfo) {
        createLogoState = info.createLogoState
        selectedColor = info.color
        selectedImageId = info.imageId
    }
}
