/*
 * Handles one raw JSON HTTP response as an RxJava observer, with an optional loading dialog or
 * pull-to-refresh spinner that it shows or clears around the request. onSubscribe runs first: it
 * stores the subscription, cancels it when the device is offline, or else shows the dialog. onNext
 * closes the dialog, parses the body and routes on the "status" field, either to onSuccess
 * followed by onImSuccess or to onFail. Parse failures and transport errors both end in onError,
 * which shows a toast. Cancelling the dialog disposes the stored subscription, and subclasses
 * override the open hooks to receive results.
 */
package com.calmevio.smartphoto.http

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.calmevio.smartphoto.MyApplication
import com.calmevio.smartphoto.R

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.ResponseBody

import org.json.JSONObject

/**
 * The open hooks do nothing by default except onFail, which shows a toast for known status codes,
 * so a subclass overrides only the outcomes it cares about.
 */
open class HttpObserver : Observer<ResponseBody>, DialogInterface.OnCancelListener {
    /**
     * Assigned only in onSubscribe, and onCancel reads it. The cancel listener is registered after
     * this assignment, so onCancel never meets it uninitialised.
     */
    private lateinit var mDisposable: Disposable
    /**
     * Null means no loading dialog. Every constructor that builds one uses the same view_loading
     * layout and DialogTheme.
     */
    private var mDialog: Dialog? = null
    /**
     * Zero unless the Context-and-Int constructor sets it.
     */
    private var mToastBody = 0
    /**
     * Only ever switched off, in dismissDialog and in onSubscribe when the device is offline. The
     * caller starts the spinner.
     */
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * With neither a dialog nor a spinner, the only visible feedback is toasts.
     */
    constructor() {}
    /**
     * A null context leaves mDialog null, so the result behaves like the no-argument constructor.
     */
    constructor(context: Context?) {
        if (context != null) {
            val view = View.inflate(context, R.layout.view_loading, null)
            mDialog = Dialog(context, R.style.DialogTheme)
            mDialog!!.setContentView(view)
            // Taps outside the dialog are ignored. A back press can still cancel it, and that
            // reaches onCancel.
            mDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    constructor(context: Context, toastBody: Int) {
        val view = View.inflate(context, R.layout.view_loading, null)
        mDialog = Dialog(context, R.style.DialogTheme)
        mDialog!!.setContentView(view)
        mDialog!!.setCanceledOnTouchOutside(false)
        mToastBody = toastBody
    }

    /**
     * With showDialog false no dialog is built, which matches the no-argument constructor.
     */
    constructor(context: Context, showDialog: Boolean) {
        if (showDialog) {
            val view = View.inflate(context, R.layout.view_loading, null)
            mDialog = Dialog(context, R.style.DialogTheme)
            mDialog!!.setContentView(view)
            mDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * No dialog is built, so the spinner is the only progress indicator this observer clears.
     */
    constructor(swipeRefreshLayout: SwipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout
    }

    /**
     * Connectivity is checked at subscription time, before any response can arrive.
     */
    override fun onSubscribe(d: Disposable) {
        mDisposable = d
        if (!NetworkUtils.isConnected()) {
            // Disposing here stops the upstream request, so onNext and onError are not expected
            // afterwards. onNetworkError is the only hook a subclass gets in this case.
            d.dispose()
            mSwipeRefreshLayout?.isRefreshing = false
            ToastUtils.showShort(R.string.unconnected_network)
            onNetworkError()
        } else {
            if (mDialog != null) {
                mDialog!!.show()
                // The listener is registered after mDisposable is set, so a back-press cancel can
                // safely dispose it.
                mDialog!!.setOnCancelListener(this)
            }
        }
    }

    /**
     * Disposing stops the stream, so no success, failure or error hook fires for this request. The
     * spinner is not reset here.
     */
    override fun onCancel(dialogInterface: DialogInterface) {
        mDisposable.dispose()
        ToastUtils.showShort(R.string.cancelled)
    }

    override fun onNext(responseBody: ResponseBody) {
        // Declared outside the try block, so parsing failures leave it empty.
        var userData: String = ""
        // The dialog closes before parsing, so it also disappears when the body turns out to be
        // malformed.
        dismissDialog()
        try {
            // bytes() reads the whole body into memory, and String() decodes it with the platform
            // default charset.
            val res = String(responseBody.bytes())
            val resultJson = JSONObject(res)
            // A missing or non-integer "status" throws here. The catch below hands it to onError.
            val code = resultJson.getInt("status")
            // A missing "data" key becomes an empty string instead of a failure, so only "status"
            // is mandatory.
            val data: String = try {
                resultJson.getString("data")
            } catch (e: Exception) {
                ""
            }
            userData = try {
                resultJson.getString("userData")
            } catch (e: Exception) {
                ""
            }
            // Status 200 and 410 both count as success, and both hooks run in this order. For
            // example, {"status":410,"data":"x"} calls onSuccess("x") and then onImSuccess("").
            // Every other status, such as 101, goes to onFail instead.
            if (code == 200 || code == 410) {
                onSuccess(data)
                onImSuccess(userData)
            } else onFail(code)
        } catch (e: Exception) {
            e.printStackTrace()
            onError(e)
        }
    }

    /**
     * dismissDialog can run twice here when onNext failed. Dismissing a dialog that is already
     * dismissed has no effect.
     */
    override fun onError(throwable: Throwable) {
        dismissDialog()
        if (!TextUtils.isEmpty(throwable.message)) {
            // A failed host lookup is shown as the offline message. Any other error shows its raw
            // message text.
            if (throwable.message!!.contains("Unable to resolve host")) {
                ToastUtils.showShort(MyApplication.getBaseApplicationContext().getResources().getString(R.string.unconnected_network))
                return
            }
        }
        ToastUtils.showShort(throwable.message)
    }

    override fun onComplete() {}
    open fun onSuccess(data: String) {}
    open fun onNetworkError() {}
    open fun onImSuccess(data: String) {}
    /**
     * Toasts are skipped while the app is not in the foreground.
     */
    open fun onFail(code: Int) {
        if (MyApplication.getBaseApplicationContext().isForeground == false)
            return
        when (code) {
            // Each known code shows the number followed by its own message, for example "101, "
            // followed by the text of e101.
            101 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e101))
            102 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e102))
            103 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e103))
            104 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e104))
            105 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e105))
            106 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e106))
            107 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e107))
            108 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e108))
            // Status 109, like 418 below, shows nothing.
            109 -> {
            }
            110 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e110))
            111 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e111))
            112 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e112))
            113 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e113))
            114 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e114))
            115 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e115))
            116 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e116))
            117 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e117))
            118 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e118))
            119 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e119))
            120 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e120))
            121 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e121))
            122 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e122))
            123 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e123))
            124 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e124))
            125 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e125))
            126 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e126))
            127 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e127))
            128 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e128))
            129 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e129))
            130 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e130))
            131 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e131))
            132 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e132))
            133 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e133))
            134 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e134))
            135 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e135))
            313 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e313))
            318 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e318))
            327 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e327))
            404 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e404))
            405 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e405))
            406 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e406))
            407 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e407))
            408 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e408))
            409 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e409))
            410 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e410))
            411 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e411))
            412 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e412))
            413 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e413))
            414 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e414))
            415 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e415))
            416 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e416))
            417 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e417))
            418 -> {
            }
            420 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e420))
            901 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e901))
            902 -> ToastUtils.showLong(code.toString() + ", " + Utils.getApp().getString(R.string.e902))
            else -> ToastUtils.showLong(R.string.error_code, code)
        }
    }

    /**
     * This is called on every response and error path, so both kinds of progress indicator are
     * cleared in one place.
     */
    private fun dismissDialog() {
        if (mDialog != null) {
            try {
                mDialog!!.dismiss()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        // The spinner is cleared whether or not a dialog exists.
        mSwipeRefreshLayout?.isRefreshing = false
    }
}
