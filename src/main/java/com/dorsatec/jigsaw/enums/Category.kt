/*
 * Lists puzzle categories, of which PICTURES is the only one.
 */
package com.dorsatec.jigsaw.enums

enum class Category {
    PICTURES
}
