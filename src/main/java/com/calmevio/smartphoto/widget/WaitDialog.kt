package com.calmevio.smartphoto.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.calmevio.smartphoto.R

/** A dialog with one message that shows itself when made; the owner dismisses it. */
class WaitDialog(context: Context, msg: Int) : Dialog(context, R.style.DialogTheme) {
    init {
        setContentView(TextView(context).apply { setText(msg); setTextColor(Color.WHITE); setBackgroundColor(0xCC000000.toInt()); setPadding(48, 48, 48, 48) })
        setCancelable(false)
        show()
    }
}
