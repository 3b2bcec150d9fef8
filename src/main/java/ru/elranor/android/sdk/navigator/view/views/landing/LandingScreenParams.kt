/*
 * Serializable value holder for the settings of a landing screen. equals and hashCode both cover
 * all six properties, so instances with equal values behave as equal keys in maps and sets.
 */
package ru.elranor.android.sdk.navigator.view.views.landing

class LandingScreenParams(
    val url: String,
    val title: String?,
    val subtitle: String?,
    val actionBtnUrl: String?,
    val actionBtnTitle: String?,
    val canGoBack: Boolean
): java.io.Serializable {

    override fun toString(): String {
        return "LandingScreenParams(url=$url, title=$title, subtitle=$subtitle, actionBtnUrl=$actionBtnUrl, actionBtnTitle=$actionBtnTitle, canGoBack=$canGoBack)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LandingScreenParams) return false

        if (url != other.url) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (actionBtnUrl != other.actionBtnUrl) return false
        if (actionBtnTitle != other.actionBtnTitle) return false
        if (canGoBack != other.canGoBack) return false

        return true
    }

    /**
     * Each null property adds 0 and canGoBack adds 1 or 0. With every nullable property null and
     * canGoBack false, the result is url.hashCode() * 31^5.
     */
    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (actionBtnUrl?.hashCode() ?: 0)
        result = 31 * result + (actionBtnTitle?.hashCode() ?: 0)
        result = 31 * result + (if (canGoBack) 1 else 0)
        return result
    }


}
