/*
 * Routes runtime permission results to callbacks kept by request code: each result removes its
 * entry and calls granted with true or false, or re-requests under a new code while asking is
 * still allowed.
 */
package com.talnolin.promoter.ext

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

object PermissionManager {
    /**
     * Pending requests, keyed by the request code they were sent with.
     */
    val permissionList = HashMap<Int, _Permission>()

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (!permissionList.containsKey(requestCode)) return
        val permission = permissionList.remove(requestCode) ?: return

        // Only the first result is checked, and an empty result array counts as granted.
        if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permission.granted.invoke(true)
        } else {
            // Denied but the system still allows asking again: request once more under a fresh code
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                val newRequestCode = ++permissionCode
                permissionList[newRequestCode] = permission
                ActivityCompat.requestPermissions(activity, permissions, newRequestCode)
            } else {
                permission.granted.invoke(false)
            }
        }
    }
}
