/*
 * Shows a long-distance prompt built from the LongDistanceData in the launch intent and reports
 * the user's choice back to the caller. Each of the two buttons logs an analytics event, stores a
 * LongDistanceAlert as the activity result and closes through the router. Tapping the background
 * frame logs a hidden event and closes without setting a result. The companion extension lets the
 * caller read the alert from the returned intent, using the same bundle key that finishWithAlert
 * writes.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.longdistance

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ru.elranor.android.sdk.navigator.Constants.Event
import ru.elranor.android.sdk.navigator.Constants.EventKey
import ru.elranor.android.sdk.navigator.Constants.LongDistanceEvent
import ru.elranor.android.sdk.navigator.models.data.LongDistanceAlert
import ru.elranor.android.sdk.navigator.models.data.LongDistanceData
import ru.yandex.mobile.gasstations.R
import extensions.createRouter
import extensions.setClickListener
import ru.elranor.android.sdk.navigator.analytics.Analytics
import logging.EventLogger
import base.BaseActivity
import navigation.DefaultRouterFactory
import navigation.Router
import navigation.RouterResumeCallback

internal class LongDistanceActivity : BaseActivity() {

    /**
     * Read on first access, which happens in onCreate; if the launch intent lacks EXTRA_STATION or
     * holds another type, the !! in extractLongDistanceData throws NullPointerException.
     */
    private val longDistanceData by lazy {
        intent.extractLongDistanceData()
    }
    private val router: Router by lazy { createRouter(this, DefaultRouterFactory()) }

    override val isTablet: Boolean
        get() = resources.getBoolean(R.bool.tanker_is_tablet)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tanker_view_long_distance)

        findViewById<Button>(R.id.refuelAnotherBtn).setClickListener {
            Analytics.reportEvent(LongDistanceEvent.RefuelAnother)
            // The result is set before router.close() so the caller receives RefuelAnother when
            // the activity finishes.
            finishWithAlert(LongDistanceAlert.RefuelAnother)
            router.close()
        }

        findViewById<Button>(R.id.refuelSelfBtn).setClickListener {
            Analytics.reportEvent(LongDistanceEvent.RefuelSelf)
            finishWithAlert(LongDistanceAlert.RefuelSelf)
            router.close()
        }

        // Dismissing through the frame sets no result, so the caller gets Android's default
        // RESULT_CANCELED with no alert, unlike the two buttons.
        findViewById<ConstraintLayout>(R.id.longDistanceFrame).setClickListener {
            EventLogger.logEvent(
                EventKey.Hidden.rawValue,
                "",
                Analytics,
                Event.LongDistance
            )
            router.close()
        }

        findViewById<TextView>(R.id.titleTv).text = longDistanceData.title
        findViewById<TextView>(R.id.subTitleTv).text = longDistanceData.subTitle
        findViewById<Button>(R.id.refuelSelfBtn).text = longDistanceData.buttonTextRefuelingMyself
        findViewById<Button>(R.id.refuelAnotherBtn).text = longDistanceData.buttonTextRefuelingOther
    }

    override fun onPause() {
        router.pause()
        super.onPause()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // A navigator bound to this activity is attached on every fragment resume, pairing with
        // router.pause() in onPause.
        router.setNavigator(RouterResumeCallback(this))
    }

    private fun finishWithAlert(
        longDistanceAlert: LongDistanceAlert
    ) {
        val newIntent = Intent()
        val bundle = Bundle()
        // This key must match the one read by extractLongDistanceAlert, and LongDistanceAlert
        // travels as a Serializable.
        bundle.putSerializable("EXTRAS_LONG_DISTANCE_ACTION", longDistanceAlert)
        newIntent.putExtras(bundle)
        setResult(Activity.RESULT_OK, newIntent)
    }

    /**
     * API 33 and above use the typed getSerializableExtra, while older versions use the untyped
     * one with a safe cast; in both cases a missing value ends as null and the !! throws.
     */
    private fun Intent.extractLongDistanceData(): LongDistanceData =
        (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSerializableExtra("EXTRA_STATION", LongDistanceData::class.java)
            } else {
                getSerializableExtra("EXTRA_STATION") as? LongDistanceData
            }
        )!!

    companion object {
        /**
         * Returns null when the intent carries no extras, or when the stored value is missing or
         * is not a LongDistanceAlert.
         */
        fun Intent.extractLongDistanceAlert(): LongDistanceAlert? =
            extras?.let { bundle ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getSerializable("EXTRAS_LONG_DISTANCE_ACTION", LongDistanceAlert::class.java)
                } else {
                    bundle.getSerializable("EXTRAS_LONG_DISTANCE_ACTION") as? LongDistanceAlert
                }
            }
    }
}
