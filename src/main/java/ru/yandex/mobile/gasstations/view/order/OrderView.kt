/*
 * A bottom-sheet dialog that hosts the fuel order flow. The init block builds the flow's URL list
 * from an experiment value, sets the flow as content and takes its height from the SDK. While
 * attached, the view is the SDK's close handler and the sheet expands. Detaching unregisters it.
 * The close and collapse calls both hide the sheet.
 */
package ru.yandex.mobile.gasstations.view.order

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetBehavior
import metrics.Dimens
import ru.elranor.android.sdk.navigator.api.CloseHandler as FlowHost
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.api.TankerOrderScreenConfig
import ru.elranor.android.sdk.navigator.models.data.MapObject
import ru.elranor.android.sdk.navigator.models.data.ViewType
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.dialog.DialogView

/**
 * The lint check is suppressed because the constructor takes custom parameters instead of the
 * standard view constructor signatures.
 */
@SuppressLint("ViewConstructor")
class OrderView(
    context: Context,
    stationId: String?,
    val stationPoint: MapObject?,
    val openedState: OpenedState,
    stationInfo: StationInfo?
) : DialogView(context, null), FlowHost {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    init {
        // The list stays empty unless the experiment holds a non-blank landing URL. In that case
        // it gets one Landing entry.
        var urls = emptyList<Any>()
        val landingUrl = TankerSdk.experiments[Constants.Experiment.LandingUrl.rawValue] as String?
        landingUrl?.takeIf { it.isNotBlank() }?.let {
            urls = urls + TankerOrderScreenConfig.Landing(it)
        }
        // A fixed id together with isSaveEnabled lets Android save and restore this view's state.
        setId(R.id.order_view)
        isSaveEnabled = true
        // The fourth argument is false only for HAND. The station id comes from stationInfo when
        // present and otherwise from the constructor.
        setContent(
            FuelFlowView(
                TankerSdk.themeConfig.themedContext(context),
                urls,
                null,
                openedState != OpenedState.HAND,
                stationInfo?.station?.id ?: stationId,
                stationInfo
            )
        )
        setContentHeight(tankerSdk.getViewHeight(context, ViewType.ORDER))
    }

    override fun collapse() {
        // Hides only an unlocked sheet; close() below hides unconditionally.
        if (behavior?.locked != true) {
            behavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers this view so the SDK can call close and collapse on it. The handler is cleared
        // again on detach.
        TankerSdk.closeable = this

        // Sets the top offset for scrollable content to 80 dp.
        setScrollableTopOffset(80 * Dimens.dpi)
        setScroll(true)

        // The sheet starts hidden (DialogView) and rises once attached.
        post { behavior?.state = BottomSheetBehavior.STATE_EXPANDED }
    }

    override fun onDetachedFromWindow() {
        // The handler is cleared before super runs, so the SDK holds no reference to a detached
        // view.
        TankerSdk.closeable = null
        super.onDetachedFromWindow()
    }

    /**
     * Of these values, only HAND changes how the flow is built. The other two behave the same.
     */
    enum class OpenedState {
        HAND,
        RADAR,
        HAND_FROM_PAYMENT_RADIUS
    }

    override fun setScrollEnabled(aBoolean: Boolean) {
        setScroll(aBoolean)
    }

    override fun close() {
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }
}
