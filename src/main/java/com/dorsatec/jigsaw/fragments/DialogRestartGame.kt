/*
 * Asks the player to confirm a restart and sends No or Restart to a listener. Unlike the other
 * dialogs here, it extends the platform Fragment directly. The listener is public, so a caller can
 * also set it; onAttach replaces it only when the host implements the interface.
 */
package com.dorsatec.jigsaw.fragments

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorsatec.jigsaw.R
import com.dorsatec.jigsaw.views.CustomButton

class DialogRestartGame :


        Fragment() {


    /**
     * A null listener makes both buttons do nothing.
     */
    var listener: OnDialogRestartGameListener? = null


    interface OnDialogRestartGameListener {

        fun onButtonNoClickDialogRestartGame()

        fun onButtonRestartClickDialogRestartGame()

    }


    override fun onCreateView(inflater: LayoutInflater?,


                              container: ViewGroup?,


                              savedInstanceState: Bundle?): View? {


        return inflater?.inflate(R.layout.dialog_restart, container, false)


    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {


        super.onViewCreated(view, savedInstanceState)


        // The !! asserts the view is non-null; the lines after it then use it without checks.
        view!!.findViewById<CustomButton>(R.id.buttonNo).text = getString(R.string.button_no)
        view.findViewById<CustomButton>(R.id.buttonRestart).text = getString(R.string.button_restart)


        // Each button forwards only its own callback; the fragment does not remove itself, so the
        // host must handle dismissal.
        view.findViewById<CustomButton>(R.id.buttonNo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onButtonNoClickDialogRestartGame()
            }
        })


        view.findViewById<CustomButton>(R.id.buttonRestart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onButtonRestartClickDialogRestartGame()
            }
        })


    }


    override fun onAttach(context: Context?) {


        super.onAttach(context)

        // A host that does not implement the interface keeps whatever listener was set before.
        if (context is OnDialogRestartGameListener) {

            listener = context

        }


    }


    override fun onDetach() {


        super.onDetach()


        // Any listener set from outside is dropped here too.
        listener = null


    }


}
