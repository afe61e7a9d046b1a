package com.calmevio.smartphoto.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * QR scanner: shows the camera preview and returns the first code read as the String extra
 * "scan_qr_result" (its callers start it for request 88).
 */
class CaptureActivity : AppCompatActivity(), BarcodeCallback {
    lateinit var barcodeView: DecoratedBarcodeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        barcodeView = DecoratedBarcodeView(this)
        setContentView(barcodeView)
        barcodeView.decodeSingle(this)
    }

    override fun onResume() {
        super.onResume()
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }

    override fun barcodeResult(result: BarcodeResult) {
        setResult(RESULT_OK, Intent().putExtra("scan_qr_result", result.text))
        finish()
    }
}
