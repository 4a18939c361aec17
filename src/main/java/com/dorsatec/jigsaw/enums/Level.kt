/*
 * Three difficulty levels, ordered EASY, MEDIUM, HARD by ordinal.
 */
package com.dorsatec.jigsaw.enums

enum class Level {
    EASY, MEDIUM, HARD
}
