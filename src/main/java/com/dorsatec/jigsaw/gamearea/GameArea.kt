/*
 * Draws the game held by the Management given to addManagement and passes it every touch,
 * redrawing afterwards. Before addManagement, drawing is skipped and touches are refused.
 */
package com.dorsatec.jigsaw.gamearea

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The view of portrait_game: draws the game that addManagement hands it and passes it the touches.
 */
class GameArea(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    lateinit var management: Management
        private set

    fun addManagement(management: Management) {
        this.management = management
        // Lets Management and LoadGameUtil redraw this view, for example on each animation frame.
        management.invalidate = { invalidate() }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (::management.isInitialized)
            management.drawElements.draw(canvas, management.list, management.isShowHelp)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the gesture to other views.
        if (!::management.isInitialized) return false
        management.onTouch(event)
        invalidate()
        return true
    }
}
