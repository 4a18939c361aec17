package com.dorsatec.jigsaw.views

/**
 * The square chosen on a PhotoView: its offset from the photo's top-left in view pixels and the
 * view pixels per photo pixel.
 */
data class PhotoRectangle(val flag: Flag, val dx: Float, val dy: Float, val scaleFactor: Float)
