/*
 * Draws the image view's drawable as an alpha mask filled with a gradient bitmap shader, and spins
 * the gradient by rotating the shader's local matrix. Layout builds the mask, the gradient bitmap
 * and the paint at the measured size. Visibility changes start or stop a ValueAnimator whose
 * listener rewrites the shared matrix and invalidates, so onDraw applies the new angle.
 */
package com.syvonex.player.ui.event

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import syvonex.socialgoal.R

class CustomProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(context,attrs,defStyle)
{
    companion object

    private var maskBitmap: Bitmap? = null
    private var gradientBitmap: Bitmap? = null
    private var paint: Paint? = null
    private var shader: BitmapShader? = null
    private var animator: ValueAnimator? = null
    private var matrix: Matrix? = null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)
    {
        super.onLayout(changed, l, t, r, b)
        // Rebuilds only on the first layout or when the bounds changed, because both bitmaps are
        // sized to the measured width and height.
        if (maskBitmap == null || changed)
        {
            setupBitmaps(measuredWidth, measuredHeight)
        }
    }

    private fun setupBitmaps(width: Int, height: Int)
    {
        paint = Paint()
        matrix = Matrix()

        //creates mask from the drawable
        val maskDrawable = drawable
        // ALPHA_8 keeps only the drawable's alpha, so drawing it with the shader paint colors
        // opaque pixels with the gradient and leaves transparent ones empty.
        maskBitmap = maskDrawable.drawToBitmap(Bitmap.Config.ALPHA_8)

        //creates gradient bitmap from the gradient drawable
        val gradientDrawable = ContextCompat.getDrawable(context,R.drawable.progress_circular_gradient) as GradientDrawable
        gradientDrawable.setSize(width,height)
        gradientDrawable.setBounds(0,0,width,height)
        gradientBitmap = gradientDrawable.drawToBitmap(Bitmap.Config.ARGB_8888)
        applyShader(gradientBitmap!!,paint!!)
    }

    override fun onDetachedFromWindow()
    {
        super.onDetachedFromWindow()
        stopSpin()
    }

    override fun onDraw(canvas: Canvas)
    {
        // Re-applies the matrix before each draw because the animator changes it in place after it
        // was first handed to the shader.
        shader?.setLocalMatrix(matrix)
        if (maskBitmap != null)
            canvas.drawBitmap(maskBitmap!!, 0f, 0f, paint)
    }

    private fun Drawable.drawToBitmap(config: Bitmap.Config) : Bitmap
    {
        // Uses the view's measured size, not the drawable's intrinsic size, so mask and gradient
        // line up pixel for pixel.
        val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight,config)
        val newCanvas = Canvas(bitmap)
        setBounds(0,0,newCanvas.width,newCanvas.height)
        draw(newCanvas)

        return bitmap
    }

    private fun applyShader(bitmap: Bitmap, paint: Paint)
    {
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP)
        paint.shader = shader
    }

    override fun setVisibility(v: Int)
    {
        super.setVisibility(v)
        // isShown also requires every ancestor to be visible, so a visible view inside a hidden
        // parent does not spin.
        updateSpin(isShown && v == View.VISIBLE)
    }

    override fun onVisibilityAggregated(isVisible: Boolean)
    {
        super.onVisibilityAggregated(isVisible)
        updateSpin(isVisible)
    }

    private fun updateSpin(spin: Boolean)
    {
        if (spin)
        {
            // A running animator is left alone, so repeated visibility callbacks don't reset the
            // rotation.
            if (animator == null || !animator!!.isRunning)
                startSpin()
        }
        else
        {
            if (animator != null && animator!!.isRunning)
                stopSpin()
        }
    }

    private fun stopSpin()
    {
        animator?.apply {
            cancel()
            removeAllUpdateListeners()
        }
    }

    private fun startSpin()
    {
        stopSpin()
        animator = ValueAnimator().apply {
            repeatMode = ValueAnimator.RESTART
            setFloatValues(0f,360f)
            duration = 1000
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener
            {
                override fun onAnimationUpdate(animation: ValueAnimator)
                {
                    matrix?.reset()
                    // Pivots on the view's center. For a 100x60 view this is (50, 30), and halfway
                    // through a cycle the angle is 180.
                    matrix?.setRotate(animation.animatedValue as Float, measuredWidth.toFloat() / 2f, measuredHeight.toFloat() / 2f)
                    invalidate()
                }
            })
            // With RESTART the angle jumps from 360 back to 0, which is the same orientation. The
            // linear interpolator keeps the speed at one turn per second.
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }
}
