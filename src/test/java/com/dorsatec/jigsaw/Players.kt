package com.dorsatec.jigsaw

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.dorsatec.jigsaw.gamearea.GameArea
import com.dorsatec.jigsaw.gamearea.Management
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration

// What a player does, shared by the job tests.

fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun Activity.screen(tag: String): View? = fragmentManager.findFragmentByTag(tag)?.view

fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)

fun click(view: View) {
    view.performClick()
    idle()
}

fun clickItem(recycler: RecyclerView, position: Int) {
    recycler.scrollToPosition(position)
    idle()
    click(recycler.findViewHolderForAdapterPosition(position)!!.itemView)
}

/** From the main menu: picture 0 at size × size, then Play; returns once the pieces lie still. */
fun MainActivity.playPicture(size: Int = 2): Management {
    clickItem(view(R.id.recyclerViewGrid), 0)
    view<SeekBar>(R.id.seekBar).progress = size - 2
    return play()
}

/** Play on the customize menu; returns once the game has loaded and its pieces lie still. */
fun MainActivity.play(): Management {
    ShadowPausedAsyncTask.overrideExecutor { it.run() }
    click(view(R.id.buttonStart))
    idle(5)
    return view<GameArea>(R.id.gameArea).management
}

/** A touch down, a move and an up, from one point to another, each handed to send. */
fun swipe(fromX: Float, fromY: Float, toX: Float, toY: Float, send: (MotionEvent) -> Unit) {
    val time = SystemClock.uptimeMillis()
    for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, fromX, fromY),
            Triple(MotionEvent.ACTION_MOVE, toX, toY), Triple(MotionEvent.ACTION_UP, toX, toY)))
        send(MotionEvent.obtain(time, time, action, x, y, 0))
}

fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
    swipe(fromX, fromY, toX, toY) { view.dispatchTouchEvent(it) }
    idle()
}

/** Drags the topmost piece not in place onto its place, as a player sees it. */
fun MainActivity.placeOne(management: Management) {
    val piece = management.list.last { !it.isInPlace }
    val cell = management.drawElements.cell
    drag(view(R.id.gameArea), piece.x + cell / 2, piece.y + cell / 2,
            management.drawElements.placeX(piece.column.toFloat()) + cell / 2 + 3,
            management.drawElements.placeY(piece.row.toFloat()) + cell / 2 - 3)
}

fun MainActivity.placeAll(management: Management) = repeat(management.list.count { !it.isInPlace }) { placeOne(management) }
