package com.calmevio.smartphoto

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.service.RegisiterService
import com.calmevio.smartphoto.service.UploadService
import com.calmevio.smartphoto.ui.CaptureActivity
import com.calmevio.smartphoto.ui.HomeActivityKt
import com.calmevio.smartphoto.ui.SigninActivity
import com.calmevio.smartphoto.widget.MyDialog1
import com.calmevio.stubs.ApiServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 4: register this phone, bind a frame by its code, stay signed in. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    private companion object {
        const val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }

    @Before
    fun setUp() {
        ApiServer.ensureStarted()
        ApiServer.reset()
        SPUtils.getInstance().clear(true) // utilcode keeps its preferences object across tests
    }

    /** Idles the main looper until [done] holds (the network runs on Rx io threads). */
    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Answers the oldest open permission request of [a] as the system does: granted. */
    private fun grant(a: Activity) {
        val request = shadowOf(a).nextStartedActivityForResult
        val names = request.intent.getStringArrayExtra(PERMISSION_NAMES)!!
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, IntArray(names.size)))
    }

    /** The next activity [a] started, past the system's permission screens. */
    private fun started(a: Activity): Intent =
        generateSequence { shadowOf(a).nextStartedActivity }.first { it.action != REQUEST_PERMISSIONS }

    private fun signin(name: String): SigninActivity {
        val a = Robolectric.buildActivity(SigninActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        a.findViewById<EditText>(R.id.et_item_icon_edit_text).setText(name)
        a.findViewById<View>(R.id.iv_setting_complete).performClick()
        return a
    }

    /** The add-frame dialog, once its keyboard has been asked for (600 ms after it opens). */
    private fun addFrameDialog(a: SigninActivity): MyDialog1 {
        grant(a)
        Thread.sleep(700)
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as MyDialog1
    }

    private fun toast() = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast() ?: t.view?.let { v -> (v as? TextView ?: v.findViewById(android.R.id.message))?.text }
    }?.toString()

    @Test
    fun registrationStoresTheUserAndOpensTheAddFrameDialog() {
        val a = signin("Ann Lee")
        grant(a)
        until { User.regisitered }
        val phone = ApiServer.users().values.single()
        assertEquals("Ann Lee", phone["nickname"])
        assertEquals(phone["id"], User.id)
        assertEquals(phone["account"], User.account)
        assertEquals("Ann Lee", User.name)
        assertTrue(ShadowDialog.getLatestDialog() is MyDialog1 && ShadowDialog.getLatestDialog().isShowing)
        assertEquals(UploadService::class.java.name, shadowOf(a.application).nextStartedService.component!!.className)
    }

    @Test
    fun bindingByCodeStoresTheFrameAndOpensHome() {
        User.id = ApiServer.addUser("Ann Lee")
        User.regisitered = true
        val a = signin("Ann Lee")
        val dialog = addFrameDialog(a)
        dialog.findViewById<EditText>(R.id.et_input_dialog).setText("K3M9Q2X7A")
        dialog.findViewById<View>(R.id.btn_sure).performClick()
        until { a.isFinishing }
        assertTrue(User.bindedDevice)
        assertFalse(dialog.isShowing)
        assertEquals(HomeActivityKt::class.java.name, started(a).component!!.className)
        assertEquals(listOf(101), ApiServer.bindings().map { it["device_id"] })
        fun stored() = MyDatabase.getDataBase().openHelper.readableDatabase
            .query("SELECT device_name FROM UserDevice WHERE device_id = ?", arrayOf(101))
            .use { if (it.moveToFirst()) it.getString(0) else null }
        until { stored() != null }
        assertEquals("Living room frame", stored())
    }

    @Test
    fun aScannedQrCodeBindsTheFrame() {
        User.id = ApiServer.addUser("Ann Lee")
        User.regisitered = true
        val a = signin("Ann Lee")
        val dialog = addFrameDialog(a)
        dialog.findViewById<View>(R.id.scan_qr).performClick()
        grant(a)
        val scan = shadowOf(a).nextStartedActivityForResult
        assertEquals(88, scan.requestCode)
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, scan.intent).setup().get()
        // the camera is a device: hand the scanner the code it would have read
        capture.barcodeResult(BarcodeResult(Result("R8T4W6Y1B", null, null, BarcodeFormat.QR_CODE), null))
        assertTrue(capture.isFinishing)
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).resultIntent)
        assertEquals("R8T4W6Y1B", dialog.getInputContent())
        until { a.isFinishing }
        assertEquals(listOf(102), ApiServer.bindings().map { it["device_id"] })
    }

    @Test
    fun signInLoopStoresTheToken() {
        RetrofitManager.getService(RegisiterService::class.java).regisiterByUUID(User.getDeviceSecret(), "VPhoto", "Ann Lee", "").blockingFirst()
        val service = Robolectric.buildService(UploadService::class.java).create()
        until { User.accessToken.isNotEmpty() }
        service.destroy()
        val phone = ApiServer.users().values.single()
        assertEquals(phone["access_token"], User.accessToken)
        assertEquals(phone["system_token"], User.systemToken)
        assertEquals(phone["im_password"], User.imPassword)
        assertEquals(phone["id"], User.id)
        assertTrue(User.isLogin)
    }

    @Test
    fun aCodeOfAnotherLengthIsRefused() {
        User.id = ApiServer.addUser("Ann Lee")
        User.regisitered = true
        val dialog = addFrameDialog(signin("Ann Lee"))
        dialog.findViewById<EditText>(R.id.et_input_dialog).setText("K3M9Q2X7")
        dialog.findViewById<View>(R.id.btn_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.intpu_error_qr), toast())
        assertTrue(ApiServer.bindings().isEmpty())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun anEmptyNameIsRefused() {
        val a = signin("")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(a.getString(R.string.app_welcome_input_notice), toast())
        assertEquals(null, shadowOf(a).nextStartedActivityForResult)
        assertFalse(User.regisitered)
    }
}
