/*
 * Binds personal clips to grid cards and keeps an ordered multi-selection of them, numbering each
 * selected card by the order it was picked. A tap on a card's root view toggles the clip in
 * selectedClips. Each affected clip is then reported through interactionCallback with its list
 * position and its new number, or with -1 when it leaves the selection. bindClip applies the same
 * state without animation whenever a card is bound. A selected card shrinks to a scale computed
 * once from its layout and shows its number in an indicator that grows from zero.
 */
package com.syvonex.player.ui.highlight.clip

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.syvonex.player.auth.UiUtils
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.util.SystemUtils
import syvonex.socialgoal.R
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class HighlightFromClipAdapter(private val context: Context, private val clips: List<PersonalClip>,
                               val interactionCallback: ((PersonalClip, Int, Int) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the clips in the order they were picked, and a clip's index plus one is the number
     * shown on its card. Lookups use indexOf, so they rely on PersonalClip equality.
     */
    val selectedClips = LinkedList<PersonalClip>()
    /**
     * The card scale for the selected state, computed on the first selection and reused for every
     * card after that.
     */
    private var cachedScale: PointF? = null
    /**
     * Example: with A, B and C selected, tapping A removes it and reports A with -1, then reports
     * B as 1 and C as 2. Tapping an unselected D appends it and reports it with the new list size.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { view ->
        interactionCallback?.let { callback ->
            val tag = view.tag
            if (tag is PersonalClip && view.id == R.id.root_card_view) {
                val currentClipIndex = selectedClips.indexOf(tag)
                // clipIsShown is true when the tapped clip is not yet in selectedClips.
                val clipIsShown = currentClipIndex < 0
                val orderIndex = clips.indexOf(tag)
                if (clipIsShown) {
                    selectedClips.add(tag)
                    callback(tag, orderIndex, selectedClips.size)
                } else {
                    selectedClips.removeAt(currentClipIndex)
                    callback(tag, orderIndex, -1)
                    // Renumber the clips selected after the removed one
                    for (clipIndex in currentClipIndex until selectedClips.size) {
                        val selectedClip = selectedClips[clipIndex]
                        val position = clips.indexOf(selectedClip)
                        callback(selectedClip, position, clipIndex + 1)
                    }
                }
            }
        }
    }

    init {
        SystemUtils.checkNotNull(context, "Context can not be null in constructor")
        SystemUtils.checkNotNull(clips, "List of clips shouldn't be null.")
    }

    private val placeholderDrawable: Drawable = context.resources.getDrawable(R.drawable.feed_card_gradient)
    private val glide: RequestManager = Glide.with(context)

    override fun getItemCount(): Int {
        return clips.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val clip = clips[position]
        bindClip(holder as CutClipViewHolder, clip)
    }

    /**
     * Stable ids let RecyclerView keep holders matched to clips across notifyDataSetChanged. Each
     * id is the hash of clipId, widened to Long.
     */
    override fun getItemId(position: Int): Long = clips[position].clipId.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.layout_highlight_from_clip_selection, parent, false)
        return CutClipViewHolder(itemView)
    }

    /**
     * position is the 1-based selection number. A value of 0 or below means unselected: the card
     * scale goes back to 1 and the indicator scale to 0. A null holder is ignored.
     */
    fun animateSelection(holder: CutClipViewHolder?, position: Int, animate: Boolean) {
        val selected = position > 0
        holder?.let { viewHolder ->
            val indicator = viewHolder.positionIndicator
            val emptyView = viewHolder.emptyView
            val card = viewHolder.rootCardView
            val scale = computeScale(selected, emptyView, card)
            val indicatorScale = if (selected) 1f else 0f

            if (animate) {
                // Pivots on the vertical centre of the card.
                card.pivotY = (card.height / 2).toFloat()
                val scaleX = ObjectAnimator.ofFloat(card, View.SCALE_X, scale.x)
                val scaleY = ObjectAnimator.ofFloat(card, View.SCALE_Y, scale.y)
                indicator.pivotY = (indicator.height / 2).toFloat()
                val indicatorScaleY = ObjectAnimator.ofFloat(indicator, View.SCALE_Y, indicatorScale)
                val indicatorScaleX = ObjectAnimator.ofFloat(indicator, View.SCALE_X, indicatorScale)
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(scaleX, scaleY, indicatorScaleY, indicatorScaleX)
                animatorSet.duration = 100
                animatorSet.addListener(object : Animator.AnimatorListener {
                    // The number is set as the indicator starts to grow and cleared only after it
                    // has shrunk, so the indicator is not blank while it is visible.
                    override fun onAnimationStart(animation: Animator) {
                        if (selected) {
                            indicator.text = position.toString()
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (!selected) {
                            indicator.text = ""
                        }
                        indicator.isEnabled = selected
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                animatorSet.start()
            } else {
                indicator.scaleX = indicatorScale
                indicator.scaleY = indicatorScale
                card.scaleX = scale.x
                card.scaleY = scale.y
                indicator.text = if (selected) position.toString() else ""
                indicator.isEnabled = selected
            }
        }
    }

    private fun bindClip(holder: CutClipViewHolder, clip: PersonalClip) {
        holder.eventName.setText(clip.name)
        clip.thumbnailPath?.let { thumbnailUrl ->
            glide.load(thumbnailUrl)
                    .apply(RequestOptions.centerCropTransform())
                    .into(holder.thumbnail)
        } ?: holder.thumbnail.setImageDrawable(placeholderDrawable)

        val infoString = StringBuilder()
        // clipName holds the clip's duration, given in milliseconds and formatted to seconds.
        // EventCache then appends a date label after the separator.
        val clipName = UiUtils.formatDuration(context, TimeUnit.MILLISECONDS, clip.duration, TimeUnit.SECONDS)
        infoString.append(clipName).append(" | ")
        EventCache.appendDateLabel(clip, infoString)
        // indexOf gives -1 for an unselected clip, so this passes 0. The first selected clip gets
        // 1.
        animateSelection(holder, selectedClips.indexOf(clip) + 1, false)
        holder.eventInfoLabel.setText(infoString.toString())
        bindClickListener(holder.rootCardView, clip)
    }

    /**
     * view is the empty view inside the card and view1 is the card itself. The card shrinks on
     * each side by the empty view's x plus half its width, and its own horizontal margins are
     * added back. Example: card width 400, empty view at x 10 with width 20, and margins of 8 and
     * 8 give (400 - 20 - 20 + 16) / 400 = 0.94. The vertical inset uses y plus a tenth of the
     * empty view's height.
     */
    private fun computeScale(selected: Boolean, view: View, view1: View): PointF {
        val scale: PointF
        if (selected) {
            if (cachedScale == null) {
                // Needs the card's layout params to be FrameLayout.LayoutParams. The views must be
                // measured, so that their widths and heights are not zero.
                val layoutParams = view1.layoutParams as FrameLayout.LayoutParams
                val totalMarginHorizontal = (layoutParams.leftMargin + layoutParams.rightMargin).toFloat()
                val totalMarginVertical = (layoutParams.topMargin + layoutParams.bottomMargin).toFloat()

                val marginStart = view.x + view.width * 0.5f
                val horizontalScale = (view1.width - marginStart - marginStart + totalMarginHorizontal) / view1.width
                val verticalMargin = view.y + view.height * 0.1f
                val verticalScale = (view1.height - verticalMargin - verticalMargin + totalMarginVertical) / view1.height
                cachedScale = PointF(horizontalScale, verticalScale)
            }
            scale = PointF(cachedScale!!.x, cachedScale!!.y)
        } else {
            scale = PointF(1f, 1f)
        }
        return scale
    }

    /**
     * Stores the clip as the view's tag. The shared clickListener reads the tag back to learn
     * which clip was tapped.
     */
    private fun bindClickListener(view: View, event: Event) {
        view.tag = event
        view.setOnClickListener(clickListener)
    }

    /**
     * ButterKnife fills the annotated fields in init, so they can be used as soon as the holder is
     * constructed.
     */
    class CutClipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.empty_view)
        lateinit var emptyView: View

        @BindView(R.id.event_info_label)
        lateinit var eventInfoLabel: TextView

        @BindView(R.id.event_name)
        lateinit var eventName: TextView

        @BindView(R.id.root_layout)
        lateinit var layout: ViewGroup

        @BindView(R.id.position_indicator)
        lateinit var positionIndicator: AppCompatTextView

        @BindView(R.id.root_card_view)
        lateinit var rootCardView: CardView

        @BindView(R.id.thumbnail)
        lateinit var thumbnail: ImageView


        init {
            ButterKnife.bind(this, view)
        }
    }
}
