package com.calmevio.smartphoto

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.calmevio.smartphoto.common.User
import com.calmevio.stubs.ApiServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// Helpers shared by the tests: the stand-in account, waiting for the network, toasts, permissions.

const val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
private const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
private const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"

/** Starts the API stand-in afresh with one user, signed in on this phone; returns the user's id. */
fun signInAtStandIn(): Int {
    ApiServer.ensureStarted()
    ApiServer.reset()
    val me = ApiServer.addUser("Me")
    User.id = me
    User.account = 100000 + me
    User.accessToken = ""
    return me
}

/** Runs the main looper, time passing, until [done] holds (the network runs on Rx io threads). */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** The latest toast's text: ToastUtils shows it as the toast's text or in a view of its own. */
fun latestToast(): String? = ShadowToast.getLatestToast()?.let { t ->
    ShadowToast.getTextOfLatestToast() ?: t.view?.let { v -> (v as? TextView ?: v.findViewById(android.R.id.message))?.text }
}?.toString()

/** Answers the oldest open permission request of [a] as the system does: granted. */
fun grant(a: Activity) {
    val request = shadowOf(a).nextStartedActivityForResult
    val names = request.intent.getStringArrayExtra(PERMISSION_NAMES)!!
    shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
        Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, IntArray(names.size)))
}

/** The next activity [from] started, past the system's permission screens. */
fun started(from: Activity): Intent =
    generateSequence { shadowOf(from).nextStartedActivity }.first { it.action != REQUEST_PERMISSIONS }
