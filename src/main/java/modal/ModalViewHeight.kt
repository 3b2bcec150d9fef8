package modal

import android.net.Uri

/** The height of a modal web view: a percentage of the screen or a size in dp. */
sealed class ModalViewHeight {
    data class Percent(val value: Int) : ModalViewHeight()

    data class Fixed(val value: Int) : ModalViewHeight()

    companion object {
        /** From a deep link's "modalHeightType" (PERCENT or FIXED) and "modalHeightValue"; null unless both are valid. */
        fun parse(uri: Uri): ModalViewHeight? {
            val value = uri.getQueryParameter("modalHeightValue")?.toIntOrNull() ?: return null
            return when (uri.getQueryParameter("modalHeightType")?.uppercase()) {
                "PERCENT" -> Percent(value)
                "FIXED" -> Fixed(value)
                else -> null
            }
        }
    }
}
