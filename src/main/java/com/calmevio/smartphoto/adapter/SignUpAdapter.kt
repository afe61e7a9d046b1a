/*
 * Binds a multi-type form list: each MultipleItem's item type picks a layout registered in init,
 * and convert fills that layout's views from the item's fields (content, title, desc, ext, image
 * ids, isEnabled). Edits flow back the other way: every row's TextWatcher writes the typed text
 * into the item held in mData at the holder's current adapter position, so the data list is the
 * form's live state. When the text really changes while an error string is set, the error is
 * cleared in the item and the row is rebound 200 ms later on the main thread. Icon clicks are only
 * registered with the base adapter here; the handling is left to whoever listens for child clicks.
 */
package com.calmevio.smartphoto.adapter

import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmevio.smartphoto.MyApplication
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.util.KeyBoardUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The data list is the one the base adapter keeps as mData and reads from in every watcher below.
 * Each item's item type must be one of the constants in the companion so that a layout and a
 * branch of convert exist for it.
 */
class SignUpAdapter(data: MutableList<MultipleItem>) : BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder>(data) {

    /**
     * Row type codes, used both to register layouts in init and to choose a branch in convert.
     * They must stay distinct, since each value maps to exactly one layout.
     */
    companion object {
        const val EDIT_TEXT = 0
        const val ICON_EDIT_TEXT = 1
        const val USERNAME = 2
        const val PASSWORD = 3
        const val EMAIL = 4
        const val EMAIL_PASSWORD_RESET = 5
        const val DEVICE_EMAIL_ADDRESS = 6
        const val DEVICE_EMAIL_LOGIN = 7
    }

    /**
     * Registers one layout per type before any row is bound, so the base adapter can inflate by
     * type. The DEVICE_EMAIL_LOGIN layout is looked up in convert through the same view ids as the
     * ICON_EDIT_TEXT layout, so both layouts must contain those ids.
     */
    init {
        addItemType(EDIT_TEXT, R.layout.item_edit_text)
        addItemType(ICON_EDIT_TEXT, R.layout.item_icon_edit_text)
        addItemType(USERNAME, R.layout.item_username)
        addItemType(PASSWORD, R.layout.item_password)
        addItemType(EMAIL, R.layout.item_email)
        addItemType(EMAIL_PASSWORD_RESET, R.layout.item_email_password_reset)
        addItemType(DEVICE_EMAIL_ADDRESS, R.layout.item_device_email_address)
        addItemType(DEVICE_EMAIL_LOGIN, R.layout.item_icon_edit_login_text)
    }

