/*
 * Shows the photo-puzzle screen, where the user picks a picture from the gallery or camera, frames
 * it in a PhotoView and starts a game from it. onViewCreated wires the four buttons and registers
 * a callback on MainActivity, so a newly chosen bitmap replaces the shown one and marks the game
 * as a photo puzzle. Start reads the PhotoView's framing rectangle and passes its flag, offsets
 * and scale to OnPhotoMenuListener, which the host activity supplies on attach.
 */
package com.dorsatec.jigsaw.fragments

import android.app.Fragment
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.dorsatec.jigsaw.MainActivity
import com.dorsatec.jigsaw.R
import com.dorsatec.jigsaw.managers.Sound
import com.dorsatec.jigsaw.views.CustomButton
import com.dorsatec.jigsaw.views.Flag
import com.dorsatec.jigsaw.views.PhotoView

class PhotoMenu : Fragment(),
    View.OnClickListener {
  /**
   * Set in onAttach only when the context implements OnPhotoMenuListener; while null, each button
   * forward does nothing.
   */
  private var listener: OnPhotoMenuListener? =
    null

  /**
   * Cast on first use and cached; a host that is not a MainActivity throws ClassCastException.
   */
  private val mainActivity: MainActivity by lazy {
    activity as MainActivity
  }

  override fun onCreateView(inflater: LayoutInflater?,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? =
      inflater?.inflate(
          R.layout.photo_menu,
          container,
          false)

  override fun onViewCreated(view: View,
                             savedInstanceState: Bundle?) {
    super.onViewCreated(view,
        savedInstanceState)
    getView()!!
        .findViewById<CustomButton>(
            R.id.buttonStart)
        .text =
        getString(
            R.string.button_play)
    getView()!!
        .findViewById<ImageButton>(
            R.id.buttonStartGallery)
        .setOnClickListener(this)
    getView()!!
        .findViewById<ImageButton>(
            R.id.buttonStartCamera)
        .setOnClickListener(this)
    getView()!!
        .findViewById<ImageButton>(
            R.id.buttonRotate)
        .setOnClickListener(this)
    getView()!!
        .findViewById<CustomButton>(
            R.id.buttonStart)
        .setOnClickListener(this)
    // Shows the bitmap the activity currently holds, so returning to this screen keeps the last
    // chosen photo.
    getView()!!
        .findViewById<PhotoView>(
            R.id.photoView)
        .setBitmap(
            mainActivity.photoBitmap)
    // The activity calls this back once a gallery or camera image is ready; it replaces any
    // callback set by an earlier view of this fragment.
    mainActivity.onPhotoMenuUpdateListener = (
        object : MainActivity.OnPhotoMenuUpdateListener {
          override fun setBitmapFromGalleryOrCamera(bitmap: Bitmap) {
            // The flag is set before the view update so a chosen photo always marks the next game
            // as a photo puzzle.
            mainActivity.param.photoPuzzle =
                true
            getView()!!
                .findViewById<PhotoView>(
                    R.id.photoView)
                ?.setBitmap(
                    bitmap)
          }
        })
  }

  override fun onClick(view: View?) {
    // The click sound plays for every click, before the id is checked.
    mainActivity.soundManager.playSound(
        Sound.BUTTON_CLICK)
    when (view?.id) {
      R.id.buttonStartGallery -> listener?.onButtonStartGalleryPhotoMenu()
      R.id.buttonStartCamera -> listener?.onButtonStartCameraPhotoMenu()
      R.id.buttonRotate -> listener?.onButtonRotatePhotoMenu()
      R.id.buttonStart -> {
        // The rectangle holds the user's current framing; its values are read at the moment Start
        // is pressed.
        val rectangle =
          getView()!!
              .findViewById<PhotoView>(
                  R.id.photoView)
              .photoRectangle
        listener?.onButtonStartPhotoMenu(
            rectangle.flag,
            rectangle.dx,
            rectangle.dy,
            rectangle.scaleFactor)
      }
    }
  }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    if (context is OnPhotoMenuListener)
      listener = context
  }

  /**
   * Dropping the listener keeps the fragment from holding the host after it detaches.
   */
  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  /**
   * dX and dY are the rectangle's offsets and scaleFactor its scale, passed as PhotoView reports
   * them.
   */
  interface OnPhotoMenuListener {

    fun onButtonStartGalleryPhotoMenu()
    fun onButtonStartCameraPhotoMenu()
    fun onButtonRotatePhotoMenu()
    fun onButtonStartPhotoMenu(flag: Flag,
                               dX: Float,
                               dY: Float,
                               scaleFactor: Float)
  }
}
