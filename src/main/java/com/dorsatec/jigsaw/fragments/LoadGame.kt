/*
 * Builds the puzzle list away from the UI thread with CreateList.create and delivers it to a
 * listener on the main thread.
 */
package com.dorsatec.jigsaw.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.dorsatec.jigsaw.Param
import com.dorsatec.jigsaw.Puzzle
import com.dorsatec.jigsaw.createlist.CreateList

@SuppressLint("StaticFieldLeak")
class LoadGame(private val ctx: Context, private val param: Param, private val isRotate: Boolean) :

        AsyncTask<Void, Void, List<Puzzle>>() {


    var listener: OnLoadGameListener? = null


    interface OnLoadGameListener {


        fun onPostExecute(puzzlesList: List<Puzzle>)


    }


    override fun doInBackground(vararg params: Void?): List<Puzzle> {


        return CreateList.create(ctx, param, isRotate)


    }


    /**
     * If no listener is set by the time this runs, the result is dropped.
     */
    override fun onPostExecute(result: List<Puzzle>) {


        listener?.onPostExecute(result)


    }


}
