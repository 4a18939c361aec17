package com.dorsatec.jigsaw.views

/**
 * Which side of the photo is the longer one: VERTICAL where it is taller than wide.
 */
enum class Flag {
    VERTICAL,
    HORIZONTAL
}
