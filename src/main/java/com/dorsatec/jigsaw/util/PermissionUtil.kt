/*
 * Checks the storage read and write permissions together and asks for both when any of them is
 * missing.
 */
package com.dorsatec.jigsaw.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionUtil {

    /**
     * The request code passed to requestPermissions; the answer comes back to the activity's
     * onRequestPermissionsResult with this code.
     */
    const val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1

    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * True where external storage may be read and written; otherwise asks for it and is false.
     */
    fun checkPermission(activity: Activity): Boolean {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED })
            return true
        // The answer comes later, so false only means the request was made.
        ActivityCompat.requestPermissions(activity, permissions, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
        return false
    }
}
