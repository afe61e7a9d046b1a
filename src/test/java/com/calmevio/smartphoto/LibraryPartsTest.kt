/*
 * Checks two library pieces on their own. The CallRetrofitManager client must sign a sign-in form
 * request, and EasyLog at level CLOSE must write nothing. For signing, an extra interceptor added
 * after the client's own keeps the signed request and throws, so nothing goes over the network and
 * runCatching swallows the failure.
 */
package com.calmevio.smartphoto

import com.dortafen.cloudframe.http.CallRetrofitManager
import com.hyphenate.easeim.Constant
import com.zhihu.matisse.internal.utils.EasyLog
import java.io.IOException
import java.security.MessageDigest
import okhttp3.FormBody
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    @Test
    fun frameSignerSignsSigninWithTheFormSecret() {
        // Constant.ID is the device id that the signer must put into both the header and the
        // signed text.
        Constant.ID = 101
        var sent: Request? = null
        // the signer's interceptor runs first; this one keeps the signed request instead of sending it
        val client = CallRetrofitManager.getInstance().okHttpClient.newBuilder().addInterceptor { chain ->
            sent = chain.request()
            throw IOException("not sent")
        }.build()
        val form = FormBody.Builder().add("device_secret", "s3+c/r=t").add("empty", "").add("brand", "frame one").build()
        runCatching { client.newCall(Request.Builder().url("http://127.0.0.1/apiv2/device/signin").post(form).build()).execute() }

        val request = sent!!
        val timestamp = request.header("timestamp")!!
        // The expected text is name-and-value pairs for brand, device_id, device_secret and
        // timestamp, then the secret once more. The empty form field does not appear.
        val plain = "brandframe onedevice_id101device_secrets3+c/r=ttimestamp${timestamp}s3+c/r=t"
        // The digest is written as uppercase hexadecimal, two characters per byte.
        val md5 = MessageDigest.getInstance("MD5").digest(plain.toByteArray()).joinToString("") { "%02X".format(it) }
        assertEquals(md5, request.header("sign"))
        assertEquals("101", request.header("device_id"))
    }

    @Test
    fun easyLogClosedPrintsNothing() {
        EasyLog.level = EasyLog.Level.CLOSE
        try {
            EasyLog.e("not printed")
        } finally {
            // The level is put back in finally, so later tests still log even if e throws.
            EasyLog.level = EasyLog.Level.D
        }
        assertTrue(ShadowLog.getLogsForTag(EasyLog.TAG).isEmpty())
    }
}
