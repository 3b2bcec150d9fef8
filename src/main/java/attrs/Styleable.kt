/*
 * Exposes the ScrollingImageView styleable attribute array as a static Java field.
 */
package attrs

import ru.yandex.mobile.gasstations.R

object Styleable {
    @JvmField
    val ScrollingImageView: IntArray = R.styleable.ScrollingImageView
}
