package serviceinfoclick

import com.yandex.plus.ui.core.gradient.ResourcesProvider

/** Counts the taps on a view's title; the container opens the service information on the sixth ([onClick]). */
class ServiceInfoClickHandler(
    private val clickCounterConfig: Any?,
    private val resourcesProvider: ResourcesProvider,
    private val onClick: () -> Unit,
)
