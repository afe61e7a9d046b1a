/*
 * Robolectric tests of the first-run flow. Agreeing in WelcomeActivity's dialog sets
 * User.isAgreePrivacyPolicy and leads to WelComeGuideActivity, which is paged to its end, where
 * done opens SigninActivity. Refusing finishes the welcome screen and starts nothing. With
 * User.bindedDevice set, the guide's left control opens HomeActivityKt instead.
 */
package com.calmevio.smartphoto

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.ui.SigninActivity
import com.calmevio.smartphoto.ui.WelComeGuideActivity
import com.calmevio.smartphoto.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Builds the welcome screen and runs it to resumed; its dialog is showing after this.
     */
    private fun launch() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

    private fun clickDialogButton(which: Int) {
        // Takes the dialog the welcome screen showed last; the cast fails if it is not a
        // MaterialDialog.
        val dialog = ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun agreeLeadsThroughTheGuideToSignIn() {
        val welcome = launch()
        clickDialogButton(com.afollestad.materialdialogs.R.id.md_button_positive)
        assertTrue(User.isAgreePrivacyPolicy)
        // Moves the main looper clock 300 ms ahead so work the welcome screen posted with a delay
        // runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(WelComeGuideActivity::class.java.name, next.component!!.className)
        assertTrue(welcome.isFinishing)

        // Starts the guide with the very intent the welcome screen sent.
        val guide = Robolectric.buildActivity(WelComeGuideActivity::class.java, next).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.viewpager)
        val right = guide.findViewById<Button>(R.id.array_right)
        // Four taps move the pager from page 0 to page 4, where the done view is visible.
        repeat(4) { right.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(4, pager.currentItem)
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.done).visibility)
        guide.findViewById<View>(R.id.done).performClick()
        assertEquals(SigninActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun refuseClosesTheApp() {
        val welcome = launch()
        clickDialogButton(com.afollestad.materialdialogs.R.id.md_button_negative)
        assertTrue(welcome.isFinishing)
        assertFalse(User.isAgreePrivacyPolicy)
        // Null means the welcome screen started no other activity.
        assertEquals(null, shadowOf(welcome).nextStartedActivity)
    }

    @Test
    fun returningUserWithAFrameGoesHomeAfterTheGuide() {
        // Set before the guide starts so its left control leads home instead of to sign-in.
        User.bindedDevice = true
        val guide = Robolectric.buildActivity(WelComeGuideActivity::class.java, Intent()).setup().get()
        guide.findViewById<View>(R.id.array_left_p).performClick()
        assertEquals(com.calmevio.smartphoto.ui.HomeActivityKt::class.java.name,
            shadowOf(guide).nextStartedActivity.component!!.className)
    }
}
