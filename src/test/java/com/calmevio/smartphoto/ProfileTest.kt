/*
 * Tests the profile drawer, settings and account screens against the local ApiServer: avatar
 * upload, rename, log out, email change, email and password rules, and email sign-up. Each test
 * starts with a reset server, cleared preferences and one user whose id and name are set into
 * User. row advances the looper before looking up a list cell. next checks which activity another
 * one started and builds it from that intent. drawer builds the home screen and returns the view
 * of its MeFragmentKt. type and error fill in a form row's field and read its error label.
 */
package com.calmevio.smartphoto

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.SPUtils
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.ui.AccountActivity
import com.calmevio.smartphoto.ui.ChangePasswordActivity
import com.calmevio.smartphoto.ui.HomeActivityKt
import com.calmevio.smartphoto.ui.MeFragmentKt
import com.calmevio.smartphoto.ui.SettingsActivity
import com.calmevio.smartphoto.ui.SignUpActivity
import com.calmevio.smartphoto.ui.SigninActivity
import com.calmevio.smartphoto.ui.UpdateEmailActivity
import com.calmevio.smartphoto.widget.EditNameDialog
import com.calmevio.stubs.ApiServer
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Issue 10: the profile drawer, settings and account screens against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * The server id of the user made in setUp, used to read that user's record back.
     */
    private var uid = 0

    @Before
    fun setUp() {
        ApiServer.ensureStarted()
        ApiServer.reset()
        SPUtils.getInstance().clear(true) // utilcode keeps its preferences object across tests
        uid = ApiServer.addUser("Ann Lee")
        User.id = uid
        User.name = "Ann Lee"
    }

    /** A form row whose error was cleared by typing is bound again 200 ms later: that happens within the test. */
    @After
    fun tearDown() {
        // A real 250 ms sleep goes past the 200 ms delay, and settle then runs the rebind.
        Thread.sleep(250)
        settle()
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun row(list: RecyclerView, position: Int): View {
        settle()
        // The !! fails when the position is not laid out, which is why settle runs first.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The activity [from] started, created the way the system would. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Fails unless the activity started is of the expected type, then builds it from the very
        // same intent.
        val intent = started(from)
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun drawer(): Pair<HomeActivityKt, View> {
        val home = Robolectric.buildActivity(HomeActivityKt::class.java).setup().get()
        grant(home) // the photo tab asks to read the gallery
        settle()
        return home to home.supportFragmentManager.findFragmentByTag(MeFragmentKt::class.java.simpleName)!!.requireView()
    }

    @Test
    fun avatarIsUploadedToTheStandInAndShown() {
        val (home, me) = drawer()
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "me.jpg")
        // Writes a real 16×16 JPEG, so the uploaded bytes can be compared with the file.
        ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the gallery ignores taps in its first 600 ms
        me.findViewById<View>(R.id.iv_setting_info_icon).performClick()
        grant(home)
        // the gallery is a device screen: hand its pick to the listener the fragment gave it
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.generateLocalMedia(photo.path, "image/jpeg")))
        // The avatar URL ends with /s3/ and the upload's key, and the server stores the same URL
        // on the user.
        waitFor { User.avatar.isNotEmpty() }
        val (key, bytes) = ApiServer.uploads().entries.single()
        assertArrayEquals(photo.readBytes(), bytes)
        assertTrue(User.avatar.endsWith("/s3/$key"))
        assertEquals(User.avatar, ApiServer.users()[uid]!!["avatar"])
    }

    @Test
    fun renameInTheDrawerUpdatesTheStandInAndTheLabel() {
        val (_, me) = drawer()
        // Position 2 of the drawer's settings list is the name row.
        row(me.findViewById(R.id.me_settings), 2).performClick()
        val dialog = ShadowDialog.getLatestDialog() as EditNameDialog
        dialog.findViewById<EditText>(R.id.et_input_dialog).setText("Ann")
        dialog.findViewById<View>(R.id.btn_sure).performClick()
        // The first name is refused with the username_rule toast and the dialog stays open. The
        // longer name is then accepted.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.username_rule), latestToast())
        dialog.findViewById<EditText>(R.id.et_input_dialog).setText("Ann Smith")
        dialog.findViewById<View>(R.id.btn_sure).performClick()
        waitFor { !dialog.isShowing }
        assertEquals("Ann Smith", ApiServer.users()[uid]!!["nickname"])
        assertEquals("Ann Smith", User.name)
        assertEquals("Ann Smith", me.findViewById<TextView>(R.id.tv_settint_info_notice_input).text.toString())
    }

    @Test
    fun logOutFromSettingsReturnsToTheFirstRunScreen() {
        // A number in fcm_token after logging out shows that it replaced this old value on the
        // server.
        User.pushToken = "old-token"
        User.isLogin = true
        val (home, _) = drawer()
        home.findViewById<View>(R.id.iv_settings_main).performClick()
        val settings = next(home, SettingsActivity::class.java)
        // Position 4 of the settings list is log out, and the positive button confirms it.
        row(settings.findViewById(R.id.rv_settings), 4).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog)
            .findViewById<View>(com.afollestad.materialdialogs.R.id.md_button_positive).performClick()
        waitFor { settings.isFinishing }
        assertFalse(User.isLogin)
        assertEquals(SigninActivity::class.java.name, started(settings).component!!.className)
        assertTrue((ApiServer.users()[uid]!!["fcm_token"] as String).toLong() > 0)
    }

    private fun account(position: Int): Activity {
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        row(account.findViewById(R.id.rv_account), position).performClick()
        return account
    }

    private fun type(a: Activity, list: Int, position: Int, field: Int, text: String) =
        row(a.findViewById(list), position).findViewById<EditText>(field).setText(text)

    private fun error(a: Activity, list: Int, position: Int, field: Int): String {
        settle()
        return row(a.findViewById(list), position).findViewById<TextView>(field).text.toString()
    }

    @Test
    fun emailChangeSendsACodeAndStoresTheAddress() {
        val email = next(account(1), UpdateEmailActivity::class.java)
        type(email, R.id.rv_update, 0, R.id.et_title_item_email, "ann.lee@example.com")
        row(email.findViewById(R.id.rv_update), 0).findViewById<View>(R.id.iv_desc_item_email).performClick()
        @Suppress("UNCHECKED_CAST")
        val codes = ApiServer.state()["emailCodes"] as Map<String, String>
        // The code that the server recorded for the address is later typed into the code row.
        waitFor { codes.containsKey("ann.lee@example.com") }
        type(email, R.id.rv_update, 1, R.id.et_item_edit_text, codes.getValue("ann.lee@example.com"))
        email.findViewById<View>(R.id.tv_submit_update).performClick()
        waitFor { email.isFinishing }
        assertEquals("ann.lee@example.com", User.email)
        assertEquals("ann.lee@example.com", ApiServer.users()[uid]!!["email"])
    }

    @Test
    fun emailRulesGiveTheirMessages() {
        User.email = "ann@example.com"
        val email = next(account(1), UpdateEmailActivity::class.java)
        type(email, R.id.rv_update, 0, R.id.et_title_item_email, "ann@")
        email.findViewById<View>(R.id.tv_submit_update).performClick()
        // "ann@" fails the address check before any code is asked for.
        assertEquals(email.getString(R.string.invalid_email_address), error(email, R.id.rv_update, 0, R.id.tv_error_item_email))
        type(email, R.id.rv_update, 0, R.id.et_title_item_email, "ann@example.com")
        row(email.findViewById(R.id.rv_update), 0).findViewById<View>(R.id.iv_desc_item_email).performClick()
        // The current address counts as taken, and no code is sent for it.
        assertEquals(email.getString(R.string.email_has_already_been_taken), error(email, R.id.rv_update, 0, R.id.tv_error_item_email))
        assertTrue((ApiServer.state()["emailCodes"] as Map<*, *>).isEmpty())
    }

    @Test
    fun passwordChangeChecksItsRulesThenStoresIt() {
        User.password = "secret1"
        val a = next(account(2), ChangePasswordActivity::class.java)
        val rv = R.id.rv_change_password
        fun submit(current: String, new: String, confirm: String) {
            // Rows 0, 1 and 2 hold the current, new and confirm passwords. Each call types all
            // three again before submitting.
            listOf(current, new, confirm).forEachIndexed { i, s -> type(a, rv, i, R.id.et_item_password, s) }
            a.findViewById<View>(R.id.tv_submit_change_password).performClick()
        }
        // The rules are met in turn: the current password is refused, then a wrong one, then a
        // mismatched confirmation, and the last submit succeeds.
        submit("12345", "abcdef", "abcdef")
        assertEquals(a.getString(R.string.invalid_password), error(a, rv, 0, R.id.tv_error_item_password))
        submit("wrong12", "abcdef", "abcdef")
        assertEquals(a.getString(R.string.password_is_incorrect), error(a, rv, 0, R.id.tv_error_item_password))
        submit("secret1", "abcdef", "abcdeg")
        assertEquals(a.getString(R.string.passwords_do_not_match), error(a, rv, 2, R.id.tv_error_item_password))
        submit("secret1", "abcdef", "abcdef")
        waitFor { a.isFinishing }
        assertEquals("abcdef", ApiServer.users()[uid]!!["password"])
        assertEquals("abcdef", User.password)
    }

    @Test
    fun emailSignUpRegistersAtTheStandInAndReturnsTheName() {
        val signin = Robolectric.buildActivity(SigninActivity::class.java).setup().get()
        signin.findViewById<View>(R.id.tv_sign_up_signin).performClick()
        val up = next(signin, SignUpActivity::class.java)
        type(up, R.id.rv_update, 0, R.id.et_title_item_username, "Bob")
        type(up, R.id.rv_update, 1, R.id.et_title_item_email_password_reset, "bob@example.com")
        row(up.findViewById(R.id.rv_update), 1).findViewById<View>(R.id.iv_desc_item_email_password_reset).performClick()
        @Suppress("UNCHECKED_CAST")
        val codes = ApiServer.state()["emailCodes"] as Map<String, String>
        waitFor { codes.containsKey("bob@example.com") }
        type(up, R.id.rv_update, 2, R.id.et_item_edit_text, codes.getValue("bob@example.com"))
        type(up, R.id.rv_update, 3, R.id.et_item_password, "secret1")
        up.findViewById<View>(R.id.tv_submit_update).performClick()
        waitFor { up.isFinishing }
        // Sign-up ends by returning the user name in its result intent under "userName".
        assertEquals("Bob", shadowOf(up).resultIntent.getStringExtra("userName"))
        assertTrue(ApiServer.users().values.any { it["email"] == "bob@example.com" && it["password"] == "secret1" })
    }

}
