/*
 * Tests the send-history list shown in the home screen's third tab, its resend and recall actions,
 * the detail screen, clearing the history from settings, and two ways the list could show a send
 * twice. Before each test a user is signed in and the local message table is emptied. sent adds a
 * history record to the server, which the app later fetches. Its id starts at 2000 and grows with
 * the server's history size, so two records get 2000 and 2001. Its data field is built from the
 * photo paths: "/sdcard/a.jpg" becomes the JSON array ["/sdcard/a.jpg"], which is percent-encoded
 * and then Base64-encoded. rows, text and states read what the RecyclerView shows.
 */
package com.calmevio.smartphoto

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.db.entity.StateMessageEntity
import com.calmevio.smartphoto.ui.HistoryDetailActivity
import com.calmevio.smartphoto.ui.HistoryFragmentKt
import com.calmevio.smartphoto.ui.HomeActivityKt
import com.calmevio.smartphoto.ui.MessageActivity
import com.calmevio.smartphoto.ui.MessageFragment
import com.calmevio.smartphoto.ui.SettingsActivity
import com.calmevio.smartphoto.widget.ImageDialog
import com.calmevio.smartphoto.widget.MyDialog1
import com.calmevio.stubs.ApiServer
import com.cjt2325.cameralibrary.MessageCameraEvent
import com.hyphenate.easeim.common.utils.EMClientUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder
import java.time.Duration
import java.util.Base64

