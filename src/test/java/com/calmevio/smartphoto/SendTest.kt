/*
 * Robolectric tests that drive SendPhotosActivity and SendVideoActivity through a send. They check
 * what arrived at ApiServer (uploads and history) or at FrameServer, and what row landed in the
 * local message table. A test seeds bound frames with frames(), opens a screen with photos() or
 * video(), and those helpers wait in loaded() until the activity has read the frames. send() then
 * taps the toolbar action, and success() checks the hand-off to SuccessActivity. `me`, `chosen`
 * and `started` carry state between these helpers within one test, and tearDown destroys the
 * started activities before it closes the database.
 */
package com.calmevio.smartphoto

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.util.Base64
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.http.entity.UserDevice
import com.calmevio.smartphoto.ui.EasyUtils
import com.calmevio.smartphoto.ui.SendPhotosActivity
import com.calmevio.smartphoto.ui.SendVideoActivity
import com.calmevio.smartphoto.ui.SuccessActivity
import com.calmevio.smartphoto.util.PixelUtil
import com.calmevio.stubs.ApiServer
import com.calmevio.stubs.FrameServer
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import java.util.zip.ZipInputStream

/** Issues 7 and 8: sending photos and a video to frames, over the cloud (API stand-in) and the LAN (frame stand-in). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class SendTest {
    /**
     * Id of the signed-in user from signInAtStandIn; frames() binds frames to it at ApiServer.
     */
    private var me = 0
    /**
     * Count of frames inserted with isChecked true; loaded() waits until the screen's checked list
     * has this size, so a test with only unchecked frames waits for 0.
     */
    private var chosen = 0
    /**
     * Every controller start() builds, so tearDown can pause, stop and destroy it.
     */
    private val started = mutableListOf<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        me = signInAtStandIn()
        // Empties both tables so frames or history rows from an earlier test don't count toward
        // the lists or the single-row asserts.
        MyDatabase.dataBase.userDeviceDao.deleteAll()
        MyDatabase.dataBase.messageDao.deleteAll()
        // the send button ignores a tap within a second of the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @After
    fun tearDown() {
        // Activities are torn down before the database is closed, so none of them still uses it.
        started.forEach { it.pause().stop().destroy() }
        MyDatabase.dataBase.close()
        // Clears the static field instance by reflection after closing, so a later test does not
        // reach this closed database through it.
        MyDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Frames bound at the API stand-in and stored on the phone as user/user_device gives them. */
    private fun frames(vararg ids: Int, checked: Boolean = true) = ids.forEach {
        // Fails with a NullPointerException if ApiServer knows no frame with this id.
        val f = ApiServer.frames()[it]!!
        ApiServer.bind(me, it, "bounddevice", "", "")
        if (checked) chosen++
        MyDatabase.dataBase.userDeviceDao.insert(UserDevice(it, f["token"] as String, device_name = f["name"] as String, isAccepted = "1", isChecked = checked))
    }

    /**
     * setup() runs the activity through create, start and resume before it is returned.
     */
    private fun <T : Activity> start(cls: Class<T>, extras: Intent.() -> Unit): T =
        Robolectric.buildActivity(cls, Intent(app, cls).apply(extras)).also { started.add(it) }.setup().get()

    private fun send(a: Activity) {
        // the screen ignores a send within a second of the one before (the tests' sends come faster)
        EasyUtils::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(EasyUtils, 0L)
        // Fires the toolbar's send item as a tap would; idle() then runs the work it posted on the
        // main thread.
        a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_action, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits until the screen has read the phone's frames and which of them are chosen. */
    private fun <T : Activity> loaded(a: T): T = a.also {
        // Reads a private list of the activity by its field name, so a renamed field breaks this
        // lookup.
        fun size(list: String) = (a.javaClass.getDeclaredField(list).apply { isAccessible = true }.get(a) as List<*>).size
        waitFor { size("mAcceptedDevices") > 0 && size("mCheckedDevices") == chosen }
    }

    /**
     * 3000 bytes counting 0 to 255 and wrapping, so every photo has the same content and size.
     */
    private fun photo(name: String) = File(app.filesDir, name).apply { writeBytes(ByteArray(3000) { it.toByte() }) }

    private fun photos(vararg files: File) = loaded(start(SendPhotosActivity::class.java) { putStringArrayListExtra("photos", ArrayList(files.map { it.path })) })

    private fun video(): Pair<SendVideoActivity, File> {
        val f = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(5000) { (it * 7).toByte() }) }
        // Registers metadata under the file's path so the screen reads 1280×720, rotation 0 and
        // bitrate 2000000 without decoding the file.
        mapOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1280", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "720",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0", MediaMetadataRetriever.METADATA_KEY_BITRATE to "2000000")
            .forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(f.path, k, v) }
        return loaded(start(SendVideoActivity::class.java) { putExtra("tag", 0); putExtra("video", f.path) }) to f
    }

    private fun success(a: Activity, type: String) {
        // The send finishes off the main thread, so the test polls until a started activity
        // appears, then consumes it.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SuccessActivity::class.java.name, next.component!!.className)
        assertEquals(type, next.getStringExtra("type"))
        assertTrue(a.isFinishing)
    }

    /**
     * Maps entry names to contents; the sequence stops when nextEntry gives null, and a repeated
     * name keeps its last contents.
     */
    private fun zipEntries(bytes: ByteArray) = ZipInputStream(ByteArrayInputStream(bytes)).use { z ->
        generateSequence { z.nextEntry }.map { it.name to z.readBytes() }.toMap()
    }

    @Test
    fun photosGoToTwoFramesOverTheCloud() {
        frames(101, 102)
        val (p1, p2) = photo("a.jpg") to photo("b.jpg")
        val a = photos(p1, p2)
        send(a)
        success(a, "photo")
        // Both frames get one .zip upload holding both photos, and the history lists them in the
        // order 101, 102.
        val zip = ApiServer.uploads().entries.single { it.key.endsWith(".zip") }.value
        val entries = zipEntries(zip)
        assertEquals(2, entries.size)
        assertTrue(entries.values.all { it.size == 3000 })
        assertEquals(listOf(101, 102), ApiServer.history().map { it["device_id"] })
    }

    @Test
    fun photosGoToOneFrameOverTheLanAndIntoTheHistory() {
        FrameServer.ensureStarted()
        // Empties what FrameServer kept, so received() holds only this test's transfer.
        FrameServer.clearReceived()
        frames(101)
        val p = photo("c.jpg")
        val a = photos(p)
        send(a)
        success(a, "photo")
        val received = FrameServer.received().single()
        // The LAN transfer is a zip with one entry equal to the photo byte for byte.
        assertEquals(p.readBytes().toList(), zipEntries(received.readBytes()).values.single().toList())
        assertTrue(FrameServer.header(received).contains("\"type\":\"image\""))
        // Nothing goes through the cloud on this path.
        assertTrue(ApiServer.uploads().isEmpty())
        // The history row is written asynchronously after the success screen starts.
        waitFor { MyDatabase.dataBase.messageDao.queryAll()!!.isNotEmpty() }
        val row = MyDatabase.dataBase.messageDao.queryAll()!!.single()
        assertEquals(1, row.tag)
        assertEquals(101, row.device_id)
        // The row's data is Base64 of a JSON array that holds the photo's path; tag 1 marks
        // photos.
        assertEquals("[\"${p.path}\"]", String(Base64.decode(row.data, Base64.DEFAULT)))
    }

    @Test
    fun noFrameChosenGivesTheMessage() {
        frames(101, 102, checked = false)
        val a = photos(photo("d.jpg"))
        send(a)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Confirming the dialog with no frame checked gives the toast rather than a send.
        dialog.findViewById<android.view.View>(com.afollestad.materialdialogs.R.id.md_button_positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0 frames chosen", latestToast())
        // The video screen shows its own toast straight away, with no dialog.
        val (v, _) = video()
        send(v)
        assertEquals("Please choose a frame", latestToast())
        assertTrue(ApiServer.uploads().isEmpty())
    }

    @Test
    fun aVideoGoesToTwoFramesOverTheCloud() {
        frames(101, 102)
        val (a, f) = video()
        send(a)
        success(a, "video")
        // FFmpeg.execute copies its input to its output here, so the uploaded .mp4 equals the file
        // byte for byte.
        val mp4 = ApiServer.uploads().entries.single { it.key.endsWith(".mp4") }.value
        assertEquals(f.readBytes().toList(), mp4.toList())
    }

    @Test
    fun aVideoGoesToOneFrameOverTheLanAndIntoTheHistory() {
        FrameServer.ensureStarted()
        FrameServer.clearReceived()
        frames(102)
        val (a, f) = video()
        send(a)
        success(a, "video")
        val received = FrameServer.received().single()
        // A video crosses the LAN as raw bytes, not zipped, and is stored with tag 2.
        assertEquals(f.readBytes().toList(), received.readBytes().toList())
        assertTrue(FrameServer.header(received).contains("\"type\":\"video\""))
        waitFor { MyDatabase.dataBase.messageDao.queryAll()!!.isNotEmpty() }
        val row = MyDatabase.dataBase.messageDao.queryAll()!!.single()
        assertEquals(2, row.tag)
        assertEquals(102, row.device_id)
    }

    @Test
    fun theLastPixelPresetIsMatchedExactly() {
        // calculateApproximate(518400) must give 24.
        assertEquals(24, PixelUtil().calculateApproximate(518400))
    }
}
