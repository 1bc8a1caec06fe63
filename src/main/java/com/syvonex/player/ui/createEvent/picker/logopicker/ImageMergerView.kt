/*
 * Draws a tinted logo over a tinted background shape, either live inside an image view or once
 * into a PNG file. The drawable and the background shape are both turned into ALPHA_8 bitmaps,
 * which keep only alpha, so their colors come from the two paints at draw time. The view rebuilds
 * the background and the logo placement in onLayout once its size is known. The drawable, color
 * and aspect-ratio setters update that state in between. saveLogoPng uses the same helpers without
 * a view, drawing onto a new bitmap of the requested size.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.syvonex.player.auth.UiUtils
import com.syvonex.player.core.util.ImageFileHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import syvonex.socialgoal.R

class ImageMergerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(
    context,
    attributeSet,
    defStyleAttr
) {
    /**
     * Alpha-only mask of the background shape, sized to the view; stays null until the first
     * layout that reports a change.
     */
    private var background: Bitmap? = null
    /**
     * Alpha-only copy of the current drawable; when null, only the background is drawn.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * Box the logo is scaled into; it is recomputed only when both a bitmap and a measured size
     * exist, so it can keep an older value.
     */
    private var imageBounds: RectF? = null
    private val backgroundPaint = Paint()
    private val imagePaint = Paint()
    /**
     * Null means transparent; applyMergeBackground copies it into backgroundPaint.
     */
    private var mergeBackgroundColor: Int? = null
    private var imageColor: Int? = null
    /**
     * Divides the view side that matches the logo's longer side, so a larger value gives a smaller
     * logo.
     */
    private var aspectRatio = ASPECT_RATIO

    private fun createBackground(width: Int, height: Int) {
        val backgroundDrawable = createLogoBackground(this.context, width, height, R.drawable.logo_generator_item_background)
        // ALPHA_8 drops the shape's own fill color and keeps only its outline, so backgroundPaint
        // supplies the fill.
        val backgroundBitmap = drawableToBitmap(backgroundDrawable, Bitmap.Config.ALPHA_8)
        this.background = backgroundBitmap
    }

    private fun updateSourceBitmap() {
        this.sourceBitmap = drawable?.let {
            drawableToBitmap(it, Bitmap.Config.ALPHA_8)
        }
    }

    /**
     *  Sets [drawable] to [sourceBitmap] and updates image bounds.
     */
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)

        // The bitmap is rebuilt even for a null drawable, so clearing the image also clears
        // sourceBitmap and stops the logo from being drawn.
        updateSourceBitmap()

        // Before the first measure both sizes are zero, so the bounds come from onLayout instead.
        if ((sourceBitmap != null) && (this.measuredHeight > 0) && (this.measuredWidth > 0)) {
            updateImageBounds(sourceBitmap, this.measuredWidth.toFloat(), this.measuredHeight.toFloat())
        }
    }

    fun setImageWithAspect(drawable: Drawable?, aspectRatio: Float = ASPECT_RATIO) {
        super.setImageDrawable(drawable)
        // The ratio is stored before the bitmap and bounds are rebuilt, so it applies to this
        // drawable and to later layouts.
        this.aspectRatio = aspectRatio

        updateSourceBitmap()

        // No null check is needed here because updateImageBounds ignores a null bitmap.
        if ((this.measuredHeight > 0) && (this.measuredWidth > 0)) {
            updateImageBounds(sourceBitmap, this.measuredWidth.toFloat(), this.measuredHeight.toFloat())
        }
    }

    fun setMergeBackgroundColor(color: Int?) {
        // Null falls back to transparent, which hides the background shape.
        mergeBackgroundColor = color
        applyMergeBackground()
        invalidate()
    }

    fun setImageColor(color: Int) {
        imageColor = color
        applyImageColor()
        invalidate()
    }

    private fun applyMergeBackground() {
        val color = mergeBackgroundColor
        if (color != null) {
            backgroundPaint.color = color
        } else {
            // A fully transparent paint color makes the ALPHA_8 mask draw nothing visible.
            backgroundPaint.color = TRANSPARENT_COLOR
        }
    }

    private fun applyImageColor() {
        val color = imageColor
        if (color != null) {
            imagePaint.color = color
        } else {
            imagePaint.color = TRANSPARENT_COLOR
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)

        // Skipped when size and position are unchanged, since all three results depend only on the
        // measured size.
        if (changed) {
            updateSourceBitmap()
            updateImageBounds(sourceBitmap, this.measuredWidth.toFloat(), this.measuredHeight.toFloat())
            createBackground(this.measuredWidth, this.measuredHeight)
        }
    }

    /**
     * Draws [background] and [sourceBitmap] in rectangle
     */
    override fun onDraw(canvas: Canvas) {
        // super.onDraw is not called, so the image view never paints the drawable itself; only the
        // two masks appear.
        drawLayers(canvas, background, sourceBitmap, imageBounds, imagePaint, backgroundPaint)
    }

    private fun updateImageBounds(bitmap: Bitmap?, width: Float, height: Float) {
        if (bitmap != null) {
            imageBounds = computeImageBounds(bitmap, width, height, aspectRatio)
        }
    }

    companion object {

        private const val ASPECT_RATIO = 5f / 3f
        private val TRANSPARENT_COLOR = Color.parseColor("#00000000")

        /**
         * Renders the logo in the given colors onto the item background and writes it as PNG to [file].
         */
        fun saveLogoPng(
            context: Context, drawableId: Int, width: Int = 1000, height: Int = 1000,
            aspectRatio: Float = ASPECT_RATIO, imageColor: Int = Color.parseColor("#ffffffff"),
            backgroundColor: Int = Color.parseColor("#ff8f00"), file: File = ImageFileHelper.createMergedImageFile(context)
        ): Uri {
            // ARGB_8888 holds the final colors; the two masks are painted onto it through the two
            // paints.
            val teamBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Areas outside both masks stay transparent in the written PNG.
            teamBitmap.eraseColor(Color.TRANSPARENT)
            val canvas = Canvas(teamBitmap)
            val background =
                createLogoBackground(context, width, height, R.drawable.logo_generator_item_background)
            val backgroundBitmap = drawableToBitmap(background, Bitmap.Config.ALPHA_8)
            val logoBitmap = drawableToBitmap(
                UiUtils.createDrawable(context, drawableId),
                Bitmap.Config.ALPHA_8
            )
            val imageBounds =
                computeImageBounds(logoBitmap, width.toFloat(), height.toFloat(), aspectRatio)
            val imagePaint = Paint()
            imagePaint.color = imageColor

            val backgroundPaint = Paint()
            backgroundPaint.color = backgroundColor
            drawLayers(canvas, backgroundBitmap, logoBitmap, imageBounds, imagePaint, backgroundPaint)

            // A failed write only prints the stack trace, and the URI is returned either way, so
            // the result does not show whether the file was written.
            try {
                FileOutputStream(file).use { out ->
                    teamBitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        out
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return Uri.fromFile(file)
        }


        private fun drawLayers(
            canvas: Canvas,
            background: Bitmap?,
            sourceBitmap: Bitmap?,
            imageBounds: RectF?,
            imagePaint: Paint,
            backgroundPaint: Paint
        ) {

            // The background is drawn at its own size from the top-left corner, without scaling.
            background?.let { canvas.drawBitmap(it, 0f, 0f, backgroundPaint) }

            sourceBitmap?.let {
                // The logo is scaled into imageBounds, so the bounds must already be set whenever
                // sourceBitmap is non-null; null bounds throw here.
                canvas.drawBitmap(it, null, imageBounds!!, imagePaint)
            }
        }


        /**
         * Centers the bitmap; its longer side spans the matching view side divided by [aspectRatio].
         */
        private fun computeImageBounds(bitmap: Bitmap, width: Float, height: Float, aspectRatio: Float): RectF =
            if (bitmap.width > bitmap.height) {
                // Wide bitmaps take this branch. Example: view 1000x1000, ratio 5/3, bitmap
                // 200x100 gives inner 600, left 200, top (1000-300)/2=350, right 800, bottom 650,
                // a 600x300 box that keeps the 2:1 shape.
                val innerHorizontal = width / aspectRatio
                val left = (width - innerHorizontal) / 2f
                val top = (height - innerHorizontal * bitmap.height / bitmap.width) / 2f
                val bottom = height - top
                val right = width - left
                RectF(left, top, right, bottom)
            } else {
                // Square and tall bitmaps take this branch. Example: view 1000x600, ratio 5/3,
                // bitmap 100x100 gives inner 360, top 120, left (1000-360)/2=320, right 680,
                // bottom 480.
                val innerVertical = height / aspectRatio
                val top = (height - innerVertical) / 2f
                val left = (width - innerVertical * bitmap.width / bitmap.height) / 2f
                val bottom = height - top
                val right = width - left
                RectF(left, top, right, bottom)
            }

        private fun createLogoBackground(context: Context, width: Int, height: Int, drawableId: Int) =
            (ContextCompat.getDrawable(context, drawableId) as GradientDrawable).apply {
                // setSize fixes the intrinsic size that drawableToBitmap reads, so the mask is
                // exactly width by height pixels.
                setSize(width, height)
                setBounds(0, 0, width, height)
            }.mutate() as GradientDrawable

        private fun drawableToBitmap(drawable: Drawable, config: Bitmap.Config): Bitmap {
            // The drawable must report a positive intrinsic size, because Bitmap.createBitmap
            // throws for zero or negative dimensions.
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, config)
            val canvas = Canvas(bitmap)
            // The bounds cover the whole bitmap, so the drawable is stretched to fill it.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }
}
