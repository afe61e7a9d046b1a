/*
 * Runs Android runtime permission requests through one shared callback. request either asks the
 * system directly or first shows a rationale dialog whose OK button asks. The activity's result
 * must be passed to onRequestPermissionsResult, which sorts each permission and fires onGranted or
 * onDenied. State lives in this singleton, so a new request replaces the previous callback.
 */
package com.calmevio.smartphoto.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.MATCH_DEFAULT_ONLY
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import com.calmevio.smartphoto.R

object PermissionHelper {

    /**
     * Replaced on every request call; each result then fires exactly one of its two methods, and
     * below API 23 onGranted fires at once.
     */
    private var mSimpleCallback: SimpleCallback? = null
    /**
     * Emptied only in request and appended to in onRequestPermissionsResult, so each result must
     * follow its own request call or entries from an earlier result carry over.
     */
    private val mPermissionsGranted = ArrayList<String>()
    private val mPermissionsDenied = ArrayList<String>()
    private val mPermissionsDeniedForever = ArrayList<String>()

    const val REQUEST_CAMERA: Int = 1// 摄像头权限
    const val REQUEST_CAMERA_STORAGE: Int = 2// 摄像头、存储权限
    const val REQUEST_CAMERA_RECORD_AUDIO: Int = 3// 摄像头、录音权限
    const val REQUEST_RECORD_AUDIO: Int = 4// 录音权限

    fun request(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int,
        simpleCallback: SimpleCallback,
    ) {
        mSimpleCallback = simpleCallback
        // Below API 23 permissions are granted at install time, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionsGranted.clear()
            mPermissionsDenied.clear()
            mPermissionsDeniedForever.clear()
            var canShowPermissions = false
            for (permission in permissions) {
                // Rationale is true for a permission denied before without "never ask again"; the
                // first such permission shows the dialog instead of the system prompt.
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    showRationaleDialog(activity, permissions, requestCode)
                    canShowPermissions = true
                    break
                }
            }
            if (!canShowPermissions) {
                activity.requestPermissions(permissions, requestCode)
            }
        } else {
            mSimpleCallback?.onGranted()
        }
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        Log.d(
            "lcs",
            "requestCode = $requestCode, permissions = ${permissions.toList()}, grantResults = ${grantResults.toList()}"
        )
        // Example: CAMERA granted and RECORD_AUDIO denied with rationale now false puts
        // RECORD_AUDIO in both denied lists, so the granted count 1 is not 2, onDenied fires and
        // the settings dialog opens.
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                mPermissionsGranted.add(permissions[i])
            } else {
                mPermissionsDenied.add(permissions[i])
                if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    mPermissionsDeniedForever.add(permissions[i])
                }
            }
        }
        // An interrupted request delivers empty arrays; that counts as denied, not granted.
        if (permissions.isNotEmpty() && permissions.size == mPermissionsGranted.size) {
            mSimpleCallback?.onGranted()
        } else {
            mSimpleCallback?.onDenied()
            if (mPermissionsDeniedForever.size > 0) {
                showOpenAppSettingDialog(activity)
            }
        }
    }

    private fun showRationaleDialog(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int,
    ) {
        val dialog = MaterialDialog(activity)
            .title(android.R.string.dialog_alert_title)
            .message(R.string.permission_rationale_message)
            .positiveButton(android.R.string.ok) {
                // Only OK issues the system request; Cancel just closes the dialog, and no
                // callback fires for this request.
                activity.requestPermissions(permissions, requestCode)
            }
            .negativeButton(android.R.string.cancel)
        dialog.show()
    }

    private fun showOpenAppSettingDialog(activity: Activity) {
        val dialog = MaterialDialog(activity)
            .title(android.R.string.dialog_alert_title)
            .message(R.string.permission_denied_forever_message)
            .positiveButton(android.R.string.ok) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:" + activity.packageName)
                // startActivity would throw if nothing handles the intent, so the settings page
                // opens only when some activity resolves it.
                if (activity.packageManager.queryIntentActivities(intent, MATCH_DEFAULT_ONLY)
                        .size > 0
                ) {
                    activity.startActivity(intent)
                }
            }
            .negativeButton(android.R.string.cancel)
        dialog.show()
    }

    interface SimpleCallback {

        fun onGranted()
        /**
         * Empty default, so callers may implement only onGranted.
         */
        fun onDenied() {}


    }
}
