package background

import com.yandex.bank.core.utils.ColorModel
import kotlinx.coroutines.flow.Flow

/** The colour a view's background follows, as it changes (e.g. while the app bar collapses). */
interface BackgroundProvider {
    val backgroundColor: Flow<ColorModel>
}
