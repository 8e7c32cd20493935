/*
 * Checks the camera permission helper from the outside. cameraPermission is called on a real
 * MainActivity, and Robolectric records the request it makes. answerPermission then replays the
 * system's reply for that request. Each test gets a fresh activity and an empty results list, and
 * every callback appends its Boolean to that list. The order and count of entries show when each
 * callback ran and with what.
 */
package com.talnolin.promoter.ext

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.talnolin.promoter.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.PermissionsRequest

/** Answers a permission request as the system does (which also ends the request), and returns what it asked for. */
internal fun Activity.answerPermission(result: Int, request: PermissionsRequest = shadowOf(this).lastRequestedPermission): List<String> {
    // The "@android:requestPermissions:" target and the two extras are what the activity's result
    // dispatch reads to reach onRequestPermissionsResult. Every requested permission gets the same
    // result code.
    shadowOf(this).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
        Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result }))
    // Returning the requested names lets callers check which permission each step asked for.
    return request.requestedPermissions.toList()
}

@RunWith(RobolectricTestRunner::class)
class PermissionManagerTest {
    /**
     * JUnit makes a new instance per test, so every test starts with a new activity and no pending
     * request.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Callbacks append here in the order they run, so its size counts the calls.
     */
    private val results = mutableListOf<Boolean>()

    @Test
    fun aGrantRunsTheWaitingCallbackWithTrueOnce() {
        activity.cameraPermission { results += it }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
        // The callback must not run before the system answers.
        assertEquals(listOf<Boolean>(), results)
        activity.answerPermission(PERMISSION_GRANTED)
        // Replaying the same, already answered request must not run the callback a second time.
        activity.answerPermission(PERMISSION_GRANTED, request)
        assertEquals(listOf(true), results)
    }

    @Test
    fun aDenialGivesFalseUnlessTheSystemWouldStillAskThenItAsksAgainUnderANewCode() {
        activity.cameraPermission { results += it }
        activity.answerPermission(PERMISSION_DENIED)
        assertEquals(listOf(false), results)

        // With a rationale pending, a denial leads to a new request for CAMERA rather than to
        // false.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        activity.cameraPermission { results += it }
        val first = shadowOf(activity).lastRequestedPermission
        activity.answerPermission(PERMISSION_DENIED)
        val again = shadowOf(activity).lastRequestedPermission
        // The new request must use a different code from the one just answered.
        assertNotEquals(first.requestCode, again.requestCode)
        assertEquals(listOf(CAMERA), again.requestedPermissions.toList())
        // No callback has run for the repeated request yet; only the earlier false is in the list.
        assertEquals(listOf(false), results)
        activity.answerPermission(PERMISSION_GRANTED)
        assertEquals(listOf(false, true), results)
    }

    @Test
    fun aRequestTheSystemAnswersWithEmptyArraysCountsAsGranted() {
        // A second request while one is open (a double tap) is answered by the system with empty arrays.
        activity.cameraPermission { results += it }
        val open = shadowOf(activity).lastRequestedPermission
        // The second call comes while the first request is still open.
        activity.cameraPermission { results += it }
        // The second callback already got true, before the open request was answered.
        assertEquals(listOf(true), results)
        // Granting the open request then runs the first callback.
        activity.answerPermission(PERMISSION_GRANTED, open)
        assertEquals(listOf(true, true), results)
    }
}
