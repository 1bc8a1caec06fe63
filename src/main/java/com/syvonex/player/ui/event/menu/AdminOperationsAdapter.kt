/*
 * A RecyclerView adapter that shows one row per pair in tagTypes, drawn from the pair's second
 * ActionType: icon, title, optional notification marker and enabled state. Tapping an enabled row
 * builds a Tag with a fresh random request id and hands it to the listener, then disables the row
 * for 500 ms. Drawables are memoised per resource id in drawableCache, and a Handler created with
 * the adapter runs the delayed re-enable.
 */
package com.syvonex.player.ui.event.menu

import android.graphics.drawable.Drawable
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.syvonex.player.auth.UiUtils
import com.syvonex.player.core.presentation.model.ActionType
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.presentation.action.ActionTypeResolver
import java.util.UUID
import syvonex.socialgoal.R

class AdminOperationsAdapter(private val sportType: SportType, private val tagTypes: List<Pair<ActionType, ActionType>>, private val eventId: Long, private val listener: TagClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private val drawableCache = SparseArray<Drawable>()
    /**
     * Handler() binds to the Looper of the thread that constructs the adapter, and the re-enable
     * runnable runs there.
     */
    private val handler = Handler()


    interface TagClickListener {
        fun onTagClicked(tag: Tag)
    }

    class SimpleItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.image)
        @JvmField
        var image: ImageView? = null
        @BindView(android.support.v4.R.id.text)
        @JvmField
        var text: TextView? = null


        init {
            ButterKnife.bind(this, view)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SimpleItemViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent!!, viewType)
    }

    override fun getItemCount(): Int {
        return tagTypes.size
    }

    private fun bindItem(holder: SimpleItemViewHolder, position: Int) {
        val image = holder.image!!
        val text = holder.text!!
        val actionType = tagTypes[position].second

        // Only positive resource ids get an image; rows without one leave the ImageView unchanged.
        if (actionType.drawable > 0) {
            // The cache is keyed by drawable id alone, so the tint chosen on the first bind of an
            // id is reused for every later row with the same id.
            var drawable: Drawable? =this.drawableCache.get(actionType.drawable)
            if (drawable == null) {
                // Disabled types get the hint text colour. A tint of 0 or less falls back to the
                // untinted drawable.
                val tintColor = if(actionType.isEnable) ActionTypeResolver.getTintColor(actionType) else R.color.tagging_hing_text_color
                if (tintColor > 0) {
                    drawable = UiUtils.getCachedTintedDrawable(image.context, tintColor, actionType.drawable)
                } else {
                    drawable = UiUtils.getCachedDrawable(image.context, actionType.drawable)
                }
                this.drawableCache.put(actionType.drawable, drawable)
            }
            image.setImageDrawable(drawable)
        }

        text.setText(actionType.title)

        if (actionType.isNotification) {
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, UiUtils.getCachedTintedDrawable(text.context, R.color.color_accent,
                    R.drawable.icv_add_tag_notification), null
            )
            text.setPaddingRelative(0,0,4,0)

        } else {
            // Cleared explicitly because holders are recycled and may still carry the notification
            // icon from an earlier row.
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null)
        }

        if(actionType.isEnable) {
            text.setEnabled(true)
            image.setEnabled(true)
            // A new listener is set on every bind, replacing the one left from the holder's
            // previous row.
            holder.view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    //With using of adapter position at ViewHolder, the real position will delivered even after item is detached-attached
                    //But only if holder wasn't recycled
                    val position = holder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        val actionType = tagTypes.get(position).second
                        if (actionType != null) {
                            // While disabled the row ignores taps until the delayed runnable
                            // re-enables it 500 ms later, so a quick double tap yields one Tag.
                            holder.view.isEnabled = false
                            // Each tap gets a new UUID string as the Tag's request id.
                            val requestId : String = UUID.randomUUID().toString()
                            val tag = Tag(sportType, actionType, eventId.toInt(), null, requestId, null)
                            listener?.onTagClicked(tag)
                            handler.postDelayed(object : Runnable{
                                override fun run() {
                                    holder.view.isEnabled = true
                                }
                            }, 500 )
                        } else {
                            Log.e(TAG, "Action Type of event doesn't detected.. Exiting...")
                        }

                    } else
                        Log.v(TAG, "Adapter position:$position")
                }
            })
        } else {
            text.setEnabled(false)
            image.setEnabled(false)
            // Removes any listener left from an enabled row previously bound to this holder.
            holder.view.setOnClickListener(null)
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself.
     */
    fun createItemViewHolder(parent: ViewGroup, viewType: Int): SimpleItemViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.action_simple_item, parent, false)
        return SimpleItemViewHolder(view)
    }


    companion object {
        private const val TAG = "AdminOperationsAdapter"

    }

}
