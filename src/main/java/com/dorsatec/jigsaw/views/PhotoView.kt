package com.dorsatec.jigsaw.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.dorsatec.jigsaw.defaultBitmap

/**
 * A square view showing the photo filled by its shorter side. Dragging moves the photo along its
 * longer side to choose the square to play.
 */
class PhotoView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var bitmap = defaultBitmap(1)
    private var offset = 0f
    private var lastTouch = 0f
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    private val flag: Flag
        get() = if (bitmap.height > bitmap.width) Flag.VERTICAL else Flag.HORIZONTAL

    private val scaleFactor: Float
        get() = width.toFloat() / minOf(bitmap.width, bitmap.height)

    val photoRectangle: PhotoRectangle
        get() = if (flag == Flag.VERTICAL) PhotoRectangle(flag, 0f, offset, scaleFactor)
        else PhotoRectangle(flag, offset, 0f, scaleFactor)

    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        offset = 0f
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        val rectangle = photoRectangle
        canvas.drawBitmap(bitmap, null, RectF(-rectangle.dx, -rectangle.dy,
                bitmap.width * scaleFactor - rectangle.dx, bitmap.height * scaleFactor - rectangle.dy), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touch = if (flag == Flag.VERTICAL) event.y else event.x
        if (event.action == MotionEvent.ACTION_MOVE) {
            // The photo follows the finger, so the chosen square moves the other way; it stays
            // inside the photo.
            val maxOffset = maxOf(bitmap.width, bitmap.height) * scaleFactor - width
            offset = (offset - (touch - lastTouch)).coerceAtMost(maxOffset).coerceAtLeast(0f)
            invalidate()
        }
        lastTouch = touch
        return true
    }
}
