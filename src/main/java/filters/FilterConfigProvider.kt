package filters

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.elranor.android.sdk.navigator.data.local.FilterConfig

/** The map's filter as the main screen's view model updates it. */
interface IFilterConfigProvider {
    fun update(config: FilterConfig?)
}

/**
 * Holds the current map filter; the map's layers follow [flow]. A layer shows while no filter is
 * set or the filter's layer type is the layer's id.
 */
class FilterConfigProvider : IFilterConfigProvider {

    private val mutableFlow = MutableStateFlow<FilterConfig?>(null)

    val flow: StateFlow<FilterConfig?> get() = mutableFlow

    val config: FilterConfig? get() = mutableFlow.value

    override fun update(config: FilterConfig?) {
        mutableFlow.value = config
    }

    fun isVisible(layer: Int): Boolean = config?.let { it.layerType == layer } ?: true
}
