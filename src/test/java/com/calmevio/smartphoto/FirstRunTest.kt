/*
 * Drives the first-run sign-in screen with Robolectric against the local ApiServer. It covers
 * registering the phone, binding a frame by a typed or scanned code, the sign-in loop that stores
 * tokens, and refusing bad input. Each test starts from an empty server and cleared SPUtils
 * preferences, so User values from an earlier test cannot leak in. signin builds SigninActivity,
 * types a name and taps the complete button, and addFrameDialog then returns the add-frame dialog
 * that follows. The binding tests first create the user on the server and set User.id and
 * User.regisitered, so sign-in opens the dialog without registering again.
 */
package com.calmevio.smartphoto

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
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

/** Issue 4: register this phone, bind a frame by its code, stay signed in. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    @Before
    fun setUp() {
        // The server is started if needed, then reset so the users and bindings it reports come
        // only from this test, which lets single() below mean "exactly one".
        ApiServer.ensureStarted()
        ApiServer.reset()
        SPUtils.getInstance().clear(true) // utilcode keeps its preferences object across tests
    }

    private fun signin(name: String): SigninActivity {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs its posted work before any text is typed.
        val a = Robolectric.buildActivity(SigninActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        a.findViewById<EditText>(R.id.et_item_icon_edit_text).setText(name)
        a.findViewById<View>(R.id.iv_setting_complete).performClick()
        return a
    }

    /** The add-frame dialog, once its keyboard has been asked for (600 ms after it opens). */
    private fun addFrameDialog(a: SigninActivity): MyDialog1 {
        grant(a)
        // A real 700 ms sleep goes past the 600 ms delay named above. The idle that follows then
        // runs what is due, so the latest dialog is the add-frame one.
        Thread.sleep(700)
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as MyDialog1
    }

    @Test
    fun registrationStoresTheUserAndOpensTheAddFrameDialog() {
        val a = signin("Ann Lee")
        grant(a)
        waitFor { User.regisitered }
        // single() throws if registration made no user or more than one, so this line also checks
        // that the phone was registered exactly once.
        val phone = ApiServer.users().values.single()
        assertEquals("Ann Lee", phone["nickname"])
        assertEquals(phone["id"], User.id)
        assertEquals(phone["account"], User.account)
        assertEquals("Ann Lee", User.name)
        assertTrue(ShadowDialog.getLatestDialog() is MyDialog1 && ShadowDialog.getLatestDialog().isShowing)
        // After registering, the next service the app asks to start must be UploadService.
        assertEquals(UploadService::class.java.name, shadowOf(a.application).nextStartedService.component!!.className)
    }

    @Test
    fun bindingByCodeStoresTheFrameAndOpensHome() {
        // The user exists on the server and is marked registered locally, so signin goes straight
        // to the add-frame dialog.
        User.id = ApiServer.addUser("Ann Lee")
        User.regisitered = true
        val a = signin("Ann Lee")
        val dialog = addFrameDialog(a)
        // A nine-character code. aCodeOfAnotherLengthIsRefused shows that eight characters are
        // refused.
        dialog.findViewById<EditText>(R.id.et_input_dialog).setText("K3M9Q2X7A")
        dialog.findViewById<View>(R.id.btn_sure).performClick()
        waitFor { a.isFinishing }
        assertTrue(User.bindedDevice)
        assertFalse(dialog.isShowing)
        assertEquals(HomeActivityKt::class.java.name, started(a).component!!.className)
        // The server must hold exactly one binding, and it must be for device 101.
        assertEquals(listOf(101), ApiServer.bindings().map { it["device_id"] })
        // Reads the Room table through its open helper and returns null while no row for device
        // 101 exists. waitFor therefore covers the moment before the background write lands.
        fun stored() = MyDatabase.getDataBase().openHelper.readableDatabase
            .query("SELECT device_name FROM UserDevice WHERE device_id = ?", arrayOf(101))
            .use { if (it.moveToFirst()) it.getString(0) else null }
        waitFor { stored() != null }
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
        // The scan button must start an activity for a result, with request code 88.
        val scan = shadowOf(a).nextStartedActivityForResult
        assertEquals(88, scan.requestCode)
        // CaptureActivity is built from the intent the app sent, as the system would do.
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, scan.intent).setup().get()
        // the camera is a device: hand the scanner the code it would have read
        capture.barcodeResult(BarcodeResult(Result("R8T4W6Y1B", null, null, BarcodeFormat.QR_CODE), null))
        assertTrue(capture.isFinishing)
        // Handing CaptureActivity's result back for the same request puts the scanned text into
        // the open dialog.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).resultIntent)
        assertEquals("R8T4W6Y1B", dialog.getInputContent())
        waitFor { a.isFinishing }
        // The scanned code binds device 102, not the 101 of the typed code.
        assertEquals(listOf(102), ApiServer.bindings().map { it["device_id"] })
    }

    @Test
    fun signInLoopStoresTheToken() {
        // Registers directly through Retrofit. blockingFirst waits for the reply, so the user
        // exists on the server before UploadService starts.
        RetrofitManager.getService(RegisiterService::class.java).regisiterByUUID(User.getDeviceSecret(), "VPhoto", "Ann Lee", "").blockingFirst()
        // create() runs only onCreate, which is enough for the service to begin signing in and
        // fill User.accessToken.
        val service = Robolectric.buildService(UploadService::class.java).create()
        waitFor { User.accessToken.isNotEmpty() }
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
        // Eight characters, one fewer than the nine accepted in the binding tests.
        dialog.findViewById<EditText>(R.id.et_input_dialog).setText("K3M9Q2X7")
        dialog.findViewById<View>(R.id.btn_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.intpu_error_qr), latestToast())
        // A refused code must reach the server not at all and must leave the dialog open.
        assertTrue(ApiServer.bindings().isEmpty())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun anEmptyNameIsRefused() {
        val a = signin("")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(a.getString(R.string.app_welcome_input_notice), latestToast())
        // A null here means no activity was started for a result after the empty name.
        assertEquals(null, shadowOf(a).nextStartedActivityForResult)
        assertFalse(User.regisitered)
    }
}