    /**
     * Called for every bind, including rebinds of recycled views, so each branch resets every view
     * it touches from the item. A null item leaves the views as an earlier bind set them.
     */
    override fun convert(helper: BaseViewHolder, item: MultipleItem?) {
        if (item != null) {
            when (helper.itemViewType) {
                EDIT_TEXT -> {
                    // The clear icon takes its image from titleId and is shown only when content
                    // is non-empty; the error text comes from desc. These setText calls run before
                    // watch swaps watchers, so a watcher left by an earlier bind still fires here,
                    // but it compares against the item at the holder's current position, whose
                    // content equals the new text, so no error is cleared.
                    helper.setText(R.id.et_item_edit_text, item.content)
                            .setImageResource(R.id.iv_clear_item_edit_text, item.titleId)
                            .setVisible(R.id.iv_clear_item_edit_text, item.content.isNotEmpty())
                            .setText(R.id.tv_error_item_edit_text, item.desc)
                            .addOnClickListener(R.id.iv_clear_item_edit_text)
                    // The prompt for this row comes from item.title, not from the layout.
                    helper.getView<EditText>(R.id.et_item_edit_text).hint = item.title
                    // Puts the cursor after the last character: content "abc" gives selection 3.
                    helper.getView<EditText>(R.id.et_item_edit_text).setSelection(item.content.length)
                    // The watcher is swapped in through watch, so a recycled view ends up with
                    // only this row's watcher.
                    helper.getView<EditText>(R.id.et_item_edit_text).watch(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            if (s != null) {
                                // Only a real change counts: content "abc" with desc "Invalid" and
                                // new text "abcd" clears desc; a callback whose text equals the
                                // stored content keeps the error.
                                if (mData[helper.adapterPosition].content != s.toString()) {
                                    if (mData[helper.adapterPosition].desc.isNotEmpty()) {
                                        mData[helper.adapterPosition].desc = ""
                                        // The rebind is delayed and moved to the main thread
                                        // instead of being done inside the text callback, because
                                        // notifyItemChanged reruns convert, which sets the text
                                        // and selection again. The position is read when the
                                        // coroutine runs, 200 ms after the edit.
                                        GlobalScope.launch {
                                            delay(200)
                                            launch(Dispatchers.Main) {
                                                notifyItemChanged(helper.adapterPosition)
                                            }
                                        }
                                    }
                                }
                                // Stored on every callback, so mData always holds what is on
                                // screen for this row.
                                mData[helper.adapterPosition].content = s.toString()
                                // Keeps the clear icon in step with the text without waiting for a
                                // rebind: emptying the field hides it at once.
                                helper.setVisible(R.id.iv_clear_item_edit_text, mData[helper.adapterPosition].content.isNotEmpty())
                            }
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    })
                }
                ICON_EDIT_TEXT -> {
                    // Two images here: titleId for the leading icon and contentId for the
                    // clickable one, which is hidden while content is empty. desc feeds a
                    // description text view rather than an error view.
                    helper.setImageResource(R.id.iv_title_item_icon_edit_text, item.titleId)
                            .setImageResource(R.id.iv_content_item_icon_edit_text, item.contentId)
                            .setVisible(R.id.iv_content_item_icon_edit_text, item.content.isNotEmpty())
                            .setText(R.id.et_item_icon_edit_text, item.content)
                            .setText(R.id.tv_desc_item_icon_edit_text, item.desc)
                            .addOnClickListener(R.id.iv_content_item_icon_edit_text)
                    // Cursor goes to the end of the bound content, as in the EDIT_TEXT row.
                    helper.getView<EditText>(R.id.et_item_icon_edit_text).setSelection(item.content.length)
                    helper.getView<EditText>(R.id.et_item_icon_edit_text).hint = item.title
                    // Same store-and-clear-error watcher as the EDIT_TEXT row, with desc as the
                    // error field.
                    helper.getView<EditText>(R.id.et_item_icon_edit_text).watch(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            if (s != null) {
                                // Clears desc only when the text differs from the stored content,
                                // then rebinds after 200 ms on the main thread.
                                if (mData[helper.adapterPosition].content != s.toString()) {
                                    if (mData[helper.adapterPosition].desc.isNotEmpty()) {
                                        mData[helper.adapterPosition].desc = ""
                                        GlobalScope.launch {
                                            delay(200)
                                            launch(Dispatchers.Main) {
                                                notifyItemChanged(helper.adapterPosition)
                                            }
                                        }
                                    }
                                }
                                mData[helper.adapterPosition].content = s.toString()
                                // Tests s instead of the stored content; both hold the same text
                                // after the line above.
                                helper.setVisible(R.id.iv_content_item_icon_edit_text, s.toString().isNotEmpty())
                            }
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    })
                }
                USERNAME -> {
                    // Same shape as ICON_EDIT_TEXT, but desc is shown in an error text view and
                    // the clickable icon is hidden while content is empty.
                    helper.setImageResource(R.id.iv_title_item_username, item.titleId)
                            .setImageResource(R.id.iv_content_item_username, item.contentId)
                            .setVisible(R.id.iv_content_item_username, item.content.isNotEmpty())
                            .setText(R.id.et_title_item_username, item.content)
                            .setText(R.id.tv_error_item_username, item.desc)
                            .addOnClickListener(R.id.iv_content_item_username)
                    helper.getView<EditText>(R.id.et_title_item_username).setSelection(item.content.length)
                    helper.getView<EditText>(R.id.et_title_item_username).hint = item.title
                    // Watcher behaves as in the EDIT_TEXT row: store text, drop desc on a real
                    // change, rebind after 200 ms.
                    helper.getView<EditText>(R.id.et_title_item_username).watch(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            if (s != null) {
                                if (mData[helper.adapterPosition].content != s.toString()) {
                                    if (mData[helper.adapterPosition].desc.isNotEmpty()) {
                                        mData[helper.adapterPosition].desc = ""
                                        GlobalScope.launch {
                                            delay(200)
                                            launch(Dispatchers.Main) {
                                                notifyItemChanged(helper.adapterPosition)
                                            }
                                        }
                                    }
                                }
                                mData[helper.adapterPosition].content = s.toString()
                                // Hides the clickable icon as soon as the field is emptied.
                                helper.setVisible(R.id.iv_content_item_username, mData[helper.adapterPosition].content.isNotEmpty())
                            }
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    })
                }
                PASSWORD -> {
                    // Both the clear icon (contentId image) and the visibility icon (descId image)
                    // are hidden while content is empty; both clicks go to the base adapter's
                    // child click listener.
                    helper.setImageResource(R.id.iv_title_item_password, item.titleId)
                            .setImageResource(R.id.iv_clear_item_password, item.contentId)
                            .setVisible(R.id.iv_clear_item_password, item.content.isNotEmpty())
                            .setImageResource(R.id.iv_visibility_item_password, item.descId)
                            .setVisible(R.id.iv_visibility_item_password, item.content.isNotEmpty())
                            .setText(R.id.et_item_password, item.content)
                            .setText(R.id.tv_error_item_password, item.desc)
                            .addOnClickListener(R.id.iv_clear_item_password)
                            .addOnClickListener(R.id.iv_visibility_item_password)
                    helper.getView<EditText>(R.id.et_item_password).hint = item.title
                    // isEnabled chooses how the password is drawn: true shows plain text, false
                    // masks it. The flag is read only here, so a change to it shows up only after
                    // the row is rebound.
                    if (item.isEnabled) {
                        helper.getView<EditText>(R.id.et_item_password).inputType = InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {
                        helper.getView<EditText>(R.id.et_item_password).inputType = InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                    // Selection is set after the input type, placing the cursor at the end of the
                    // bound content.
                    helper.getView<EditText>(R.id.et_item_password).setSelection(item.content.length)
                    // Stores text and clears desc on a real change, as in the other rows.
                    helper.getView<EditText>(R.id.et_item_password).watch(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            if (s != null) {
                                if (mData[helper.adapterPosition].content != s.toString()) {
                                    if (mData[helper.adapterPosition].desc.isNotEmpty()) {
                                        mData[helper.adapterPosition].desc = ""
                                        GlobalScope.launch {
                                            delay(200)
                                            launch(Dispatchers.Main) {
                                                notifyItemChanged(helper.adapterPosition)
                                            }
                                        }
                                    }
                                }
                                mData[helper.adapterPosition].content = s.toString()
                                // Both icons follow the text live: they appear with the first
                                // character and vanish when the field is emptied.
                                helper.setVisible(R.id.iv_clear_item_password, s.toString().isNotEmpty())
                                helper.setVisible(R.id.iv_visibility_item_password, s.toString().isNotEmpty())
                            }
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    })
                }
                EMAIL -> {
                    // The error text here comes from ext, not desc, and the watcher below clears
                    // ext instead. The secondary icon (iv_desc) has no image set in this branch,
                    // only visibility and a click listener.
                    helper.setImageResource(R.id.iv_title_item_email, item.titleId)
                            .setImageResource(R.id.iv_content_item_email, item.contentId)
                            .setVisible(R.id.iv_content_item_email, item.content.isNotEmpty())
                            .setVisible(R.id.iv_desc_item_email, item.content.isNotEmpty())
                            .setText(R.id.et_title_item_email, item.content)
                            .setText(R.id.tv_error_item_email, item.ext)
                            .addOnClickListener(R.id.iv_content_item_email)
                            .addOnClickListener(R.id.iv_desc_item_email)
                    helper.getView<EditText>(R.id.et_title_item_email).hint = item.title
                    // isEnabled locks the row: the field and clear icon are disabled and the
                    // secondary icon is hidden even when content is non-empty, overriding the
                    // visibility set above.
                    if (item.isEnabled) {
                        helper.getView<EditText>(R.id.et_title_item_email).isEnabled = false
                        helper.getView<ImageView>(R.id.iv_content_item_email).isEnabled = false
                        helper.setVisible(R.id.iv_desc_item_email, false)
                    } else {
                        // The unlocked branch must re-enable both views, because a recycled view
                        // may still be disabled from a locked row.
                        helper.getView<EditText>(R.id.et_title_item_email).isEnabled = true
                        helper.getView<EditText>(R.id.et_title_item_email).setSelection(item.content.length)
                        helper.getView<ImageView>(R.id.iv_content_item_email).isEnabled = true
                    }
                    // Runs in both branches, so the locked field's cursor is also at the end of
                    // its content.
                    helper.getView<EditText>(R.id.et_title_item_email).setSelection(item.content.length)
                    helper.getView<EditText>(R.id.et_title_item_email).watch(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            if (s != null) {
                                if (mData[helper.adapterPosition].content != s.toString()) {
                                    // A real change clears ext, the error field for this row type,
                                    // then schedules the 200 ms rebind.
                                    if (mData[helper.adapterPosition].ext.isNotEmpty()) {
                                        mData[helper.adapterPosition].ext = ""
                                        GlobalScope.launch {
                                            delay(200)
                                            launch(Dispatchers.Main) {
                                                notifyItemChanged(helper.adapterPosition)
                                            }
                                        }
                                    }
                                }
                                mData[helper.adapterPosition].content = s.toString()
                                // Both icons track the text; in a locked row the field is
                                // disabled, so this runs only for edits made while unlocked.
                                helper.setVisible(R.id.iv_content_item_email, mData[helper.adapterPosition].content.isNotEmpty())
                                helper.setVisible(R.id.iv_desc_item_email, mData[helper.adapterPosition].content.isNotEmpty())
                            }
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    })
                }
                EMAIL_PASSWORD_RESET -> {
                    // Extends the EMAIL row with a timer text taken from desc that is visible only
                    // while isEnabled is true; the error text comes from ext.
                    helper.setImageResource(R.id.iv_title_item_email_password_reset, item.titleId)
                            .setImageResource(R.id.iv_content_item_email_password_reset, item.contentId)
                            .setVisible(R.id.iv_content_item_email_password_reset, item.content.isNotEmpty())
                            .setImageResource(R.id.iv_desc_item_email_password_reset, item.descId)
                            .setVisible(R.id.iv_desc_item_email_password_reset, item.content.isNotEmpty())
                            .setText(R.id.et_title_item_email_password_reset, item.content)
                            .setText(R.id.tv_timer_item_email_password_reset, item.desc)
                            .setVisible(R.id.tv_timer_item_email_password_reset, item.isEnabled)
                            .setText(R.id.tv_error_item_email_password_reset, item.ext)
                            .addOnClickListener(R.id.iv_content_item_email_password_reset)
                            .addOnClickListener(R.id.iv_desc_item_email_password_reset)
                    helper.getView<EditText>(R.id.et_title_item_email_password_reset).hint = item.title
                    // A locked row disables the field and clear icon and hides the descId icon,
                    // leaving the timer as the visible state.
                    if (item.isEnabled) {
                        helper.getView<EditText>(R.id.et_title_item_email_password_reset).isEnabled = false
                        helper.getView<ImageView>(R.id.iv_content_item_email_password_reset).isEnabled = false
                        helper.setVisible(R.id.iv_desc_item_email_password_reset, false)
                    } else {
                        // Re-enables both views so a recycled view that was locked before becomes
                        // editable again.
                        helper.getView<EditText>(R.id.et_title_item_email_password_reset).isEnabled = true
                        helper.getView<EditText>(R.id.et_title_item_email_password_reset).setSelection(item.content.length)
                        helper.getView<ImageView>(R.id.iv_content_item_email_password_reset).isEnabled = true
                    }
                    helper.getView<EditText>(R.id.et_title_item_email_password_reset).setSelection(item.content.length)
                    // Clears ext, not desc, on a real change, so the timer text in desc is never
                    // cleared by typing.
                    helper.getView<EditText>(R.id.et_title_item_email_password_reset).watch(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            if (s != null) {
                                if (mData[helper.adapterPosition].content != s.toString()) {
                                    if (mData[helper.adapterPosition].ext.isNotEmpty()) {
                                        mData[helper.adapterPosition].ext = ""
                                        GlobalScope.launch {
                                            delay(200)
                                            launch(Dispatchers.Main) {
                                                notifyItemChanged(helper.adapterPosition)
                                            }
                                        }
                                    }
                                }
                                mData[helper.adapterPosition].content = s.toString()
                                // Both icons follow the text live, as in the EMAIL row.
                                helper.setVisible(R.id.iv_content_item_email_password_reset, mData[helper.adapterPosition].content.isNotEmpty())
                                helper.setVisible(R.id.iv_desc_item_email_password_reset, mData[helper.adapterPosition].content.isNotEmpty())
                            }
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    })
                }
                DEVICE_EMAIL_ADDRESS -> {
                    // A bare field: text from content, error from desc, prompt from title, and no
                    // icons or click listeners.
                    helper.setText(R.id.et_item_device_email_address, item.content)
                            .setText(R.id.tv_error_item_device_email_address, item.desc)
                    helper.getView<EditText>(R.id.et_item_device_email_address).hint = item.title
                    helper.getView<EditText>(R.id.et_item_device_email_address).setSelection(item.content.length)
                    // Stores text and clears desc on a real change; there are no icons whose
                    // visibility needs updating.
                    helper.getView<EditText>(R.id.et_item_device_email_address).watch(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            if (s != null) {
                                if (mData[helper.adapterPosition].content != s.toString()) {
                                    if (mData[helper.adapterPosition].desc.isNotEmpty()) {
                                        mData[helper.adapterPosition].desc = ""
                                        GlobalScope.launch {
                                            delay(200)
                                            launch(Dispatchers.Main) {
                                                notifyItemChanged(helper.adapterPosition)
                                            }
                                        }
                                    }
                                }
                                // The only place this row's content is updated.
                                mData[helper.adapterPosition].content = s.toString()
                            }
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    })
                }
                DEVICE_EMAIL_LOGIN -> {
                    // Reuses the ICON_EDIT_TEXT view ids; only the leading image and the text are
                    // bound, and no click listeners are added.
                    helper.setImageResource(R.id.iv_title_item_icon_edit_text, item.titleId)
                            .setText(R.id.et_item_icon_edit_text, item.content)
                    // The selection uses the length of content, and is set before the title may
                    // replace the text below.
                    helper.getView<EditText>(R.id.et_item_icon_edit_text).setSelection(item.content.length)
                    // A non-empty title replaces the content in the field. The watcher for this
                    // bind is attached only afterwards, so on a first bind the title is not
                    // written into the item until the user edits; on a recycled view the earlier
                    // watcher sees this setText and stores it at the holder's current position.
                    if (!TextUtils.isEmpty(item.title)) {
                        helper.getView<EditText>(R.id.et_item_icon_edit_text).setText(item.title)
                        // The keyboard request is posted on the view to run 500 ms after this bind
                        // returns; every bind with a non-empty title schedules it again.
                        helper.getView<EditText>(R.id.et_item_icon_edit_text).postDelayed({
                            KeyBoardUtils.showKeyboard(helper.getView<EditText>(R.id.et_item_icon_edit_text))
                        }, 500)
                    } else {
                        // With no title, the prompt is a fixed string resource fetched through the
                        // application context instead of item.title.
                        helper.getView<EditText>(R.id.et_item_icon_edit_text).hint = MyApplication.getBaseApplicationContext().getString(R.string.username_full_name)
                    }
                    // Same store-and-clear-desc watcher as the other rows, without icon updates.
                    helper.getView<EditText>(R.id.et_item_icon_edit_text).watch(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            if (s != null) {
                                if (mData[helper.adapterPosition].content != s.toString()) {
                                    if (mData[helper.adapterPosition].desc.isNotEmpty()) {
                                        mData[helper.adapterPosition].desc = ""
                                        GlobalScope.launch {
                                            delay(200)
                                            launch(Dispatchers.Main) {
                                                notifyItemChanged(helper.adapterPosition)
                                            }
                                        }
                                    }
                                }
                                // Any typed text, including a replaced title, ends up in content
                                // here.
                                mData[helper.adapterPosition].content = s.toString()
                            }
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    })
                }
            }
        }
    }

    /**
     * Adds the row's watcher in place of the one an earlier bind of the same view added, so a
     * recycled row keeps exactly one.
     */
    private fun EditText.watch(watcher: TextWatcher) {
        (tag as? TextWatcher)?.let { removeTextChangedListener(it) }
        // The view's tag is reserved for the attached watcher: anything else stored there is
        // overwritten, and a tag that is not a TextWatcher is simply replaced without removing
        // anything.
        tag = watcher
        // Added after the old one was removed, so on each bind only the newest watcher reacts to
        // later edits.
        addTextChangedListener(watcher)
    }
}
