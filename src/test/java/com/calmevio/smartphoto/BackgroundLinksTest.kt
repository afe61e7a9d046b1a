/*
 * Robolectric tests of two background links that the home screen relies on. The first test runs
 * the IM sign-in loop with computation time driven by a TestScheduler, so each tick is 30 virtual
 * seconds. The other tests use reflection to hand cloud-to-device messages to the IoT service's
 * private callback, then check the message history table and the EventBus. Static IM state in
 * Constant and the IM client is reset before each test. The scheduler hooks and the EventBus
 * registration are undone after each test.
 */
package com.calmevio.smartphoto

import android.os.Looper
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.db.entity.StateMessageEntity
import com.calmevio.smartphoto.service.AzureIotService
import com.calmevio.smartphoto.ui.HomeActivityKt
import com.calmevio.stubs.ApiServer
import com.cjt2325.cameralibrary.MessageCameraEvent
import com.hyphenate.chat.EMClient
import com.hyphenate.chatuidemo.Constant
import com.hyphenate.easeim.common.utils.EMClientUtil
import com.microsoft.azure.sdk.iot.device.IotHubMessageResult
import com.microsoft.azure.sdk.iot.device.Message
import com.microsoft.azure.sdk.iot.device.MessageCallback
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** Issue 12: the IM sign-in loop the home screen starts, and the IoT hub's progress messages. */
@RunWith(RobolectricTestRunner::class)
class BackgroundLinksTest {
    /**
     * Virtual clock: work on the computation scheduler runs only when tick advances this clock.
     */
    private val ticks = TestScheduler()
    /**
     * Filled by onEvent in arrival order, and only while this object is registered with EventBus.
     */
    private val events = mutableListOf<MessageCameraEvent>()

    @Before
    fun setUp() {
        ApiServer.ensureStarted()
        // Static IM state outlives a test, so the loop, the session and the stored credentials are
        // all reset before each test.
        EMClientUtil.getInstance().stopLoopLogin()
        EMClient.getInstance().logout(false)
        Constant.login_im_success = false
        Constant.IM_USER_NAME = ""
        Constant.IM_USER_PWD = ""
    }

    @After
    fun tearDown() {
        // Removes the scheduler handlers, so later tests get the real schedulers again.
        RxJavaPlugins.reset()
        // Only progressOfAnUnknownUploadAsksTheListToRefetch registers this object; this call
        // undoes that registration.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(e: MessageCameraEvent) {
        events.add(e)
    }

    /**
     * Moves the virtual clock by 30 seconds and runs every computation-scheduler task that falls
     * due in that span.
     */
    private fun tick() = ticks.advanceTimeBy(30, TimeUnit.SECONDS)

    @Test
    fun imLoopSignsInOnceCredentialsExistAndStops() {
        // Computation timers now follow ticks, while io work runs at once on the calling thread.
        // So any sign-in attempt a tick triggers has finished before the next assertion runs.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val home = Robolectric.buildActivity(HomeActivityKt::class.java).setup().get()
        // Setting up the home screen must also start AzureIotService.
        assertEquals(AzureIotService::class.java.name, shadowOf(home).nextStartedService.component!!.className)

        // No credentials are set yet, so this first tick must leave the client signed out.
        tick()
        assertNull(EMClient.getInstance().currentUser)
        // the credentials arrive as the UUID sign-in stores them
        Constant.IM_USER_NAME = "u100001"
        Constant.IM_USER_PWD = "pw"
        // The credentials are now set, so the next 30-second tick signs in and sets
        // login_im_success.
        tick()
        assertEquals("u100001", EMClient.getInstance().currentUser)
        assertTrue(Constant.login_im_success)

        tick() // the tick after the sign-in ends the loop
        // Trace: after the ending tick, the flag is cleared and the name changed. Two further
        // ticks (60 virtual seconds) must still leave u100001 signed in, which shows the loop made
        // no new attempt.
        Constant.login_im_success = false
        Constant.IM_USER_NAME = "other"
        tick()
        tick()
        assertEquals("u100001", EMClient.getInstance().currentUser)
    }

    /** Hands a cloud-to-device message, URL-encoded twice as the hub sends it, to the service's own callback. */
    private fun deliver(json: String): IotHubMessageResult {
        // Double encoding turns a quote into %22 and then into %2522, and a brace into %7B and
        // then into %257B.
        val body = URLEncoder.encode(URLEncoder.encode(json, "UTF-8"), "UTF-8")
        // Looks up a nested class of the service by name and calls its first declared constructor.
        // The constructor is made accessible, so non-public constructors work too.
        fun make(name: String, vararg args: Any) = Class.forName("${AzureIotService::class.java.name}\$$name")
            .declaredConstructors[0].apply { isAccessible = true }.newInstance(*args)
        // The callback's own result is returned, so a test can check whether the message was
        // acknowledged.
        return (make("MessageCallback") as MessageCallback).onCloudToDeviceMessageReceived(Message(body.toByteArray()), make("Counter", 0))
    }

    @Test
    fun hubProgressMessageUpdatesTheHistoryRow() {
        // The same id and token are set on the server and in User, so both sides agree on the
        // signed-in account.
        val id = ApiServer.addUser("me")
        ApiServer.users()[id]!!["access_token"] = "token"
        User.id = id
        User.accessToken = "token"
        val service = Robolectric.buildService(AzureIotService::class.java).create().startCommand(0, 1)
        // iot/registDevice hands out the hub's connection string; the hub itself is unreachable
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds. Every 50 ms it idles the main looper so posted callbacks
        // run, until pushToken holds a connection string for a hub at 127.0.0.1.
        while (!User.pushToken.startsWith("HostName=127.0.0.1") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // pushToken is passed as the failure message, so a timeout shows what was actually stored.
        assertTrue(User.pushToken, User.pushToken.startsWith("HostName=127.0.0.1"))

        val dao = MyDatabase.getDataBase().getMessageDao()
        // The row carries upload id "1700000000123", which is the upload_id the message below
        // refers to.
        dao.insert(StateMessageEntity(0, 1, 1L, "1700000000123", "2024-01-01 10:00", -1, "VPhoto", "f", 7, "", ""))
        // COMPLETE means the callback accepted the message. The matching row must then read
        // progress 42.
        assertEquals(IotHubMessageResult.COMPLETE, deliver("""{"upload_id":1700000000123,"progress":42}"""))
        assertEquals(42, dao.queryByUploadId(1700000000123)[0].receiveProgress)

        // destroying the service releases the thread that holds the hub client
        service.destroy()
        // mExecutorService is private, so reflection reads it after destroy to check that the pool
        // was shut down.
        val pool = AzureIotService::class.java.getDeclaredField("mExecutorService").apply { isAccessible = true }.get(service.get())
        assertTrue((pool as ExecutorService).isShutdown)
    }

    @Test
    fun progressOfAnUnknownUploadAsksTheListToRefetch() {
        // Registered only here, so events receives what the service posts during this test.
        EventBus.getDefault().register(this)
        deliver("""{"upload_id":1700000000999,"progress":10}""")
        // No history row has this upload id, so the only effect must be exactly one UPDATE_MESSAGE
        // event.
        assertEquals(listOf(MessageCameraEvent.CaptureType.UPDATE_MESSAGE), events.map { it.type })
    }
}
