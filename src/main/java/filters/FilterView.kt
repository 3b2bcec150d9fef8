package filters

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.lang.ref.WeakReference
import ru.elranor.android.sdk.navigator.models.data.ViewType
import ru.yandex.mobile.gasstations.view.dialog.DialogView
import ru.yandex.mobile.gasstations.view.map.MapWrapper
import ru.elranor.android.sdk.navigator.view.views.filter.FeatureFlags
import ru.elranor.android.sdk.navigator.view.views.filter.OnFilterSelectedListener

/**
 * The station SDK's filter list in a sheet over the main map. Choosing a filter closes the sheet
 * (unless [listener] is given), and closing it puts the map back where it was before the sheet
 * opened.
 */
@SuppressLint("ViewConstructor")
class FilterView(context: Context, listener: OnFilterSelectedListener?) : DialogView(context, null) {

    /** The map that the sheet moved to keep the visible area above it. */
    var mapWrapperRef: WeakReference<MapWrapper>? = null

    init {
        setContent(
            ru.elranor.android.sdk.navigator.view.views.filter.FilterView(
                context, FeatureFlags(), listener ?: OnFilterSelectedListener { dismiss(true) },
            )
        )
        setContentHeight(tankerSdk.getViewHeight(context, ViewType.FILTER))
    }

    /** Raises the sheet; call once the view is attached. */
    fun show() {
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun dismiss(fireCallbacks: Boolean) {
        mapWrapperRef?.get()?.apply {
            showMode = MapWrapper.ShowMode.Ordinary
            camera.restoreSavedPosition()
        }
        super.dismiss(fireCallbacks)
    }
}
