/*
 * Full-screen activity that shows the LongDistanceData carried in its intent and lets the user
 * pick what to do next. Each of the four clickable views logs an analytics event, sets the view
 * model's pendingAction to a LongDistanceManager.ActionType and closes the router. The view model
 * passes that action on when it is cleared. A back press logs a hidden event and closes without
 * setting any action. The router is attached in onResumeFragments and detached in onPause.
 */
package ru.elranor.android.sdk.navigator.view.views.station.longdistance

import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import base.BaseActivity
import routing.RouterFactory.create as createRouter
import clicks.throttleFirstClick as setUniqueClickListener
import navigation.LongDistanceRouterFactory
import navigation.Router
import navigation.RouterResumeCallback as RouterAttachment
import navigation.attach
import navigation.close
import navigation.detach
import viewmodels.createViewModel as provideViewModel
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.domain.managers.LongDistanceManager
import ru.elranor.android.sdk.navigator.models.data.LongDistanceData
import ru.yandex.mobile.gasstations.R
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.analytics.EventLogger

internal class LongDistanceActivity : BaseActivity() {

    /**
     * Reading is deferred until first use in onCreate. If the extra is missing or has the wrong
     * type, extractData throws.
     */
    private val longDistanceData: LongDistanceData by lazy {
        extractData(intent)
    }

    /**
     * The same router instance goes into the view model factory and into attach and detach.
     */
    private val router: Router by lazy {
        createRouter(
            this,
            LongDistanceRouterFactory()
        )
    }

    /**
     * Assigned in onCreate, so any handler that runs before then would hit an uninitialized
     * lateinit.
     */
    internal lateinit var viewModel: LongDistanceViewModel

    /**
     * The value comes from a boolean resource and so follows the device's resource qualifiers.
     */
    fun isTablet() = resources.getBoolean(R.bool.tanker_is_tablet)

    override fun onBackPressed() {
        // The close goes through the view model's router rather than the activity field.
        // pendingAction is left as it was, usually null.
        val model = viewModel
        EventLogger.log(Constants.EventKey.Hidden.rawValue, "", Analytics, Constants.Event.LongDistance)
        model.router.close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tanker_view_long_distance)

        // The factory gets this activity's router and the long-distance manager from
        // TankerSdk.sdkComponent, which must be an SdkComponent.
        viewModel = provideViewModel(
            this,
            LongDistanceViewModel::class.java,
            LongDistanceViewModel.Factory(
                router,
                (TankerSdk.sdkComponent as SdkComponent).longDistanceManager()
            )
        )

        // The back row chooses another station. Every handler here is registered through
        // throttleFirstClick, imported as setUniqueClickListener.
        findViewById<LinearLayout>(R.id.backButtonLL).setUniqueClickListener {
            val model = viewModel
            Analytics.logEvent(Constants.LongDistanceEvent.Close)
            model.pendingAction = LongDistanceManager.ActionType.ChooseOtherStation
            model.router.close()
        }

        findViewById<Button>(R.id.refuelAnotherBtn).setUniqueClickListener {
            val model = viewModel
            Analytics.logEvent(Constants.LongDistanceEvent.RefuelAnother)
            model.pendingAction = LongDistanceManager.ActionType.RefuellingOther
            model.router.close()
        }

        findViewById<Button>(R.id.refuelSelfBtn).setUniqueClickListener {
            val model = viewModel
            Analytics.logEvent(Constants.LongDistanceEvent.RefuelSelf)
            model.pendingAction = LongDistanceManager.ActionType.RefuellingSelf
            model.router.close()
        }

        // Tapping the frame logs the same hidden event as a back press, but it also records
        // CloseScreen.
        findViewById<ConstraintLayout>(R.id.longDistanceFrame).setUniqueClickListener {
            val model = viewModel
            EventLogger.log(Constants.EventKey.Hidden.rawValue, "", Analytics, Constants.Event.LongDistance)
            model.pendingAction = LongDistanceManager.ActionType.CloseScreen
            model.router.close()
        }

        // All visible texts come from the intent's LongDistanceData, which is where the lazy
        // extraction first happens.
        findViewById<TextView>(R.id.titleTv).text = longDistanceData.title
        findViewById<TextView>(R.id.subTitleTv).text = longDistanceData.subTitle
        findViewById<Button>(R.id.refuelSelfBtn).text = longDistanceData.buttonTextRefuelingMyself
        findViewById<Button>(R.id.refuelAnotherBtn).text = longDistanceData.buttonTextRefuelingOther
        findViewById<TextView>(R.id.backButtonTv).text = longDistanceData.backButtonText
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // onResumeFragments runs after the activity's fragments have resumed, so the router
        // attaches only once they are ready.
        router.attach(RouterAttachment(this))
    }

    override fun onPause() {
        router.detach()
        super.onPause()
    }

    companion object {
        internal const val EXTRA_STATION = "EXTRA_STATION"

        /**
         * Either branch can give null, from a missing extra or a failed cast, and the trailing !!
         * turns that into a NullPointerException.
         */
        internal fun extractData(intent: Intent): LongDistanceData {
            // The typed getSerializableExtra overload exists only from API 33 on
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(EXTRA_STATION, LongDistanceData::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(EXTRA_STATION) as? LongDistanceData
            }!!
        }
    }
}
