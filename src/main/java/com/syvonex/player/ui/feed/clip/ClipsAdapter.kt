/*
 * Shows personal clips as cards in a RecyclerView, with an optional "start now" row before them
 * and an optional footer row after them. Every clip position is shifted by headerCount, so adapter
 * position 1 with a header maps to clips[0]. Binding a card sets views by clip status and label,
 * loads the thumbnail through Glide, builds a duration and date line, and tags the clickable views
 * with the clip for one shared click listener. When a registry is set in progressListener, binding
 * registers a download callback that keeps progress in downloadingEvents, and onViewRecycled
 * unregisters it.
 */
package com.syvonex.player.ui.feed.clip

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.syvonex.player.auth.UiUtils
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.model.CutClipStatus
import com.syvonex.player.core.presentation.model.DownloadingEvent
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.presentation.download.DownloadViewRegistry
import com.syvonex.player.presentation.download.DownloadingListener
import com.syvonex.player.ui.AuthConfig
import com.syvonex.player.ui.LocalAuthConfig

import syvonex.socialgoal.R

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * progressIndicator maps a clip id to a count, and a positive count shows the card's progress
 * wrapper. hasStartNow can be changed from outside, and a change moves every clip row by one
 * position.
 */
class ClipsAdapter(private val context: Context,
                   private val clips: List<PersonalClip>,
                   private var listener: PersonalClipActions?,
                   private val progressIndicator: Map<String, Int>,
                   var hasStartNow: Boolean,
                   private val hasFooter: Boolean)
  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


  companion object {
    private const val TAG = "ClipsAdapter"
    /**
     * Worked out to 1000 ms. Durations at or below it get no duration prefix in the info line.
     */
    private val ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1)
    private const val VIEW_TYPE_NORMAL = 0
    private const val VIEW_TYPE_START_NOW = 1
    private const val VIEW_TYPE_FOOTER = 2
  }

  /**
   * Both counts are 0 or 1 and feed all of the position arithmetic below.
   */
  val footerCount
    get() = if (hasFooter) 1 else 0
  val headerCount
    get() = if (hasStartNow) 1 else 0

  private val itemClickListener: View.OnClickListener
  /**
   * When this is null, no download callbacks are registered and bound cards hide the download
   * progress.
   */
  var progressListener: DownloadViewRegistry? = null

  /**
   * Last download state per id. Callbacks write it under the id they report, and bindCutClip reads
   * it under clip.clipId. Nothing in this class removes entries.
   */
  private val downloadingEvents = HashMap<String, DownloadingEvent>()

  private val gradientDrawable: Drawable
  private val glideRequests: RequestManager

  private val viewHelper: AuthConfig

  /**
   * Clip rows use the hash of clipId, while the header and footer use the fixed ids 0 and 1. With
   * a header, position 3 reads clips[2].
   */
  override fun getItemId(position: Int): Long {
    return when (getItemViewType(position)) {
      VIEW_TYPE_NORMAL -> clips[position - headerCount].clipId.hashCode().toLong()
      VIEW_TYPE_START_NOW -> 0
      VIEW_TYPE_FOOTER -> 1
      else -> super.getItemId(position)
    }
  }

  /**
   * The listener is built once and shared by all cards. It finds the clip from the view's tag,
   * which bindEventTarget sets, and chooses the action by view id.
   */
  init {

    // set card click handler
    itemClickListener = View.OnClickListener { view ->
      val listener = listener
      if (listener != null) {
        val tag = view.tag
        // Views without a PersonalClip tag are ignored. These include the share view when
        // bindEventTarget passed a null listener.
        if (tag != null && tag is PersonalClip) {
          when (view.id) {
            R.id.root_card_view -> {
              listener.onClipDelete(tag)
            }
            R.id.share -> {
              listener.onClipLongClick(view, tag)
            }
            R.id.more_option_icon -> {
              listener.onClipClick(view, tag)
            }
            else -> {
            }// do nothing

          }
        }
      }
    }

    SystemUtils.checkNotNull(context, "Context can not be null in constructor")
    SystemUtils.checkNotNull(clips, "List of clips shouldn't be null.")

    // One drawable instance is shared as the image for every card that has no thumbnail path.
    gradientDrawable = context.resources.getDrawable(R.drawable.feed_card_gradient)
    glideRequests = Glide.with(context)
    viewHelper = LocalAuthConfig()
  }

  /**
   * A linear scan that returns an adapter position rather than a list index. With a header, the
   * clip at index 0 gives 1. An unknown id gives -1.
   */
  fun indexOfClip(clipId: String): Int {
    var index = 0
    for (clip in clips) {
      if (clipId == clip.clipId) {
        return index + headerCount
      }
      index++
    }
    return -1
  }

  override fun getItemCount(): Int {
    return clips.size + headerCount + footerCount
  }

  /**
   * The footer is checked first. With a header, a footer and 5 clips, itemCount is 7: position 6
   * is the footer, 0 is start now, and 1 to 5 are clips. With no clips, position 1 is the footer.
   */
  override fun getItemViewType(position: Int): Int {
    return if (hasFooter &&
        position >= itemCount - footerCount) {
      VIEW_TYPE_FOOTER
    } else if (hasStartNow
      && position == 0) {
      VIEW_TYPE_START_NOW
    } else {
      VIEW_TYPE_NORMAL
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Turns the adapter position into a clip index. The footer holder matches neither branch, so
    // its possibly out-of-range index is never used.
    var position = position
    if (hasStartNow) {
      position--
    }
    if (holder is CutClipViewHolder) {
      val clip = clips[position]
      bindCutClip(holder, clip)
    } else if (holder is StartNowViewHolder) {
      // The listener is looked up when the click happens, so a null listener makes the button do
      // nothing.
      holder.startNow.setOnClickListener {
        listener?.onRefresh()
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val result: RecyclerView.ViewHolder
    when (viewType) {
      VIEW_TYPE_NORMAL -> {
        val view = inflater.inflate(R.layout.feed_layout_clips_event_card, parent, false)
        result = CutClipViewHolder(view)
      }
      VIEW_TYPE_START_NOW -> {
        val view = inflater.inflate(R.layout.layout_start_highlight_from_clips, parent, false)
        result = StartNowViewHolder(view)

      }
      VIEW_TYPE_FOOTER -> {
        val view = inflater.inflate(R.layout.layout_footer, parent, false)
        result = FooterViewHolder(view)
      }
      else -> {
        // getItemViewType only returns the three handled types.
        throw IllegalStateException("ClipAdapter error. Undefined viewType.")
      }
    }
    return result
  }

  /**
   * Takes the callback registered for the clip this holder last showed off the registry, so
   * updates stop reaching a view that will be reused.
   */
  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    super.onViewRecycled(holder)
    if (holder is ClipsAdapter.CutClipViewHolder) {
      if (holder.progressCallback != null && progressListener != null) {
        progressListener?.unregisterView(holder.item.clipId, holder.progressCallback!!)
      }
    }
  }

  /**
   * Card views are reused, so each branch sets both the visible and the hidden state. This keeps
   * state from the previous clip from staying on the card.
   */
  private fun bindCutClip(holder: CutClipViewHolder, clip: PersonalClip) {
    holder.eventName.text = clip.name
    // item has to be set before the progress helpers and the hdUrl check below, because they read
    // holder.item and it is lateinit.
    holder.item = clip
    val previewUrl = clip.thumbnailPath
    // This is a first guess. ThumbnailLoadListener corrects it once the Glide load finishes.
    holder.emptyThumbnail.visibility = if (previewUrl == null) View.VISIBLE else View.INVISIBLE
    // A clip in CREATING status shows the creating overlay and hides the more-options and play
    // controls.
    holder.progressLayout.visibility = if (clip.status == CutClipStatus.CREATING) View.VISIBLE else View.GONE
    holder.moreOptionIcon.visibility = if (clip.status == CutClipStatus.CREATING) View.GONE else View.VISIBLE
    holder.play.visibility = if (clip.status == CutClipStatus.CREATING) View.GONE else View.VISIBLE
    // The overlay text depends on whether EventCache classifies the clip as a clip event or as a
    // highlight.
    val creatingStringResId = if (EventCache.isClipEvent(clip as Event))
      R.string.message_creating_your_clip
    else
      R.string.message_creating_your_highlight
    holder.progressLabel.setText(creatingStringResId)
    val label = clip.eventLabel

    // Clip labels get the clip badge, and highlight labels get the highlight badge plus the
    // published marker when isPublish is true. Any other label hides both.
    when {
      EventLabel.MY_CLIPS == label || EventLabel.REMOTE_CLIPS == label -> {
        holder.eventType.visibility = View.VISIBLE
        holder.eventType.setBackgroundResource(R.drawable.feed_event_permission_clip)
        holder.eventType.setText(R.string.feed_event_clip_label)
        holder.publishHighlightIndicator.visibility = View.GONE
      }
      EventLabel.PERSONAL_HIGHLIGHT == label || EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS == label -> {
        holder.eventType.visibility = View.VISIBLE
        holder.eventType.setBackgroundResource(R.drawable.feed_event_permission_highlight)
        holder.eventType.setText(R.string.feed_event_highlight_label)
        if (clip.isPublish) {
          holder.publishHighlightIndicator.visibility = View.VISIBLE
        } else {
          holder.publishHighlightIndicator.visibility = View.GONE
        }
      }
      else -> {
        android.util.Log.w(TAG, "Can not use label for clips:" + clip)
        holder.eventType.visibility = View.GONE
        holder.publishHighlightIndicator.visibility = View.GONE
      }
    }

    // INVISIBLE keeps the wrapper's layout space when the id is missing or its count is 0.
    val clipsCount = progressIndicator[clip.clipId]
    holder.progress.visibility = if (clipsCount != null && clipsCount > 0) View.VISIBLE else View.INVISIBLE
    if (previewUrl == null) {
      holder.thumbnail.setImageDrawable(gradientDrawable)
    } else {
      glideRequests
          .load(previewUrl)
          .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
          .listener(ThumbnailLoadListener(holder))
          .into(holder.thumbnail)
    }

    val avInfo = StringBuilder()

    // Strictly greater, so 1000 ms adds nothing, while 2500 ms adds the seconds text followed by "
    // | " before the date label.
    if (clip.duration > ONE_SECOND_MILLIS) {
      // append duration
      val durationInSeconds = UiUtils.formatDuration(context, TimeUnit.MILLISECONDS, clip.duration, TimeUnit.SECONDS)
      avInfo.append(durationInSeconds).append(" | ")
    }
    EventCache.appendDateLabel(clip, avInfo)

    // The downloaded mark appears only when a non-empty local HD path exists.
    holder.downloadIndicator.visibility = if (clip.hdLocalPath != null && !clip.hdLocalPath.isEmpty()) View.VISIBLE else View.GONE

    android.util.Log.d(TAG, "bindCutClip: ${clip.name} DownloadId:${clip.downloadId}")
    // Cached progress is shown at once, so a rebound card does not wait for the next callback.
    val event = downloadingEvents[clip.clipId]
    if (event != null) {
      showProgressIndicator(holder, event)
    }

    // Only a non-zero downloadId together with a registry registers a callback. The callback holds
    // this holder, stores each update in downloadingEvents, and hides the indicator once the event
    // reports fully downloaded.
    if (clip.downloadId != 0L && progressListener != null) {

      val progressCallback = DownloadingListener { eventId, downloadingEvent ->
        android.util.Log.d(TAG, "onProgressUpdated: EventId:$eventId Event:$downloadingEvent")
        downloadingEvents[eventId] = downloadingEvent
        if (downloadingEvent.isFullyDownloaded()) {
          hideProgressIndicator(holder)
        } else {
          showProgressIndicator(holder, downloadingEvent)
        }
      }
      holder.progressCallback = progressCallback
      progressListener?.registerView(clip.clipId, progressCallback)
    } else {
      // This also clears any cached progress shown a few lines above.
      hideProgressIndicator(holder)
    }

    holder.eventInfoLabel.text = avInfo.toString()
    bindEventTarget(holder.rootCardView as View, clip, itemClickListener)
    bindEventTarget(holder.moreOptionIcon, clip, itemClickListener)
    // Sharing is offered only for CREATED clips with a non-empty hdUrl. Otherwise the click
    // listener is set to null, so a reused view keeps no old action.
    if (clip.status == CutClipStatus.CREATED && holder.item.hdUrl != null && !holder.item.hdUrl.isEmpty()) {
      bindEventTarget(holder.share, clip, itemClickListener)
      holder.share.visibility = View.VISIBLE
    } else {
      bindEventTarget(holder.share, clip, null)
      holder.share.visibility = View.GONE
    }

  }

  /**
   * ButterKnife fills the view fields when the holder is built. The adapter sets item and
   * progressCallback during binding.
   */
  class CutClipViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    @BindView(R.id.top_constraint)
    lateinit var topConstraintLayout: ConstraintLayout

    @BindView(R.id.thumbnail)
    lateinit var thumbnail: ImageView

    @BindView(R.id.empty_thumbnail)
    lateinit var emptyThumbnail: ImageView

    @BindView(R.id.more_option_icon)
    lateinit var moreOptionIcon: ImageView

    @BindView(R.id.share)
    lateinit var share: ImageView

    @BindView(R.id.event_name)
    lateinit var eventName: TextView

    @BindView(R.id.event_info_label)
    lateinit var eventInfoLabel: TextView

    @BindView(R.id.event_type)
    lateinit var eventType: TextView

    @BindView(R.id.root_card_view)
    lateinit var rootCardView: CardView

    @BindView(R.id.progress_clip_wrapper)
    lateinit var progress: View

    @BindView(R.id.clip_progress_layout)
    lateinit var progressLayout: View

    @BindView(R.id.progress_label)
    lateinit var progressLabel: TextView

    @BindView(R.id.play_icon)
    lateinit var play: View

    @BindView(R.id.vod_downloaded_event)
    lateinit var downloadIndicator: ImageView

    @BindView(R.id.vod_downloading_event)
    lateinit var downloadingIcon: ImageView

    @BindView(R.id.downloaded_size)
    lateinit var downloadedSize: TextView

    @BindView(R.id.published_highlight_indicator)
    lateinit var publishHighlightIndicator: ImageView

    lateinit var item: com.syvonex.player.core.presentation.model.PersonalClip

    /**
     * The callback most recently registered for this holder, which onViewRecycled uses to
     * unregister it.
     */
    var progressCallback: DownloadingListener? = null

    init {
      ButterKnife.bind(this, view)
    }
  }

  class StartNowViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    @BindView(R.id.start_now)
    lateinit var startNow: AppCompatButton

    init {
      ButterKnife.bind(this, view)
    }
  }

  /**
   * Has no bound views, and onBindViewHolder does nothing for it.
   */
  class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
  }

  /**
   * The animation is stopped before the drawable is cleared, so a removed icon does not keep
   * animating.
   */
  private fun hideProgressIndicator(holder: CutClipViewHolder) {
    android.util.Log.d(TAG, "noProgressIndicator: " + holder.item.clipId)
    holder.downloadedSize.visibility = View.GONE
    val drawable = holder.downloadingIcon.drawable
    if (drawable != null && drawable is AnimatedVectorDrawableCompat) {
      drawable.stop()
    }
    holder.downloadingIcon.setImageDrawable(null)
    holder.downloadingIcon.visibility = View.GONE
  }

  private fun showProgressIndicator(holder: CutClipViewHolder, event: DownloadingEvent) {
    android.util.Log.d(TAG, "showProgressIndicator: " + holder.item.clipId)
    // For a valid, unfinished event, progress uses whole-number arithmetic: 250 downloaded of 1000
    // gives 25, shown as "25%". A negative result is shown as 0.
    if (event.isValid() && !event.allDownloaded()) {
      holder.downloadedSize.visibility = View.VISIBLE
      val progress = 100 * event.downloaded / event.total
      holder.downloadedSize.text = String.format(Locale.ENGLISH, "%1\$d%%", if (progress >= 0) progress else 0L)
      // The animation is only created when the icon is not yet visible, so repeated updates keep
      // the animation that is already running instead of restarting it.
      if (holder.downloadingIcon.visibility != View.VISIBLE) {
        holder.downloadingIcon.visibility = View.VISIBLE
        val animation = AnimatedVectorDrawableCompat.create(context, R.drawable.download_animated)
        if (animation != null) {
          holder.downloadingIcon.setImageDrawable(animation)
          animation.start()
        } else {
          Log.i(TAG, "Can not parse animated drawable. Events Adapter.")
        }
      }
    } else {
      hideProgressIndicator(holder)
    }
  }

  /**
   * The tag is the clip that itemClickListener reads back. A null listener clears the view's click
   * handling.
   */
  private fun bindEventTarget(view: View, event: Event, clickListener: View.OnClickListener?) {
    view.tag = event
    view.setOnClickListener(clickListener)
  }

  /**
   * Returning false on success lets Glide put the image into the view. Returning true on failure
   * tells Glide the failure is handled, and the placeholder icon is shown instead.
   */
  private class ThumbnailLoadListener(private val holder: CutClipViewHolder) : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
      holder.emptyThumbnail.visibility = View.INVISIBLE
      return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
      holder.emptyThumbnail.visibility = View.VISIBLE
      return true
    }
  }
}
