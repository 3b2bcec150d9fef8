/*
 * Shows a promo banner for a DiscountOffer and turns taps on its content into link handling. On a
 * tap it tries the offer's deep link. When the link is handled, it records an analytics event and
 * passes a non-blank deep link to onClick. Child views are found through a per-id cache.
 */
package ru.elranor.android.sdk.navigator.view.views

import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import clicks.setClickAction
import links.LinkHandler
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.models.data.DiscountOffer
import ru.yandex.mobile.gasstations.R

@SuppressLint("ViewConstructor")
class PromocodeUserView(context: Context) : BaseView(context) {

    /**
     * While this is null, taps do nothing.
     */
    var offer: DiscountOffer? = null

    private val viewCache = mutableMapOf<Int, View>()
    private val linkHandler: LinkHandler = LinkHandler(context)
    /**
     * Receives the deep link and the offer's deepLinkTitle as the second argument; defaults to a
     * no-op.
     */
    var onClick: (deeplinkUrl: String, fallbackUrl: String?) -> Unit = { _, _ -> }

    init {
        inflate(context, R.layout.tanker_view_promocode_user, this)

        (findCachedView(R.id.contentView) as ConstraintLayout?)?.setClickAction { _ ->
            val model = offer ?: return@setClickAction

            // A non-null result from handleLink counts as success; on failure there is no
            // analytics event and no callback.
            val isSuccess = linkHandler.handleLink(model.deepLink, model.deepLinkTitle) != null
            model.takeIf { isSuccess }?.let {
                // The logged value falls back from the title to the link and then to the unknown
                // marker.
                Analytics.track(Constants.Event.MiniBanner, mapOf(
                    Constants.EventKey.Open.rawValue to (it.deepLinkTitle ?: it.deepLink ?: Constants.EventKey.Unknown.rawValue)))

                // The callback is skipped when the deep link is null or blank, even though the
                // link was handled.
                it.deepLink.takeIf { !it.isNullOrBlank() }?.let { url ->
                    onClick(url, it.deepLinkTitle)
                }
            }
        }
    }

    /**
     * Only found views are cached, so a missing id is looked up again on every call.
     */
    override fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