/** Issue 9: the send history tab, its resend / recall actions, the detail screen, clearing it. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    /**
     * The signed-in user's id, written as user_id into every record that sent adds.
     */
    private var me = 0
    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun signIn() {
        me = signInAtStandIn()
        MyDatabase.dataBase.messageDao.deleteAll()
    }

    @After
    fun tearDown() {
        // Every controller a test started is paused, stopped and destroyed, so no screen keeps
        // observing events or the database into the next test.
        started.forEach { it.pause().stop().destroy() }
        RxJavaPlugins.reset()
        EMClientUtil.getInstance().stopLoopLogin()
        MyDatabase.dataBase.close()
        // The database is closed and its static instance field is set to null by reflection. The
        // next access then opens a new database rather than returning the closed one.
        MyDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** A photo send to the frame "Kitchen" as the stand-in keeps it: data is Base64 of the percent-encoded JSON array. */
    private fun sent(progress: Int, vararg photos: String): MutableMap<String, Any> = hashMapOf<String, Any>(
        "id" to 2000L + ApiServer.history().size, "tag" to 1, "milliseconds" to System.currentTimeMillis(), "zipName" to "77",
        "sendTime" to "", "receiveProgress" to progress, "device" to "Kitchen", "soft_feature" to "frame-token", "device_id" to 101,
        "description" to "", "user_id" to me, "data" to Base64.getEncoder().encodeToString(
            URLEncoder.encode(photos.joinToString(",", "[", "]") { "\"$it\"" }, "UTF-8").toByteArray())
    ).also { ApiServer.history().add(it) }

    /**
     * Advances the main looper's clock by 50 ms, which runs posted tasks and those delayed less
     * than that.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    /**
     * performClick returns true only when a click listener handled the click, so a tap that
     * nothing listens to fails here.
     */
    private fun click(v: View) { assertTrue(v.performClick()); idle() }

    /** The home screen with its third tab, the history, chosen. */
    private fun historyTab(): View {
        val home = Robolectric.buildActivity(HomeActivityKt::class.java).also { started.add(it) }.setup().get()
        // Adapter position 2 of the tab bar is the third tab, the history. The fragment is then
        // found by the tag made from its class's simple name.
        click(home.findViewById<RecyclerView>(R.id.rv2).findViewHolderForAdapterPosition(2)!!.itemView)
        return (home.supportFragmentManager.findFragmentByTag(MessageFragment::class.java.simpleName) as MessageFragment).requireView()
    }

    /**
     * Reads only the children currently laid out, not every adapter item.
     */
    private fun rows(tab: View) = tab.findViewById<RecyclerView>(R.id.rv_message).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    /**
     * A label that is invisible or gone counts as empty text, so the assertions also check
     * visibility.
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
    private fun states(tab: View) = rows(tab).map { text(it, R.id.tv_state_item_message) }

    @Test
    fun aSendShowsInTheListWithItsState() {
        val tab = historyTab()
        // Waiting for the empty placeholder makes sure the first load has finished before the
        // record is added. The row that follows can then only come from the update event.
        waitFor { tab.findViewById<View>(R.id.empty_history).visibility == View.VISIBLE }
        sent(100, "/sdcard/a.jpg", "/sdcard/b.jpg")
        // what the app posts (AzureIotService) for an upload the list does not know
        EventBus.getDefault().post(MessageCameraEvent(MessageCameraEvent.CaptureType.UPDATE_MESSAGE, null))
        waitFor { rows(tab).size == 1 }
        val row = rows(tab)[0]
        assertEquals("Photos sent to Kitchen", text(row, R.id.tv_device_item_message))
        // Two photo paths in the record give the count label "+2".
        assertEquals("+2", text(row, R.id.tv_photo_num))
        assertEquals("Received", text(row, R.id.tv_state_item_message))
        assertEquals("Share Recall", text(row, R.id.tv_repeat_item_message) + " " + text(row, R.id.tv_delete_item_message))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.empty_history).visibility)
    }

    @Test
    fun resendAndRecallChangeTheRowAtTheStandInAndInTheList() {
        // Progress -2 shows as "Failed" and 100 as "Received", as the wait below requires.
        val failed = sent(-2, "/sdcard/a.jpg")
        val received = sent(100, "/sdcard/b.jpg")
        val tab = historyTab()
        waitFor { states(tab) == listOf("Failed", "Received") }

        click(rows(tab)[0].findViewById(R.id.tv_repeat_item_message))
        // Resending the failed row sets that server record's progress to -1 and shows a toast.
        waitFor { failed["receiveProgress"] == -1 && latestToast() == "Sent again" }

        click(rows(tab)[1].findViewById(R.id.tv_delete_item_message))
        val dialog = ShadowDialog.getLatestDialog() as MyDialog1
        assertEquals("Recall this send?", dialog.findViewById<TextView>(R.id.tv_title_dialog).text.toString())
        click(dialog.findViewById(R.id.btn_sure))
        // Confirming the recall sets the received record's progress to -5 on the server.
        waitFor { received["receiveProgress"] == -5 }

        // pull to refresh: the rows fetched again replace the stored ones
        val srl = tab.findViewById<SwipeRefreshLayout>(R.id.srl_message)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the refresh, -1 shows as "Sent" and -5 as "Recalled". This proves the fetched
        // states replaced the rows stored earlier.
        waitFor { states(tab) == listOf("Sent", "Recalled") }
    }

    @Test
    fun theDetailScreenShowsTheSendsPhotos() {
        sent(100, "/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg")
        val tab = historyTab()
        waitFor { rows(tab).size == 1 }
        click(rows(tab)[0].findViewById(R.id.rl_item_message))
        // The row starts the detail screen through the application, so the intent is read from the
        // application's shadow and not the activity's.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(HistoryDetailActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(HistoryDetailActivity::class.java, intent).also { started.add(it) }.setup().get()
        assertEquals("Photos sent to Kitchen", detail.findViewById<TextView>(R.id.tv_recipient).text.toString())
        assertEquals("Received", detail.findViewById<TextView>(R.id.tv_state).text.toString())
        val grid = detail.findViewById<RecyclerView>(R.id.rv_images)
        val preview = detail.findViewById<RecyclerView>(R.id.rv_select_images)
        assertEquals(3, grid.adapter!!.itemCount)
        // Only the chosen photo is previewed at first. The multiple-select button then shows all
        // three.
        assertEquals(1, preview.adapter!!.itemCount) // the first photo, chosen
        click(detail.findViewById(R.id.iv_multiple))
        assertEquals(3, preview.adapter!!.itemCount)
        // Tapping the second preview must open an ImageDialog.
        click(preview.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.iv_selected_image))
        assertTrue(ShadowDialog.getLatestDialog() is ImageDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun clearingTheHistoryEmptiesTheTable() {
        // One row is inserted straight into the table, so clearing has something to remove.
        MyDatabase.dataBase.messageDao.insert(StateMessageEntity(0, 3, 1L, "", "", 100, "Kitchen", "", 101, "", ""))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent()).also { started.add(it) }.setup().get()
        // Position 1 of the settings list is the clear-history entry, and the dialog's positive
        // button confirms it.
        click(settings.findViewById<RecyclerView>(R.id.rv_settings).findViewHolderForAdapterPosition(1)!!.itemView)
        val dialog = ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        click(dialog.findViewById(com.afollestad.materialdialogs.R.id.md_button_positive))
        waitFor { MyDatabase.dataBase.messageDao.queryAll().isEmpty() }
    }

    @Test
    fun anUpdateDuringTheFirstLoadShowsEachSendOnce() {
        sent(100, "/sdcard/a.jpg")
        val requests = TestScheduler()
        // Every io-scheduler task waits on this TestScheduler until triggerActions. So the first
        // load and the reload caused by the event finish together, and one record must still give
        // one row.
        RxJavaPlugins.setIoSchedulerHandler { requests } // both requests wait until the update has arrived
        val messages = Robolectric.buildActivity(MessageActivity::class.java).also { started.add(it) }.setup().get()
        EventBus.getDefault().post(MessageCameraEvent(MessageCameraEvent.CaptureType.UPDATE_MESSAGE, null))
        requests.triggerActions()
        idle()
        assertEquals(1, messages.findViewById<RecyclerView>(R.id.rv_message).adapter!!.itemCount)
    }

    @Test
    fun theStoredListIsShownOnceWhenItsViewIsMadeAgain() {
        MyDatabase.dataBase.messageDao.insert(StateMessageEntity(0, 1, 1L, "77", "", 100, "Kitchen", "f", 101, "", ""))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).also { started.add(it) }.setup().get()
        val list = HistoryFragmentKt()
        // Adding, detaching and attaching the same fragment destroys its view and builds it again
        // without a new fragment. The stored row must still appear once.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        host.supportFragmentManager.beginTransaction().detach(list).commitNow()
        host.supportFragmentManager.beginTransaction().attach(list).commitNow()
        waitFor { list.requireView().findViewById<View>(R.id.rv_message).visibility == View.VISIBLE }
        idle()
        assertEquals(1, list.requireView().findViewById<RecyclerView>(R.id.rv_message).adapter!!.itemCount)
    }
}
