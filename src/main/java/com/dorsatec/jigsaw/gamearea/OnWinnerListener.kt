/*
 * Receives onWin from Management when the last piece snaps into place.
 */
package com.dorsatec.jigsaw.gamearea

interface OnWinnerListener {
    fun onWin()
}
