/*
 * Wraps runtime permission requests for common groups behind a callback. Each Activity extension
 * checks the current grant and, if it is granted, calls the callback with true at once. Otherwise
 * it takes a new request code from the shared counter and stores the callback, wrapped in
 * _Permission, under that code in PermissionManager.permissionList. It then asks the system for
 * the concrete permissions. Delivering the answer is left to whatever reads permissionList with
 * the code returned by the request, and these functions never call the callback with false
 * themselves.
 */
package com.talnolin.promoter.ext

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Request code for permission requests. This value is incremented on every request.
 */
internal var permissionCode = 0

/**
 * Request for the location permission.
 *
 * @param granted Boolean(granted or not)
 */
fun Activity.locationPermission(granted: (Boolean) -> Unit)
{
    // When granted, the callback runs synchronously before this function returns, and nothing is
    // stored or requested.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission_group.LOCATION) ==
            PackageManager.PERMISSION_GRANTED)
    {
        granted(true)
    }
    else
    {
        // Pre-increment makes the first code 1 and gives each pending request its own key, so two
        // requests in flight keep separate callbacks; for example, location then storage are
        // stored under 1 and 2.
        val code = ++permissionCode
        // The callback must be registered before requestPermissions, since the result can only be
        // matched to it through this code.
        PermissionManager.permissionList[code] = _Permission(granted)
        // Coarse and fine location are asked in one request, so a single result carries both
        // answers.
        ActivityCompat.requestPermissions(this, arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION), code)
    }
}

/**
 * Request for the storage permission.
 *
 * @param granted Boolean(granted or not)
 */
fun Activity.storagePermission(granted: (Boolean) -> Unit)
{
    if (ContextCompat.checkSelfPermission(this, Manifest.permission_group.STORAGE) ==
            PackageManager.PERMISSION_GRANTED)
    {
        granted(true)
    }
    else
    {
        val code = ++permissionCode
        PermissionManager.permissionList[code] = _Permission(granted)
        ActivityCompat.requestPermissions(this, arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE), code)
    }
}

/**
 * Request for the contacts permission.
 *
 * @param granted Boolean(granted or not)
 */
fun Activity.contactsPermission(granted: (Boolean) -> Unit)
{
    if (ContextCompat.checkSelfPermission(this, Manifest.permission_group.CONTACTS) ==
            PackageManager.PERMISSION_GRANTED)
    {
        granted(true)
    }
    else
    {
        val code = ++permissionCode
        PermissionManager.permissionList[code] = _Permission(granted)
        // Three permissions share one code, so how a partial grant maps to the Boolean is decided
        // where the result is handled.
        ActivityCompat.requestPermissions(this, arrayOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_CONTACTS), code)
    }
}

/**
 * Request for the phone permission.
 *
 * @param granted Boolean(granted or not)
 */
fun Activity.phonePermission(granted: (Boolean) -> Unit)
{
    if (ContextCompat.checkSelfPermission(this, Manifest.permission_group.PHONE) ==
            PackageManager.PERMISSION_GRANTED)
    {
        granted(true)
    }
    else
    {
        val code = ++permissionCode
        PermissionManager.permissionList[code] = _Permission(granted)
        // Seven phone and call-log permissions go out in one request under one code.
        ActivityCompat.requestPermissions(this, arrayOf(
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ADD_VOICEMAIL), code)
    }
}

/**
 * Request for the Calendar permission.
 *
 * @param granted Boolean(granted or not)
 */
fun Activity.calendarPermission(granted: (Boolean) -> Unit)
{
    if (ContextCompat.checkSelfPermission(this, Manifest.permission_group.CALENDAR) ==
            PackageManager.PERMISSION_GRANTED)
    {
        granted(true)
    }
    else
    {
        val code = ++permissionCode
        PermissionManager.permissionList[code] = _Permission(granted)
        // Read and write calendar access share one code and therefore one callback.
        ActivityCompat.requestPermissions(this, arrayOf(
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR), code)
    }
}

/**
 * Request for the camera permission.
 *
 * @param granted Boolean(granted or not)
 */
fun Activity.cameraPermission(granted: (Boolean) -> Unit)
{
    // Here the check and the request use the same single permission, CAMERA.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED)
    {
        granted(true)
    }
    else
    {
        val code = ++permissionCode
        PermissionManager.permissionList[code] = _Permission(granted)
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), code)
    }
}

/**
 * Request for the body sensors permission.
 *
 * @param granted Boolean(granted or not)
 */
fun Activity.sensorsPermission(granted: (Boolean) -> Unit)
{
    if (ContextCompat.checkSelfPermission(this, Manifest.permission_group.SENSORS) ==
            PackageManager.PERMISSION_GRANTED)
    {
        granted(true)
    }
    else
    {
        val code = ++permissionCode
        PermissionManager.permissionList[code] = _Permission(granted)
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.BODY_SENSORS), code)
    }
}

/**
 * Request for the microphone permission.
 *
 * @param granted Boolean(granted or not)
 */
fun Activity.microphonePermission(granted: (Boolean) -> Unit)
{
    if (ContextCompat.checkSelfPermission(this, Manifest.permission_group.MICROPHONE) ==
            PackageManager.PERMISSION_GRANTED)
    {
        granted(true)
    }
    else
    {
        val code = ++permissionCode
        PermissionManager.permissionList[code] = _Permission(granted)
        // The microphone group maps to a single request for RECORD_AUDIO.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), code)
    }
}

/**
 * Request for the sms permission.
 *
 * @param granted Boolean(granted or not)
 */
fun Activity.smsPermission(granted: (Boolean) -> Unit)
{
    if (ContextCompat.checkSelfPermission(this, Manifest.permission_group.SMS) ==
            PackageManager.PERMISSION_GRANTED)
    {
        granted(true)
    }
    else
    {
        val code = ++permissionCode
        PermissionManager.permissionList[code] = _Permission(granted)
        // Five SMS, MMS and WAP-push permissions are requested together, and these functions never
        // remove the stored callback from permissionList.
        ActivityCompat.requestPermissions(this, arrayOf(
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS), code)
    }
}
