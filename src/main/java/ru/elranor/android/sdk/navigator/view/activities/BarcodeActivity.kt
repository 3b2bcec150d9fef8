/*
 * Shows a barcode image, decoded from a Base64 extra, with an optional description on a landscape
 * screen, and raises window brightness to full while visible. Brightness changes only when the app
 * may write system settings. Otherwise a dialog offers the settings page, and returning from it
 * with request code 100 retries. The first brightness seen is kept in originalBrightness and
 * restored in onStop. A handler reapplies full brightness 60 seconds after each start.
 */
package ru.elranor.android.sdk.navigator.view.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import base.BaseActivity as BaseTankerActivity
import clicks.click
import helpers.statusBarHeight
import java.util.concurrent.TimeUnit
import ru.yandex.mobile.gasstations.R

class BarcodeActivity : BaseTankerActivity() {

    /**
     * This is the window brightness before the first change. It stays null until
     * applyMaxBrightness runs with write permission, and in that case onStop restores nothing.
     */
    private var originalBrightness: Float? = null

    private val handler = Handler(Looper.getMainLooper())
    private val brightnessRunnable = Runnable { applyMaxBrightness() }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.tanker_activity_barcode)

        intent?.getStringExtra(KEY_BARCODE)?.let {
            // Blank strings are skipped, leaving the image untouched. A string that fails Base64
            // or bitmap decoding yields null and clears the image instead of crashing.
            it.takeIf { it.isNotBlank() }?.let {
                findViewById<ImageView>(R.id.barcodeImage).setImageBitmap(
                    runCatching {
                        val decodedBytes: ByteArray = Base64.decode(it, Base64.NO_WRAP)
                        BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                    }.getOrNull()
                )
            }
        }

        intent?.getStringExtra(KEY_DESCRIPTION)?.let {
            findViewById<TextView>(R.id.descriptionTv).text = it
        }

        // Top padding equal to the status bar height keeps the content below the status bar.
        findViewById<ConstraintLayout>(R.id.barcodeContainer).setPadding(0, resources.statusBarHeight, 0, 0)

        findViewById<FrameLayout>(R.id.cancelButton)?.click {
            finish()
        }

        // This check runs on every creation, so the dialog shows again after recreation for as
        // long as permission is missing.
        if (!Settings.System.canWrite(this)) {
            AlertDialog.Builder(this)
                .setMessage(R.string.tanker_brightness_message)
                .setCancelable(true)
                .setNegativeButton(R.string.tanker_btn_cancel, null)
                .setPositiveButton(R.string.tanker_btn_provide) { _, _ ->
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:$packageName")
                    // Request code 100 is matched in onActivityResult, which reapplies brightness
                    // once the permission has been granted.
                    startActivityForResult(intent, 100)
                }.show()
        }
    }

    override fun onStart() {
        super.onStart()
        applyMaxBrightness()
        handler.apply {
            // Removing the runnable first leaves at most one delayed run pending when onStart runs
            // again.
            removeCallbacks(brightnessRunnable)
            postDelayed(brightnessRunnable, TimeUnit.SECONDS.toMillis(60))
        }
    }

    override fun onStop() {
        super.onStop()
        // Restoring happens only when a value was captured. The saved value is kept, so a later
        // start still restores the same original.
        originalBrightness?.let { brightness ->
            window.attributes = window.attributes.apply {
                screenBrightness = brightness
            }
        }
        handler.removeCallbacks(brightnessRunnable)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            applyMaxBrightness()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && Settings.System.canWrite(this)) {
            applyMaxBrightness()
        }
    }

    private fun applyMaxBrightness() {
        if (!Settings.System.canWrite(this)) return
        if (originalBrightness == null) {
            // The brightness is captured only once, so later calls at 1.0f never overwrite the
            // saved original.
            originalBrightness = window.attributes.screenBrightness
        }
        window.attributes = window.attributes.apply {
            // For example, a window left at the default -1 (follow the system setting) is saved as
            // -1, set to 1.0f, and returned to -1 in onStop.
            screenBrightness = 1.0f
        }
    }

    companion object {
        const val KEY_BARCODE = "KEY_BARCODE"
        const val KEY_DESCRIPTION = "KEY_DESCRIPTION"
    }
}
