/*
 * Shows a full-tank settings list with a tank-volume row (current litres as subtitle), a guide row
 * and separators. Tapping the volume row opens TankSizeChangerScreen through the retained
 * TankerRouter and listens for "RESULT_TANK_VOLUME_CHANGED". A Double result is saved to
 * SettingsPreferenceStorage and the list is rebuilt from it. The router gets its navigator in
 * onResumeFragments and is paused in onPause. The result listener is disposed before each new
 * subscription and in onDestroy.
 */
package ru.elranor.android.sdk.navigator.view.activities

import android.os.Bundle
import android.view.MenuItem
import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import ru.elranor.android.sdk.navigator.di.SdkComponent
import navigation.RouterResumeCallback as ActivityNavigator
import retained.attach
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router
import routing.TankerRouter
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.models.data.OrderRangeItem
import ru.elranor.android.sdk.navigator.models.data.UserOrder
import ru.elranor.android.sdk.navigator.view.adapters.InfoAdapter
import ru.elranor.android.sdk.navigator.view.navigation.TankSizeChangerScreen
import ru.yandex.mobile.gasstations.R

class FullTankActivity : BaseActivity(), InfoAdapter.OnItemClickListener, BaseRouterProvider {

    /**
     * Kept so the previous listener can be disposed before a new one is added, leaving at most one
     * listener from this activity.
     */
    private var tankVolumeSubscription: ResultListenerHandler? = null

    private val router: TankerRouter by lazy { attach(this, TankerRouter()) }
    private val prefStorage by lazy { SettingsPreferenceStorage(this) }
    private val settingsService by lazy { (TankerSdk.sdkComponent as SdkComponent).settingsService }
    private lateinit var infoAdapter: InfoAdapter

    override fun getRouter(): Router = router

    /**
     * Rows are rebuilt from scratch on every volume change. In a light theme an extra separator
     * goes at index 0, giving four rows: separator, volume, guide, separator. In a dark theme
     * there are three.
     */
    private fun buildInfoItems(fullTankSize: Double): MutableList<InfoAdapter.InfoItem> = mutableListOf(
        InfoAdapter.InfoItem(
            "SET_TANK_VOLUME",
            getString(R.string.tanker_fulltank_set),
            subtitle = getString(R.string.litre_unit, fullTankSize)
        ),
        InfoAdapter.InfoItem(
            "GUIDE",
            getString(R.string.tanker_fulltank_guide)
        ),
        InfoAdapter.InfoItem(type = InfoAdapter.InfoType.SEPARATOR),
    ).apply {
        if (!TankerSdk.isDarkTheme) {
            add(
                0,
                InfoAdapter.InfoItem(type = InfoAdapter.InfoType.SEPARATOR)
            )
        }
    }

    private fun subscribeTankVolumeChanges() {
        tankVolumeSubscription?.dispose()
        // Results that are not a Double are ignored and leave both the stored size and the list
        // unchanged.
        tankVolumeSubscription = router.addResultListener("RESULT_TANK_VOLUME_CHANGED") { data ->
            (data as? Double)?.let { tankSize ->
                prefStorage.setFullTankSize(tankSize)
                infoAdapter.updateItems(buildInfoItems(tankSize))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered on every creation, so a new instance of the activity also handles the volume
        // result.
        subscribeTankVolumeChanges()
        setContentView(R.layout.tanker_activity_full_tank)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()

        // 60.0 litres is shown when no full-tank size has been stored yet.
        infoAdapter = InfoAdapter(
            buildInfoItems(prefStorage.getFullTankSize(60.0)),
            this
        )

        findViewById<RecyclerView>(R.id.listview).apply {
            // With no animator, updateItems swaps the rows without change animations.
            itemAnimator = null
            setHasFixedSize(true)
            adapter = infoAdapter
        }
    }

    override fun onDestroy() {
        tankVolumeSubscription?.dispose()
        super.onDestroy()
    }

    override fun onItemClick(item: InfoAdapter.InfoItem) {
        when (item.id) {
            "SET_TANK_VOLUME" -> {
                // Subscribing again first disposes the old listener, so repeated taps do not stack
                // callbacks.
                subscribeTankVolumeChanges()
                router.navigateTo(
                    TankSizeChangerScreen(
                        Constants.FullTankSource.Menu,
                        0.0,
                        settingsService.getSettings()?.orderRange?.litre ?: OrderRangeItem(),
                        UserOrder(),
                        false,
                        null
                    )
                )
            }
            "GUIDE" -> startActivity(
                ActionWebActivity.createIntent(
                    this,
                    getString(R.string.tanker_fulltank_landing_url),
                    getString(R.string.tanker_fulltank_guide)
                )
            )
            else -> Unit
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this screen instead of going through the router.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Paired with setNavigator in onResumeFragments: the router is paused while the activity
        // is not resumed.
        router.pause()
        super.onPause()
    }

    override fun onResumeFragments() {
        // A fresh navigator bound to this instance is set on each resume.
        router.setNavigator(ActivityNavigator(this))

        super.onResumeFragments()
    }

    companion object {

        const val DEFAULT_CODE = 0

    }

}
