/*
 * Builds the main menu: it cuts a bundled puzzle image into pieces, shows them in six animated
 * image views, fills a grid of saved games and wires the photo, sound and settings buttons. Grid
 * and button clicks go out through OnMainMenuListener, which is taken from the attached context in
 * onAttach and cleared in onDetach. The sound button is the exception: it changes the host
 * activity's sound manager directly. The host must be a MainActivity, because onViewCreated reads
 * its sound and saved-games managers through the cast in mainActivity.
 */
package com.dorsatec.jigsaw.fragments

import android.app.Fragment
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import com.dorsatec.jigsaw.CutBitmap
import com.dorsatec.jigsaw.MainActivity
import com.dorsatec.jigsaw.R
import com.dorsatec.jigsaw.adapters.GridAdapter
import com.dorsatec.jigsaw.adapters.GridRecycle
import com.dorsatec.jigsaw.adapters.OnGridRecycleListener
import com.dorsatec.jigsaw.managers.Sound

class MainMenu : Fragment(), OnGridRecycleListener, View.OnClickListener {
  /**
   * Null until onAttach finds a context that implements OnMainMenuListener; every forwarding call
   * uses ?. and so does nothing while it is null.
   */
  private var listener: OnMainMenuListener? = null
  /**
   * Passes false for attachToRoot so the layout is inflated but the fragment manager, not this
   * call, adds it to the container; a null inflater yields a null view.
   */
  override fun onCreateView(inflater: LayoutInflater?,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? =
      inflater?.inflate(
          R.layout.main_menu,
          container,
          false)

  override fun onViewCreated(view: View,
                             savedInstanceState: Bundle?) {
    super.onViewCreated(
        view,
        savedInstanceState)
    // The dimension is resolved to pixels for the current screen and used as the size of each cut
    // piece.
    val pieceSize =
      resources.getDimension(
          R.dimen._120sdp)
    // CutBitmap gets 3 and 2 plus the piece size; the list it returns is read at indices 0 to 5
    // below, so it must hold at least six bitmaps or an IndexOutOfBoundsException follows.
    val bitmaps =
      CutBitmap(
          3,
          2,
          pieceSize,
          BitmapFactory.decodeResource(
              resources,
              R.drawable.jigsaw_puzzle))
          .bitmapArrayList
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView0)
        .setImageBitmap(
            bitmaps[0])
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView1)
        .setImageBitmap(
            bitmaps[1])
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView2)
        .setImageBitmap(
            bitmaps[2])
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView3)
        .setImageBitmap(
            bitmaps[3])
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView4)
        .setImageBitmap(
            bitmaps[4])
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView5)
        .setImageBitmap(
            bitmaps[5])
    // Each piece view gets its own animation resource, trans0 to trans5, matched by index to the
    // bitmap set above.
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView0)
        .startAnimation(
            AnimationUtils.loadAnimation(
                activity,
                R.anim.trans0))
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView1)
        .startAnimation(
            AnimationUtils.loadAnimation(
                activity,
                R.anim.trans1))
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView2)
        .startAnimation(
            AnimationUtils.loadAnimation(
                activity,
                R.anim.trans2))
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView3)
        .startAnimation(
            AnimationUtils.loadAnimation(
                activity,
                R.anim.trans3))
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView4)
        .startAnimation(
            AnimationUtils.loadAnimation(
                activity,
                R.anim.trans4))
    getView()!!
        .findViewById<ImageView>(
            R.id.imageView5)
        .startAnimation(
            AnimationUtils.loadAnimation(
                activity,
                R.anim.trans5))
    getView()!!
        .findViewById<LinearLayout>(
            R.id.linearAnim)
        .startAnimation(
            AnimationUtils.loadAnimation(
                activity,
                R.anim.alpha))
    // The icon is set from the sound manager's current state so the button is right before the
    // first click.
    getView()!!
        .findViewById<ImageButton>(
            R.id.buttonSound)
        .setBackgroundResource(
            mainActivity.soundManager.soundButtonBackground)
    // The adapter reads saved games from the activity's savedGamesManager; its listener is set to
    // this fragment so grid clicks reach onGridItemClick.
    val adapter =
      GridAdapter(
          activity,
          mainActivity.savedGamesManager)
    getView()!!
        .findViewById<GridRecycle>(
            R.id.recyclerViewGrid)
        .adapter = adapter
    adapter.setListener(this)
    getView()!!
        .findViewById<ImageButton>(
            R.id.buttonYourPhoto)
        .setOnClickListener(this)
    getView()!!
        .findViewById<ImageButton>(
            R.id.buttonSound)
        .setOnClickListener(this)
    getView()!!
        .findViewById<ImageButton>(
            R.id.buttonSettings)
        .setOnClickListener(this)
  }

  /**
   * Cast on first access and then cached; throws ClassCastException if the host activity is not a
   * MainActivity.
   */
  private val mainActivity: MainActivity by lazy {
    activity as MainActivity
  }

  /**
   * Passes the grid position through unchanged; with no listener attached the click is dropped.
   */
  override fun onGridItemClick(position: Int) {
    listener?.onGridItemClickMainMenu(
        position)
  }

  /**
   * A null view or an unlisted id matches no branch and does nothing.
   */
  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.buttonYourPhoto -> listener?.onButtonPhotoClickMainMenu()
      R.id.buttonSound -> {
        // The click sound is played before the toggle below.
        mainActivity.soundManager.playSound(
            Sound.BUTTON_CLICK)
        // Flips the boolean volume flag, then refreshes the button background so the icon shows
        // the new state.
        mainActivity.soundManager.setSoundVolume(
            !mainActivity.soundManager.soundVolume)
        getView()!!
            .findViewById<ImageButton>(
                R.id.buttonSound)
            .setBackgroundResource(
                mainActivity.soundManager.soundButtonBackground)
      }
      R.id.buttonSettings -> listener?.onButtonSettingsClickMainMenu()
    }
  }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    if (context is OnMainMenuListener)
      listener = context
  }

  /**
   * Clearing the listener keeps the fragment from holding the host after it detaches.
   */
  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  /**
   * Implemented by the host activity; onGridItemClickMainMenu receives the adapter position of the
   * clicked saved game.
   */
  interface OnMainMenuListener {
    fun onGridItemClickMainMenu(position: Int)
    fun onButtonPhotoClickMainMenu()
    fun onButtonSettingsClickMainMenu()
  }
}
