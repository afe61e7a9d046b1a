/*
 * Lets the user change the account email in two steps through one shared list of rows. Tapping the
 * send icon on the email row validates the address, requests a code from the server and starts a
 * one-minute countdown that rewrites that row's desc every second. Submitting validates the
 * address again and sends it with the entered code. On success it stores the address in User,
 * posts an "update.email" event and closes. initListener uses mSignUpAdapter, which only initData
 * sets, so initData has to run first.
 */
package com.calmevio.smartphoto.ui

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.SignUpAdapter
import com.calmevio.smartphoto.common.MessageEvent
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.service.EmailVerificationCodeService
import com.calmevio.smartphoto.http.service.UserModUserEmailService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

/**
 * Screen with an email row and a code row. The send-code icon starts a 60 s countdown, and submit
 * saves the new address with the code that was sent to it.
 */
class UpdateEmailActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var mSignUpAdapter: SignUpAdapter
    /**
     * Backing list shared with the adapter: index 0 is the email row and index 1 the code row.
     * Handlers edit items in place and then call notifyItemChanged for that index.
     */
    private val mData = mutableListOf<MultipleItem>()

    override fun initLayout(): Int {
        mTitle = getString(R.string.update_email)
        return R.layout.activity_update
    }

    override fun initData() {
        mData.add(
            MultipleItem(
                SignUpAdapter.EMAIL,
                R.drawable.ic_email_black,
                R.drawable.ic_clear_black,
                R.drawable.ic_send_black,
                getString(R.string.email_address)
            )
        )
        mData.add(MultipleItem(SignUpAdapter.EDIT_TEXT, R.drawable.ic_clear_black, getString(R.string.verification_code)))
        mSignUpAdapter = SignUpAdapter(mData)
        findViewById<RecyclerView>(R.id.rv_update).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_update).adapter = mSignUpAdapter
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_submit_update).setOnClickListener(this)
        mSignUpAdapter.setOnItemChildClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.tv_submit_update) -> {
                // Row 0 holds the address and row 1 the code sent to it. The address is trimmed so
                // stray spaces don't fail the format check.
                val email = mData[0].content.trim()
                //邮箱格式验证
                if (!RegexUtils.isEmail(email)) {
                    // On the email row, ext holds the error text while desc holds the countdown,
                    // so an error never overwrites the remaining seconds.
                    mData[0].ext = getString(R.string.invalid_email_address)
                    mSignUpAdapter.notifyItemChanged(0)
                    return
                }
                userModUserEmail(email, mData[1].content.trim())
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_content_item_icon_edit_text, R.id.iv_clear_item_edit_text -> {
                // These icons empty the tapped row's text and its desc.
                mData[position].content = ""
                mData[position].desc = ""
                mSignUpAdapter.notifyItemChanged(position)
            }
            R.id.iv_content_item_email -> {
                // Clearing the email row resets the text and the error but leaves desc, so a
                // running countdown keeps showing.
                mData[position].content = ""
                mData[position].ext = ""
                mSignUpAdapter.notifyItemChanged(position)
            }
            R.id.iv_desc_item_email -> {
                if (!RegexUtils.isEmail(mData[position].content)) {
                    mData[position].ext = getString(R.string.invalid_email_address)
                    mSignUpAdapter.notifyItemChanged(position)
                    return
                }
                // An address equal to the current one gets the taken message, and no code is
                // requested.
                if (mData[position].content == User.email) {
                    mData[position].ext = getString(R.string.email_has_already_been_taken)
                    mSignUpAdapter.notifyItemChanged(position)
                    return
                }
                emailVerificationCode(mData[position].content)
                // The countdown starts as soon as the request is issued, not when the server
                // answers, and isEnabled stays true until onFinish.
                mData[position].isEnabled = true
                mCountDownTimer.start()
            }
        }
    }

    /**
     * 发送邮箱验证码
     */
    private fun emailVerificationCode(email: String) {

        // Work runs on the IO scheduler and results come back on the main thread, so onSuccess can
        // show a toast.
        RetrofitManager.getService(EmailVerificationCodeService::class.java)
            .emailVerificationCode(email, "3", "VPhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {
                override fun onSuccess(data: String) {
                    ToastUtils.showLong(R.string.verification_code_has_been_sent)
                }

            })
    }


    /**
     * 更新邮箱
     */
    private fun userModUserEmail(email: String, verificationCode: String) {

        RetrofitManager
            .getService(UserModUserEmailService::class.java)
            .userModUserEmail(User.id, email, verificationCode, "VPhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {
                override fun onSuccess(data: String) {
                    // User.email is updated before the event is posted, so subscribers that read
                    // it see the new address.
                    User.email = email
                    EventBus.getDefault().post(MessageEvent("update.email"))
                    ToastUtils.showShort(R.string.update_successfully)
                    finish()
                }
            })
    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms. It is created with the activity but only
     * started from the send icon.
     */
    private val mCountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds come from integer division, so 59000 ms shows "59s" and 58999 ms shows
            // "58s".
            mData[0].desc = "${(millisUntilFinished / 1000)}s"
            mSignUpAdapter.notifyItemChanged(0)
        }

        override fun onFinish() {
            mData[0].desc = ""
            // Undoes what the send handler set once the minute has passed.
            mData[0].isEnabled = false
            mSignUpAdapter.notifyItemChanged(0)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from updating rows of a destroyed screen.
        mCountDownTimer.cancel()
    }
}
