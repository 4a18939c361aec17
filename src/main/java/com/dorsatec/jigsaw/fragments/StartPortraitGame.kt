/*
 * Runs the portrait jigsaw game screen. Once its view exists, it starts the loading animations and
 * an asynchronous LoadGame task, wires up the control buttons, and registers back and restart
 * callbacks with MainActivity. When loading finishes, onPostExecute builds DrawElements and
 * Management, gives Management to the GameArea view and moves the pieces to their start positions.
 * Management is lateinit and set only there, so clicks and back presses that arrive earlier throw
 * UninitializedPropertyAccessException, which those handlers catch and ignore. A win and the
 * restart and settings buttons are passed to the host activity through OnStartGameListener.
 */
package com.dorsatec.jigsaw.fragments

import android.app.Fragment
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.dorsatec.jigsaw.MainActivity
import com.dorsatec.jigsaw.Param
import com.dorsatec.jigsaw.Puzzle
import com.dorsatec.jigsaw.R
import com.dorsatec.jigsaw.getKey
import com.dorsatec.jigsaw.gamearea.DrawElements
import com.dorsatec.jigsaw.gamearea.GameArea
import com.dorsatec.jigsaw.gamearea.Management
import com.dorsatec.jigsaw.gamearea.OnWinnerListener
import com.dorsatec.jigsaw.managers.Sound
import com.dorsatec.jigsaw.util.LoadGameUtil
import com.dorsatec.jigsaw.util.SaveGameUtil

class StartPortraitGame : Fragment(), View.OnClickListener, LoadGame.OnLoadGameListener {

    /**
     * The host activity must be a MainActivity, or this cast fails the first time the property is
     * read.
     */
    private val mainActivity: MainActivity by lazy { activity as MainActivity }
    private val param: Param by lazy { mainActivity.param }
    /**
     * startOffset goes to the first placement in onPostExecute, while startOffsetRestart is never
     * reassigned and stays 0 for restarts.
     */
    private val startOffset: Long = 3000
    private var startOffsetRestart: Long = 0
    private lateinit var drawElements: DrawElements
    private lateinit var management: Management
    /**
     * Set only when the attached context implements OnStartGameListener; otherwise it stays null
     * and win and button events are dropped.
     */
    private var listener: OnStartGameListener? = null

