/*
 * Keeps the signed-in user's session and profile in SharedPreferences through SPUtils, and each
 * property reads or writes storage on every access. Login flags, tokens, the per-account file name
 * and IM credentials live in the default preferences file. The profile fields live in a file named
 * by spName. spName must be set for the current account before those profile properties are used,
 * or they read and write another file. It also builds an RSA-encrypted, Base64 device secret.
 */
package com.calmevio.smartphoto.common

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.SPUtils
import com.calmevio.smartphoto.ui.EasyUtils
import com.calmevio.smartphoto.util.DeviceUUIDUtil

/**
 * Holds no cached fields, so a value written here by one component is seen on the next read by any
 * other.
 */
object User {
    private const val USER_ID = "user.id"
    private const val USER_ACCOUNT = "user.account"
    private const val USER_NAME = "user.name"
    private const val USER_PASSWORD = "user.password"
    const val USER_AVATAR = "user.avatar"
    private const val USER_EMAIL = "user.email"
    private const val USER_FIRST_USED_DEFAULT_NAME = "user.default.name"
    private const val ACCESS_TOKEN = "access.token"
    private const val LOGIN = "login"
    private const val LOGIN_NAME = "login.name"
    private const val PUSH_TOKEN = "push.token"
    private const val SYSTEM_TOKEN = "system.token"
    private const val FULL_IMAGE = "fullImage"
    private const val IM_USERNAME = "im.username"
    private const val IM_PASSWORD = "im.password"
    private const val IM_TYPE = "im.type"
    private const val AGREE_PRIVACY_POLICY = "user.agree_privacy_policy"

    /**
     * Base64 text of the public key that getDeviceSecret decodes and passes to RSA encryption;
     * changing it changes which private key can read the secret.
     */
    private const val RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDXIvie7Vmy1ohwjvy3Lj+BHEri\n" +
            "yUR0gODsnJM5VTHboVieKuvZZH3YyG3aiAGPQpb12yULgMTRWMFodwGDjqU4jldY\n" +
            "yx471646Q+zvaEd9aWfVu2MnT+1doMyBabVu5lPsLav9CKGfcDNnGEBBkQGk1m8z\n" +
            "4TPLoco8uwp2FTi0bwIDAQAB"
    // 用来注册 每个account对应一个文件
    const val SP_NAME = "sp.name"
    const val SP_REGISITER_SUCCESS = "sp.regisiter"
    const val BIND_DEVICE_SUCCESS = "bind_device"

    var isAgreePrivacyPolicy:Boolean
        get() = SPUtils.getInstance().getBoolean(AGREE_PRIVACY_POLICY)
        set(value) = SPUtils.getInstance().put(AGREE_PRIVACY_POLICY, value)

    /**
     * Stored in the default file, so it is unaffected when spName changes.
     */
    var accessToken: String
        get() {
            return SPUtils.getInstance().getString(ACCESS_TOKEN)
        }
        set(value) = SPUtils.getInstance().put(ACCESS_TOKEN, value)

    /**
     * Names the per-account preferences file; changing it points every property from id through
     * isSettingName at another file without copying values.
     */
    var spName: String
        get() = SPUtils.getInstance().getString(SP_NAME)
        set(value) = SPUtils.getInstance().put(SP_NAME, value)

    var isLogin: Boolean
        get() = SPUtils.getInstance().getBoolean(LOGIN)
        set(value) = SPUtils.getInstance().put(LOGIN, value)

    var isLoginInputAV: Boolean
        get() = SPUtils.getInstance().getBoolean(LOGIN_NAME)
        set(value) = SPUtils.getInstance().put(LOGIN_NAME, value)


    var regisitered: Boolean //是否注册成功
        get() = SPUtils.getInstance().getBoolean(SP_REGISITER_SUCCESS)
        set(value) = SPUtils.getInstance().put(SP_REGISITER_SUCCESS, value)

    var bindedDevice: Boolean //是否绑定设备
        get() = SPUtils.getInstance().getBoolean(BIND_DEVICE_SUCCESS)
        set(value) = SPUtils.getInstance().put(BIND_DEVICE_SUCCESS, value)

