/*
 * Checks the first screen: a background stored through BackManager before start is the one the
 * main layout shows. The main menu fragment comes up with bitmaps in its six image views and 93
 * items in its picture grid.
 */
package com.dorsatec.jigsaw

import android.graphics.drawable.BitmapDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorsatec.jigsaw.adapters.GridRecycle
import com.dorsatec.jigsaw.enums.Background
import com.dorsatec.jigsaw.managers.BackManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsMainMenuOnSavedBackground() {
        // The choice is set on the application before the activity exists, so the activity must
        // read it at start.
        BackManager(RuntimeEnvironment.getApplication()).currentBack = Background.BACKGROUND3
        val activity = start()
        assertEquals(R.drawable.big_background_3,
                shadowOf(activity.view<FrameLayout>(R.id.mainLayout).background).createdFromResId)
        val menu = activity.screen("MainMenu")!!
        for (id in listOf(R.id.imageView0, R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5))
            assertNotNull((menu.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap)
        assertEquals(93, menu.findViewById<GridRecycle>(R.id.recyclerViewGrid).adapter!!.itemCount)
    }
}