    /**
     * Picks which on/off drawable pair updateButtonSwitch applies.
     */
    enum class SwitchType {
        TIP,
        LOCK
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater?.inflate(R.layout.portrait_game, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView().findViewById<RelativeLayout>(R.id.relativeLayoutAnim).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_relative_start_game))
        getView().findViewById<ImageView>(R.id.imageViewAnim).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate_view_load_activity))
        // This fragment is the task's listener, so the loaded puzzle list comes back through
        // onPostExecute.
        LoadGame(activity, param, mainActivity.isRotatePuzzle).apply {
            listener = this@StartPortraitGame
            execute()
        }
        getView().findViewById<ImageButton>(R.id.buttonSound).setBackgroundResource(mainActivity.soundManager.soundButtonBackground)
        // The initial icons are fixed, lock on and tip off, because Management does not exist yet
        // to report its real state.
        getView().findViewById<ImageButton>(R.id.buttonLock).also { updateButtonSwitch(it, true, SwitchType.LOCK) }
        getView().findViewById<ImageButton>(R.id.buttonShow).also { updateButtonSwitch(it, false, SwitchType.TIP) }
        getView().findViewById<ImageButton>(R.id.buttonSound).setOnClickListener(this)
        getView().findViewById<ImageButton>(R.id.buttonLock).setOnClickListener(this)
        getView().findViewById<ImageButton>(R.id.buttonShow).setOnClickListener(this)
        getView().findViewById<ImageButton>(R.id.buttonRestart).setOnClickListener(this)
        getView().findViewById<ImageButton>(R.id.buttonSettings).setOnClickListener(this)
        mainActivity.onGameListener = (object : MainActivity.OnGameListener {
            override fun onBackPressed() {
                // Photo puzzles are never stored in the saved games
                if (!param.photoPuzzle) {
                    try {
                        // If SaveGameUtil.checkList returns false, the current list is saved under
                        // the key from param. Otherwise the saved game for that key is removed.
                        // The catch skips both when back is pressed before Management exists.
                        if (!SaveGameUtil.checkList(management.list)) SaveGameUtil.saveList(activity, mainActivity.param.getKey(), management.list, mainActivity.savedGamesManager)
                        else SaveGameUtil.removeGame(activity, mainActivity.param.getKey(), mainActivity.savedGamesManager)
                    } catch (ignored: UninitializedPropertyAccessException) {
                    }

                }
            }

            override fun onRestartGame() {
                // Restarts with startOffsetRestart (0) rather than the startOffset used on first
                // load.
                SaveGameUtil.restartGame(activity, management, startOffsetRestart, mainActivity.savedGamesManager)
            }
        })
        showBanner()
    }

    private fun showBanner() {
        val adView = AdView(activity, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        // The banner is appended to banner_container and then requested.
        val adContainer = getView().findViewById<LinearLayout>(R.id.banner_container)
        adContainer.addView(adView)
        adView.loadAd()
    }

    override fun onPostExecute(puzzlesList: List<Puzzle>) {
        // The loading task can finish after the fragment has lost its activity, and then nothing
        // is built. The game is built only while the device is in portrait.
        if (activity != null) {
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                drawElements = DrawElements(activity, param)
                management = Management(param, puzzlesList, drawElements, mainActivity.soundManager, mainActivity.isRotatePuzzle)
                // A win is forwarded to the host through listener, if one is attached.
                management.setListener(object : OnWinnerListener {
                    override fun onWin() {
                        listener?.onDialogWinnerStartStartGame()
                    }
                })
                getView().findViewById<GameArea>(R.id.gameArea).addManagement(management)
                LoadGameUtil.moveToStartPositions(activity, management, mainActivity.savedGamesManager, startOffset)
                // After loading, the animated overlay stops taking clicks and focus, so touches
                // reach the game area below it.
                getView().findViewById<RelativeLayout>(R.id.relativeLayoutAnim).isClickable = false
                getView().findViewById<RelativeLayout>(R.id.relativeLayoutAnim).isFocusable = false
            }
        }
    }

    override fun onClick(view: View?) {
        // The click sound plays on every click, even before loading ends.
        mainActivity.soundManager.playSound(Sound.BUTTON_CLICK)
        try {
            when (view?.id) {
                R.id.buttonSound -> {
                    mainActivity.soundManager.setSoundVolume(!mainActivity.soundManager.soundVolume)
                    getView().findViewById<ImageButton>(R.id.buttonSound).setBackgroundResource(mainActivity.soundManager.soundButtonBackground)
                }
                R.id.buttonLock -> {
                    // Each press flips the Management flag and then redraws the icon from the new
                    // value, so the icon follows Management's state.
                    management.setLockScreen(!management.isLockScreen)
                    getView().findViewById<ImageButton>(R.id.buttonLock).also { updateButtonSwitch(it, management.isLockScreen, SwitchType.LOCK) }
                }
                R.id.buttonShow -> {
                    management.setShowHelp(!management.isShowHelp)
                    getView().findViewById<ImageButton>(R.id.buttonShow).also { updateButtonSwitch(it, management.isShowHelp, SwitchType.TIP) }
                }
                // Restart and settings are not handled here and go to the host; they do nothing if
                // no listener is attached.
                R.id.buttonRestart -> listener?.onButtonRestartClickStartGame()
                R.id.buttonSettings -> listener?.onButtonSettingsClickStartGame()
            }
        } catch (ignored: UninitializedPropertyAccessException) {

        }

    }

    /**
     * For example, LOCK with isOn true sets game_button_lock_on, and TIP with isOn false sets
     * game_button_tip_off.
     */
    private fun updateButtonSwitch(imageButton: ImageButton, isOn: Boolean, switchType: SwitchType) {
        when (switchType) {
            SwitchType.LOCK -> if (isOn) imageButton.setBackgroundResource(R.drawable.game_button_lock_on)
            else imageButton.setBackgroundResource(R.drawable.game_button_lock_off)
            SwitchType.TIP -> if (isOn) imageButton.setBackgroundResource(R.drawable.game_button_tip_on)
            else imageButton.setBackgroundResource(R.drawable.game_button_tip_off)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnStartGameListener) listener = context
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so that later wins or clicks do not call back into a detached
        // activity.
        listener = null
    }

    interface OnStartGameListener {
        fun onDialogWinnerStartStartGame()

        fun onButtonSettingsClickStartGame()

        fun onButtonRestartClickStartGame()
    }
}
