/*
 * Base fragment for dialog screens that forwards clicks on the view with id buttonExit to the host
 * activity. The host becomes the listener in onAttach only if it implements
 * OnAbsDialogParentListener, and onDetach clears it, so clicks do nothing otherwise.
 */
package com.dorsatec.jigsaw.fragments

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import com.dorsatec.jigsaw.MainActivity
import com.dorsatec.jigsaw.R

open class AbsDialogParent : Fragment() {

    /**
     * The cast throws if the host is not MainActivity.
     */
    protected val mainActivity by lazy { activity as MainActivity }

    private var listener: OnAbsDialogParentListener? = null

    interface OnAbsDialogParentListener {
        fun onButtonExitClickDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every subclass layout needs a buttonExit view, or this call fails.
        view.findViewById<ImageButton>(R.id.buttonExit).setOnClickListener {
            listener?.onButtonExitClickDialog()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context is AbsDialogParent.OnAbsDialogParentListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }
}
