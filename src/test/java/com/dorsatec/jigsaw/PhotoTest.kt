/*
 * Checks the photo menu: choosing a picture from the gallery or the camera, rotating it, and
 * starting a puzzle from it. It also covers the storage permission request and what each step does
 * without a picture or without permission. Results of the picker and the camera are fed back
 * through receiveResult, with PNG files written by photo into the app's folders.
 */
package com.dorsatec.jigsaw

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotoTest {
    /**
     * Writes an all-black RGB PNG of the given size; only its size matters to the checks below.
     */
    private fun photo(file: File, width: Int, height: Int) =
            ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)

    private fun MainActivity.openPhotoMenu() = click(view(R.id.buttonYourPhoto))

    private fun MainActivity.toast(id: Int) = assertEquals(getString(id), ShadowToast.getTextOfLatestToast())

    @Test
    fun galleryPhotoRotatedAndPlayed() {
        grantStorage()
        val activity = start()
        activity.openPhotoMenu()
        // With no picture chosen yet, Rotate and Start both show the same error toast.
        click(activity.view(R.id.buttonRotate))
        activity.toast(R.string.error_choosing_picture)
        click(activity.view(R.id.buttonStart))
        activity.toast(R.string.error_choosing_picture)
        click(activity.view(R.id.buttonStartGallery))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        val file = File(activity.cacheDir, "photo.png").also { photo(it, 600, 800) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
        // The expected size fits the shorter side scaled to 512 and the other side in proportion:
        // 800 × 512 / 600 = 682.7, kept as 682.
        assertEquals(512 to 682, activity.photoBitmap.width to activity.photoBitmap.height)
        click(activity.view(R.id.buttonRotate))
        assertEquals(682 to 512, activity.photoBitmap.width to activity.photoBitmap.height)
        click(activity.view(R.id.buttonStart))
        assertNotNull(activity.screen("CustomizeMenu"))
        assertTrue(activity.param.photoPuzzle)
        // The puzzle bitmap is a 512-pixel square cut from the rotated photo.
        assertEquals(512 to 512, activity.param.bitmap.width to activity.param.bitmap.height)
        // Back from the game and Play again: still the photo, which no built-in picture's save takes.
        activity.play()
        activity.onBackPressed()
        idle()
        activity.placeOne(activity.play())
        activity.onBackPressed()
        idle()
        // Saves are looked up under param.getKey(); a photo game with one piece placed leaves
        // nothing there.
        assertNull(activity.savedGamesManager.getGame(activity.param.getKey()))

        activity.onBackPressed()
        idle()
        activity.openPhotoMenu()
        // After leaving the photo menu the earlier photo is not kept, so Start reports no picture
        // again.
        click(activity.view(R.id.buttonStart))
        activity.toast(R.string.error_choosing_picture)
        click(activity.view(R.id.buttonStartGallery))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(File(activity.cacheDir, "missing.png"))))
        // A file that does not exist gives the file-not-found toast instead of a picture.
        activity.toast(R.string.error_file_not_found)
    }

    @Test
    fun cameraPhotoReachesPhotoMenu() {
        grantStorage()
        val activity = start()
        activity.openPhotoMenu()
        click(activity.view(R.id.buttonStartCamera))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        val uri = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.dorsatec.jigsaw.fileProvider", uri.authority)
        // The single file in the pictures folder is the one created for the camera's output, and
        // writing a 900×600 PNG into it plays the camera's part.
        photo(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single(), 900, 600)
        // The camera returns no data intent, so the picture has to be read from that file.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        idle()
        // 900 × 600 with the shorter side scaled to 512 gives 900 × 512 / 600 = 768.
        assertEquals(768 to 512, activity.photoBitmap.width to activity.photoBitmap.height)
        assertTrue(activity.param.photoPuzzle)
    }

    @Test
    fun permissionAskedAtStartAndNeeded() {
        val activity = start()
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                asked.requestedPermissions)
        // The test calls the result handler itself; without grantStorage the shadow application
        // still holds neither permission afterwards.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        activity.toast(R.string.dialog_permission_title)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        activity.toast(R.string.toast_permission_added)
        activity.openPhotoMenu()
        click(activity.view(R.id.buttonStartGallery))
        click(activity.view(R.id.buttonStartCamera))
        // Drains every started activity until none is left; neither the picker nor the camera may
        // be among them.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList()
        assertTrue(started.none { it == Intent.ACTION_PICK || it == MediaStore.ACTION_IMAGE_CAPTURE })
        // Saving the winner's picture without the permission writes no .jpeg.
        activity.onButtonSaveImageClickDialogWinner()
        assertTrue(Environment.getExternalStorageDirectory().listFiles().orEmpty().none { it.name.endsWith(".jpeg") })
    }
}
