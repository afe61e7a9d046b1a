/*
 * Robolectric tests of the frame screens that DevicesActivity opens, run against the local
 * ApiServer and the app's Room database. Each test starts signed in, seeds bindings on the server,
 * then opens a screen through frames() or next(). It acts on that screen through view-tree
 * helpers: rows() lists a RecyclerView's laid-out children, texts() joins the visible text under a
 * view, and dialog() takes the last shown dialog of a type. Every controller that start() builds
 * is recorded, so tearDown can stop and destroy it. tearDown also closes the database and clears
 * its static instance field.
 */
package com.calmevio.smartphoto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.http.entity.UserDevice
import com.calmevio.smartphoto.ui.ActivateDeviceActivity
import com.calmevio.smartphoto.ui.BindDeviceActivity
import com.calmevio.smartphoto.ui.DeviceUserActivity
import com.calmevio.smartphoto.ui.DevicesActivity
import com.calmevio.smartphoto.ui.EditNameActivity
import com.calmevio.smartphoto.widget.EditNameDialog
import com.calmevio.smartphoto.widget.MyCreateQRViewDialog
import com.calmevio.smartphoto.widget.MyDialog1
import com.calmevio.smartphoto.widget.OperationTipDialog
import com.calmevio.stubs.ApiServer
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.hyphenate.easecallkit.EaseCallKit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Issue 6: the frames screens, as the drawer opens them, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class DevicesTest {
    /**
     * Id of the signed-in user, set again before each test.
     */
    private var me = 0
    private val started = mutableListOf<ActivityController<*>>()
    /**
     * A getter, so each use asks the current database, which is replaced between tests.
     */
    private val dao get() = MyDatabase.dataBase.userDeviceDao
    /**
     * The server's binding of one user to one frame, or null when there is none.
     */
    private fun binding(user: Int, device: Int) = ApiServer.bindings().find { it["user_id"] == user && it["device_id"] == device }

    @Before
    fun signIn() {
        me = signInAtStandIn()
    }

    @After
    fun tearDown() {
        // Runs each screen through the rest of its lifecycle, so no activity outlives its test.
        started.forEach { it.pause().stop().destroy() }
        MyDatabase.dataBase.close()
        // Clears the private static instance, so the closed database is no longer held there for
        // the next test.
        MyDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { started.add(it) }.setup().get()

    /** The drawer's rows: row 0 opens the screen to add a frame, row 1 (the extra) to see them. */
    private fun frames(info: Boolean = true) = start(DevicesActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DevicesActivity::class.java).apply {
            // Without this extra the screen opens for adding a frame, as the "Add a frame" title
            // in addsAFrameByItsConnectionCode shows.
            if (info) putExtra(DevicesActivity.VISITE_TYPE, DevicesActivity.VISITE_TYPE_DEVICE_INFO)
        })

    /** The activity the given one started, started in turn. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // Fails unless the last started screen is of the expected class. The intent is then used
        // to build that screen.
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    private fun rows(a: Activity, list: Int) = a.findViewById<RecyclerView>(list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    /**
     * Only a TextView's own visibility is checked, not its parents'. Empty parts are dropped and
     * the rest are joined with single spaces.
     */
    private fun texts(v: View): String = if (v is ViewGroup) (0 until v.childCount).map { texts(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" ")
        else if (v is TextView && v.visibility == View.VISIBLE) v.text.toString() else ""
    /**
     * first() throws when no row contains the text, which fails the test.
     */
    private fun row(a: Activity, list: Int, text: String) = rows(a, list).first { text in texts(it) }
    /**
     * last() throws when no dialog of that type has been shown.
     */
    private inline fun <reified T> dialog() = ShadowDialog.getShownDialogs().filterIsInstance<T>().last()
    /**
     * Asserts that the view had a click listener, then runs whatever the click posted to the main
     * looper.
     */
    private fun click(v: View) { assertTrue(v.performClick()); shadowOf(Looper.getMainLooper()).idle() }
    private fun type(v: View, id: Int, text: String) = v.findViewById<EditText>(id).setText(text)

    @Test
    fun listsMyAndJoinedFramesWithTheirStatesAndTheCallAccount() {
        ApiServer.bind(me, 101, "bounddevice", "", "")
        // Ann binds frame 102 first, so my binding to 102 on the next line is left waiting.
        ApiServer.bind(ApiServer.addUser("Ann"), 102, "bounddevice", "", "")
        ApiServer.bind(me, 102, "bounddevice", "", "") // waits: the frame has a user already
        // Bound with the mydevice role, this frame is listed among my own frames, not the joined
        // ones.
        ApiServer.bind(me, 103, "mydevice", "Den", "den.frame")
        val a = frames()
        assertEquals("Frames", a.findViewById<Toolbar>(R.id.toolbar).title)
        // Waits until both lists are filled: three rows in the joined list and one in mine.
        waitFor { rows(a, R.id.rv_other_devices).size == 3 && rows(a, R.id.rv_my_devices).size == 1 }
        assertEquals("Living room frame (PF2021000101)", texts(row(a, R.id.rv_other_devices, "Living")))
        assertEquals("Kitchen frame (waiting for confirmation)", texts(row(a, R.id.rv_other_devices, "Kitchen")))
        assertEquals("Den (PF2021000103) den.frame", texts(rows(a, R.id.rv_my_devices)[0]))
        // The IM account is u followed by 100000 plus the user id; for id 5 that gives u100005.
        assertEquals("u${100000 + me}", User.imUsername)
    }

    @Test
    fun addsAFrameByItsConnectionCode() {
        // Another user bound 101 first, so my joining must end up waiting.
        ApiServer.bind(ApiServer.addUser("Ann"), 101, "bounddevice", "", "") // so this joining waits
        val a = frames(info = false)
        assertEquals("Add a frame", a.findViewById<Toolbar>(R.id.toolbar).title)
        val dialog = dialog<MyDialog1>()
        dialog.setInputContent("K3M9Q2X7AB") // ten characters
        click(dialog.findViewById(R.id.btn_sure))
        // The ten-character code gets the intpu_error_qr toast. The nine-character code below is
        // accepted.
        assertEquals(a.getString(R.string.intpu_error_qr), latestToast())
        dialog.setInputContent("K3M9Q2X7A")
        click(dialog.findViewById(R.id.btn_sure))
        // Waits until the joined list shows the frame and the local table holds frame 101.
        waitFor { rows(a, R.id.rv_other_devices).any { "Living room frame" in texts(it) } && (dao.queryDevice(101) as UserDevice?) != null }
        Thread.sleep(200) // the stored list reaches the screen too
        shadowOf(Looper.getMainLooper()).idle()
        // single() also checks that the frame is not listed twice once both sources have arrived.
        assertEquals("Living room frame (waiting for confirmation)", texts(rows(a, R.id.rv_other_devices).single()))
        // Joining stores the bounddevice role on the server binding.
        assertEquals("bounddevice", binding(me, 101)!!["isAdmin"])
        assertFalse(dialog.isShowing)
    }

    @Test
    fun renamesAFrameButNotToNothing() {
        ApiServer.bind(me, 101, "bounddevice", "", "")
        val a = frames()
        waitFor { rows(a, R.id.rv_other_devices).size == 1 }
        click(rows(a, R.id.rv_other_devices)[0].findViewById(R.id.iv_title_item_textsc_textsc_imageec_imageec))
        val dialog = dialog<EditNameDialog>()
        // The rename dialog starts out holding the frame's current name.
        assertEquals("Living room frame", dialog.getInputContent())
        dialog.findViewById<EditText>(R.id.et_input_dialog).setText("")
        click(dialog.findViewById(R.id.btn_sure))
        // An empty name gets the invalid_name toast. The same dialog is then used for the valid
        // name.
        assertEquals(a.getString(R.string.invalid_name), latestToast())
        dialog.findViewById<EditText>(R.id.et_input_dialog).setText("Hall frame")
        click(dialog.findViewById(R.id.btn_sure))
        waitFor { rows(a, R.id.rv_other_devices).any { "Hall frame" in texts(it) } }
        // The new name is stored on the server binding.
        assertEquals("Hall frame", binding(me, 101)!!["name"])
        assertFalse(dialog.isShowing)
    }

    @Test
    fun showsAFramesConnectionCodeAsAQrImage() {
        ApiServer.bind(me, 102, "bounddevice", "", "")
        val a = frames()
        waitFor { rows(a, R.id.rv_other_devices).size == 1 }
        click(rows(a, R.id.rv_other_devices)[0].findViewById(R.id.iv_title_item_textsc_textsc_imageec_qr))
        // The QR dialog can appear after the click returns, hence the wait.
        waitFor { ShadowDialog.getShownDialogs().any { it is MyCreateQRViewDialog } }
        val bitmap = (dialog<MyCreateQRViewDialog>().findViewById<ImageView>(R.id.iv_qrcode_dialog).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // The bitmap is read pixel by pixel and decoded with ZXing, so the check is on the encoded
        // text rather than on the image.
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals("R8T4W6Y1B", code)
    }

    @Test
    fun unbindsAFrame() {
        ApiServer.bind(me, 101, "bounddevice", "", "")
        val a = frames()
        waitFor { rows(a, R.id.rv_other_devices).size == 1 }
        click(rows(a, R.id.rv_other_devices)[0].findViewById(R.id.iv_content_item_textsc_textsc_imageec_imageec))
        val dialog = dialog<OperationTipDialog>()
        // btn_sure reaches the OperationTipDialog listener with its id; that listener runs the
        // unbind.
        click(dialog.findViewById(R.id.btn_sure))
        // Waits until the row and the local UserDevice are gone. The next line checks that the
        // server binding is gone too.
        waitFor { rows(a, R.id.rv_other_devices).isEmpty() && (dao.queryDevice(101) as UserDevice?) == null }
        assertNull(binding(me, 101))
        // Exactly one history message must be stored, with tag 4.
        assertEquals(listOf(4), MyDatabase.dataBase.messageDao.queryAll()!!.map { it.tag })
    }

    @Test
    fun callsAFrameByVideoAndByVoice() {
        ApiServer.bind(me, 101, "bounddevice", "", "")
        val a = frames()
        waitFor { rows(a, R.id.rv_other_devices).size == 1 }
        click(rows(a, R.id.rv_other_devices)[0].findViewById(R.id.iv_video_call))
        // the system grants what was asked
        val asked = shadowOf(a).lastRequestedPermission
        // An all-zero IntArray grants every permission asked for, since PERMISSION_GRANTED is 0.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        assertEquals(listOf("frame101"), EaseCallKit.getInstance().invitedUsers.toList())
        // The video icon gives call type 0, and the voice icon below gives 1.
        assertEquals(0, EaseCallKit.getInstance().inviteCallType)
        click(rows(a, R.id.rv_other_devices)[0].findViewById(R.id.iv_voice_call))
        // The voice call must ask only for RECORD_AUDIO.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        // Answers with request code 4 and result 0, which is PERMISSION_GRANTED, so the voice
        // invite goes out.
        a.onRequestPermissionsResult(4, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(0))
        assertEquals(1, EaseCallKit.getInstance().inviteCallType)
    }

    /** My own frame's row opens its users. */
    private fun frameUsers(): DeviceUserActivity {
        val a = frames()
        waitFor { rows(a, R.id.rv_my_devices).size == 1 }
        // Clicking a row of my own frames must start DeviceUserActivity.
        click(rows(a, R.id.rv_my_devices)[0])
        return next(a, DeviceUserActivity::class.java)
    }

    @Test
    fun managesTheUsersOfMyFrame() {
        ApiServer.bind(me, 103, "mydevice", "Den", "den.frame")
        val ann = ApiServer.addUser("Ann")
        ApiServer.bind(ann, 103, "bounddevice", "", "")
        val bob = ApiServer.addUser("Bob")
        // Ann's binding stays unaccepted and Bob's is accepted. So the users list starts with two
        // rows and the new users list with Ann's single row.
        ApiServer.bind(bob, 103, "bounddevice", "", "")["isAccepted"] = "1"
        val u = frameUsers()
        waitFor { rows(u, R.id.rv_users_device_user).size == 2 && rows(u, R.id.rv_new_users_device_user).size == 1 }
        // The detail row must read "Data", then some amount, then "available" and "Top up".
        assertTrue(texts(rows(u, R.id.rv_detail_device_user)[0]).matches(Regex("Data .+ available Top up")))
        // accept Ann
        click(row(u, R.id.rv_new_users_device_user, "Ann").findViewById(R.id.tv_accept_item_new_user))
        waitFor { rows(u, R.id.rv_users_device_user).size == 3 && rows(u, R.id.rv_new_users_device_user).isEmpty() }
        // Accepting sets isAccepted to "1" on the server and moves Ann into the users list.
        assertEquals("1", binding(ann, 103)!!["isAccepted"])
        // rename Bob
        click(row(u, R.id.rv_users_device_user, "Bob").findViewById(R.id.iv_content_item_imagesc_textmsc_imagemec_imageec))
        val edit = next(u, EditNameActivity::class.java)
        // The edit form's first row holds the name field.
        type(edit.findViewById<RecyclerView>(R.id.rv_update).getChildAt(0), R.id.et_item_icon_edit_text, "Uncle Bob")
        click(edit.findViewById(R.id.tv_submit_update))
        // Waits until the edit screen finishes and the new name shows in the users list.
        waitFor { edit.isFinishing && rows(u, R.id.rv_users_device_user).any { "Uncle Bob" in texts(it) } }
        assertEquals("Uncle Bob", binding(bob, 103)!!["remark"])
        // remove him
        click(row(u, R.id.rv_users_device_user, "Uncle Bob").findViewById(R.id.iv_desc_item_imagesc_textmsc_imagemec_imageec))
        // Removal takes effect only through the MaterialDialog's positive button.
        click(dialog<MaterialDialog>().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive))
        waitFor { rows(u, R.id.rv_users_device_user).size == 2 }
        assertNull(binding(bob, 103))
    }

    @Test
    fun theNewUsersSwitchIsPutBackWhenTheServerRefuses() {
        ApiServer.bind(me, 103, "mydevice", "Den", "den.frame")
        val u = frameUsers()
        val switch = u.findViewById<Switch>(R.id.switch_accept_new_users_device_user)
        // Waits until the switch shows checked.
        waitFor { switch.isChecked }
        switch.performClick()
        // Unchecking must store "2" as the frame's isAcceptNewUsers value on the server.
        waitFor { ApiServer.frames()[103]!!["isAcceptNewUsers"] == "2" }
        assertFalse(switch.isChecked)
        // With every binding cleared, the server refuses the next change.
        ApiServer.bindings().clear() // no longer a user of the frame: the server refuses
        switch.performClick()
        // The switch shows checked at once. After the refusal it must turn unchecked again, and
        // the server must keep "2".
        assertTrue(switch.isChecked)
        waitFor { !switch.isChecked }
        assertEquals("2", ApiServer.frames()[103]!!["isAcceptNewUsers"])
    }

    @Test
    fun bindsAFrameByItsIdOfAtLeastSixCharacters() {
        // The add button beside the joined frames opens BindDeviceActivity.
        val b = next(frames().also { click(it.findViewById(R.id.iv_add_other_devices)) }, BindDeviceActivity::class.java)
        val form = b.findViewById<RecyclerView>(R.id.rv_update)
        type(form.getChildAt(0), R.id.et_item_edit_text, "Hall")
        type(form.getChildAt(1), R.id.et_item_edit_text, "PF202")
        click(b.findViewById(R.id.tv_submit_update))
        // "PF202" has five characters, too few for a frame id. The error must show under that
        // field.
        assertEquals(b.getString(R.string.invalid_frame_id), form.getChildAt(1).findViewById<TextView>(R.id.tv_error_item_edit_text).text.toString())
        type(form.getChildAt(1), R.id.et_item_edit_text, "PF2021000102")
        click(b.findViewById(R.id.tv_submit_update))
        waitFor { b.isFinishing }
        assertEquals("Hall", binding(me, 102)!!["name"])
        // Binding also writes the frame to the local table with the bounddevice role and stores
        // one history message with tag 3.
        assertEquals("bounddevice", dao.queryDevice(102).isAdmin)
        assertEquals(listOf(3), MyDatabase.dataBase.messageDao.queryAll()!!.map { it.tag })
    }

    @Test
    fun activatesMyOwnFrameWithItsEmailAddress() {
        // The add button beside my frames opens ActivateDeviceActivity. Its form rows are name,
        // email address and frame id, in that order.
        val act = next(frames().also { click(it.findViewById(R.id.iv_add_my_devices)) }, ActivateDeviceActivity::class.java)
        val form = act.findViewById<RecyclerView>(R.id.rv_update)
        type(form.getChildAt(0), R.id.et_item_edit_text, "Den")
        type(form.getChildAt(1), R.id.et_item_device_email_address, "den.frame")
        type(form.getChildAt(2), R.id.et_item_edit_text, "PF2021000103")
        click(act.findViewById(R.id.tv_submit_update))
        waitFor { act.isFinishing }
        // Activation gives the binding the mydevice role and keeps the email address on the local
        // row.
        assertEquals("mydevice", binding(me, 103)!!["isAdmin"])
        assertEquals("den.frame", dao.queryDevice(103).device_email)
    }
}