    var pushToken: String
        get() {
            return SPUtils.getInstance().getString(PUSH_TOKEN)
        }
        set(value) = SPUtils.getInstance().put(PUSH_TOKEN, value)

    var systemToken: String
        get() {
            return SPUtils.getInstance().getString(SYSTEM_TOKEN)
        }
        set(value) = SPUtils.getInstance().put(SYSTEM_TOKEN, value)

    /**
     * user info
     */
    var id: Int
        get() = SPUtils.getInstance(spName).getInt(USER_ID)
        set(value) = SPUtils.getInstance(spName).put(USER_ID, value)
    /**
     * Also names the Room database file in MyDatabase as the account followed by -db, so it should
     * hold the right account before that database is first opened.
     */
    var account: Int
        get() = SPUtils.getInstance(spName).getInt(USER_ACCOUNT)
        set(value) = SPUtils.getInstance(spName).put(USER_ACCOUNT, value)
    var name: String
        get() = SPUtils.getInstance(spName).getString(USER_NAME)
        set(value) = SPUtils.getInstance(spName).put(USER_NAME, value)
    var password: String
        get() = SPUtils.getInstance(spName).getString(USER_PASSWORD)
        set(value) = SPUtils.getInstance(spName).put(USER_PASSWORD, value)
    var avatar: String
        get() = SPUtils.getInstance(spName).getString(USER_AVATAR)
        set(value) = SPUtils.getInstance(spName).put(USER_AVATAR, value)
    var email: String // 个人绑定的邮箱地址
        get() = SPUtils.getInstance(spName).getString(USER_EMAIL)
        set(value) = SPUtils.getInstance(spName).put(USER_EMAIL, value)
    var isFullImage: Boolean // 是否原图
        get() {
            return SPUtils.getInstance(spName).getBoolean(FULL_IMAGE)
        }
        set(value) = SPUtils.getInstance(spName).put(FULL_IMAGE, value)

    /**
     * Unlike the other getters it passes false explicitly, so a fresh account reads as not yet
     * having a name set.
     */
    var isSettingName: Boolean // 是否设置了默认用户名
        get() {
            return SPUtils.getInstance(spName).getBoolean(USER_FIRST_USED_DEFAULT_NAME, false)
        }
        set(value) = SPUtils.getInstance(spName).put(USER_FIRST_USED_DEFAULT_NAME, value)

    /**
     * Kept in the default file rather than the per-account one, so the IM credentials stay the
     * same when spName changes.
     */
    var imUsername: String // IM的username and password
        get() = SPUtils.getInstance().getString(IM_USERNAME)
        set(value) = SPUtils.getInstance().put(IM_USERNAME, value)

    var imPassword: String
        get() = SPUtils.getInstance().getString(IM_PASSWORD)
        set(value) = SPUtils.getInstance().put(IM_PASSWORD, value)

    var imType: String
        get() = SPUtils.getInstance().getString(IM_TYPE)
        set(value) = SPUtils.getInstance().put(IM_TYPE, value)

    /**
     * Encrypts this device's UUID with the embedded public key and returns Base64 text; PKCS#1
     * padding is random, so each call's output differs even for the same UUID.
     */
    fun getDeviceSecret(): String {
        // 使用RSA加密 生成秘钥
        val deviceUUIDUtil = DeviceUUIDUtil.getInstance()
        val deviceId = deviceUUIDUtil.getUUID()
        val publicKey = EncodeUtils.base64Decode(RSA_PUBLIC_KEY)
        val bytes = deviceId.toByteArray(Charsets.UTF_8)
        // A 1024-bit key with PKCS#1 v1.5 padding takes at most 128 - 11 = 117 plaintext bytes, so
        // the UTF-8 UUID must stay within that.
        val encryptRSA = EncryptUtils.encryptRSA(bytes,
            publicKey, 1024, "RSA/None/PKCS1Padding"
        )
        // The 128-byte ciphertext becomes 172 Base64 characters.
        return  EncodeUtils.base64Encode2String(encryptRSA)
    }

    /** The device check state last posted by the send-photos screen (code, position); (0, -1) before any. */
    fun getCheckedCodeState(): Pair<Int, Int> = EasyUtils.checkedState.value ?: Pair(0, -1)

    // 频道
    const val company = "VPhoto"

}
