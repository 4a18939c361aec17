package com.dorsatec.jigsaw.util

import android.content.Context
import com.dorsatec.jigsaw.Puzzle
import com.dorsatec.jigsaw.gamearea.DrawElements
import com.dorsatec.jigsaw.gamearea.Management
import com.dorsatec.jigsaw.getKey
import com.dorsatec.jigsaw.managers.SavedGamesManager

object SaveGameUtil {

    /**
     * True where no piece sits in its place.
     */
    fun checkList(list: List<Puzzle>): Boolean = list.none { it.isInPlace }

    /**
     * Saves each piece as "column,row,x,y,rotation,inPlace", joined by ";", with x and y its
     * cell's top-left in board sides from the board's top-left (so the game fits another screen)
     * and inPlace 1 or 0; the percent is the share of pieces in place.
     */
    fun saveList(context: Context, key: String, list: List<Puzzle>, savedGamesManager: SavedGamesManager) {
        val board = DrawElements.board(context)
        val game = list.joinToString(";") {
            "${it.column},${it.row},${(it.x - board.left) / board.width()},${(it.y - board.top) / board.height()}," +
                    "${it.rotation},${if (it.isInPlace) 1 else 0}"
        }
        savedGamesManager.saveGame(key, game, list.count { it.isInPlace } * 100 / list.size)
    }

    fun removeGame(context: Context, key: String, savedGamesManager: SavedGamesManager) {
        savedGamesManager.removeGame(key)
    }

    /**
     * Drops the saved game of a built-in picture (photo puzzles are never saved, and their key
     * belongs to a built-in picture) and scatters the pieces anew, newly turned where rotation is on.
     */
    fun restartGame(context: Context, management: Management, startOffset: Long, savedGamesManager: SavedGamesManager) {
        if (!management.param.photoPuzzle) removeGame(context, management.param.getKey(), savedGamesManager)
        if (management.isRotate) management.list.forEach { it.turnRandomly() }
        LoadGameUtil.moveToStartPositions(context, management, savedGamesManager, startOffset)
    }
}
