package payconfig

import com.yandex.plus.ui.core.theme.PlusTheme
import component.ComponentHolder
import imageloader.ImageLoader
import kotlinx.coroutines.flow.StateFlow

/** How the host wants the pay screens to look: their themes, the light/dark mode and the image loader. */
class PlusPayConfig(
    val componentHolder: ComponentHolder,
    val theme: StateFlow<PlusTheme>,
    val imageLoader: ImageLoader,
)
