/*
 * Opens the barcode activity with an intent that carries a base64 PNG of 40×10 pixels and a
 * description. Before that, the write-settings app op is set to allowed or errored through the
 * AppOpsManager shadow. With the right, the screen must show the decoded image and the text at
 * brightness 1.0, with no dialog, and its cancel button finishes it. Without the right, a dialog
 * shows and the window brightness stays at -1. Each test calls allowWriteSettings before open().
 */
package ru.elranor.android.sdk.navigator

import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.view.activities.BarcodeActivity
import ru.yandex.mobile.gasstations.R
import java.io.ByteArrayOutputStream

/** The payment barcode screen: the server's barcode image at full brightness, or a request for the right to set it. */
@RunWith(RobolectricTestRunner::class)
class BarcodeTest {

    /**
     * The application instance used both for the app-ops shadow and to build the intent.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sets OPSTR_WRITE_SETTINGS for this process's uid and package. MODE_ERRORED stands for a
     * denied right.
     */
    private fun allowWriteSettings(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED,
    )

    private fun open(): BarcodeActivity {
        // PNG is lossless, so the quality value 100 has no effect. The 40-pixel width is what the
        // test later reads back.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // NO_WRAP keeps the base64 text on a single line with no line breaks.
        val intent = Intent(app, BarcodeActivity::class.java)
            .putExtra(BarcodeActivity.KEY_BARCODE, Base64.encodeToString(png, Base64.NO_WRAP))
            .putExtra(BarcodeActivity.KEY_DESCRIPTION, "Show at the pay desk")
        return Robolectric.buildActivity(BarcodeActivity::class.java, intent).setup().get()
    }

    @Test
    fun theBarcodeShowsAtFullBrightnessWhenSettingsMayBeWritten() {
        allowWriteSettings(true)
        val activity = open()

        // The cast fails the test if the image view holds anything other than a BitmapDrawable.
        val image = (activity.findViewById<ImageView>(R.id.barcodeImage).drawable as BitmapDrawable).bitmap
        assertEquals(40, image.width)
        assertEquals("Show at the pay desk", activity.findViewById<TextView>(R.id.descriptionTv).text.toString())
        // 1.0f in the window attributes is the maximum screen brightness.
        assertEquals(1.0f, activity.window.attributes.screenBrightness)
        // A null latest dialog means the screen asked for nothing.
        assertNull(ShadowDialog.getLatestDialog())
        activity.findViewById<android.view.View>(R.id.cancelButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutTheRightToWriteSettingsItAsksForIt() {
        allowWriteSettings(false)
        val activity = open()

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // -1f is WindowManager's BRIGHTNESS_OVERRIDE_NONE, so the screen left the brightness to
        // the system.
        assertEquals(-1f, activity.window.attributes.screenBrightness)
    }
}
