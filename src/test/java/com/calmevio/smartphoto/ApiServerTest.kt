package com.calmevio.smartphoto

import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.service.RegisiterService
import com.calmevio.smartphoto.http.service.SingInService
import com.calmevio.smartphoto.http.service.UpdateProfileApi
import com.calmevio.stubs.ApiServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 3: the API stand-in answers the app's own RetrofitManager, and checks its sign header. */
@RunWith(RobolectricTestRunner::class)
class ApiServerTest {

    @Before
    fun setUp() {
        ApiServer.ensureStarted()
        ApiServer.reset()
    }

    private fun reply(call: io.reactivex.Observable<okhttp3.ResponseBody>) = JSONObject(call.blockingFirst().string())

    @Test
    fun aWronglySignedRequestIsRefusedAndARightlySignedOneAnswered() {
        val registered = reply(RetrofitManager.getService(RegisiterService::class.java)
            .regisiterByUUID(User.getDeviceSecret(), User.company, "Ann Lee", ""))
        assertEquals(200, registered.getInt("status"))
        User.id = JSONObject(registered.getString("data")).getInt("user_id")
        val signedIn = reply(RetrofitManager.getService(SingInService::class.java)
            .singByUUID(User.getDeviceSecret(), "", "1", User.company))
        val token = JSONObject(signedIn.getString("data")).getString("access_token")

        User.accessToken = token + "0"
        val refused = reply(RetrofitManager.getService(UpdateProfileApi::class.java).updateProfile(User.id, "Bea"))
        assertEquals(901, refused.getInt("status"))
        assertEquals("Ann Lee", ApiServer.users()[User.id]!!["nickname"])

        User.accessToken = token
        val answered = reply(RetrofitManager.getService(UpdateProfileApi::class.java).updateProfile(User.id, "Bea"))
        assertEquals(200, answered.getInt("status"))
        assertEquals("Bea", ApiServer.users()[User.id]!!["nickname"])
    }
}
