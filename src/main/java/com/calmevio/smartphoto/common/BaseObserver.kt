package com.calmevio.smartphoto.common

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.calmevio.smartphoto.widget.WaitDialog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** Observer of a local background job: with a message it shows a WaitDialog until the first result or an error. */
abstract class BaseObserver<T>(private val context: Context?, private val msg: Int = 0) : Observer<T> {
    private var dialog: WaitDialog? = null

    override fun onSubscribe(d: Disposable) {
        if (context != null && msg != 0) dialog = WaitDialog(context, msg)
    }

    override fun onNext(t: T) {
        dialog?.dismiss()
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        dialog?.dismiss()
        LogUtils.e(e)
    }

    override fun onComplete() {
        dialog?.dismiss()
    }

    abstract fun onSuccess(t: T)
}
