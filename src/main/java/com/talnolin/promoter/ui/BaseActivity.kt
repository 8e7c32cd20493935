package com.talnolin.promoter.ui

import androidx.appcompat.app.AppCompatActivity
import com.talnolin.promoter.ext.PermissionManager

/**
 * Base of the app's screens: hands permission results to the callbacks that PermissionExt stored.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
