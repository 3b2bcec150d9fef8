/*
 * Inflates a fixed layout into this FrameLayout and fills its title, subtitle and icon from a
 * HelpNearby. bind hides the title or subtitle when its text is null or blank, and starts a Glide
 * load only when the icon URL is non-blank. Child views are found by id once and then kept in a
 * map.
 */
package ru.elranor.android.sdk.navigator.view.views.charity.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import ru.elranor.android.sdk.navigator.models.data.HelpNearby
import ru.elranor.ui.uimode.TankerImageView
import ru.elranor.ui.uimode.TankerTextView
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R

class CharityComponentView(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {

    /**
     * Views found by id, keyed by that id, so repeated bind calls skip findViewById.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    init {
        View.inflate(context, R.layout.tanker_view_help_nearby, this)
    }

    fun bind(helpNearby: HelpNearby) {
        findCachedView<TankerTextView>(R.id.titleTv)!!.setText(helpNearby.title)
        findCachedView<TankerTextView>(R.id.subtitleTv)!!.setText(helpNearby.subtitle)

        findCachedView<TankerTextView>(R.id.titleTv)!!.showIf(helpNearby.title.isNullOrBlank().not())
        findCachedView<TankerTextView>(R.id.subtitleTv)!!.showIf(helpNearby.subtitle.isNullOrBlank().not())
        // A null or blank iconUrl starts no load, so the image view keeps whatever it showed
        // before.
        helpNearby.iconUrl?.takeIf { it.isNotBlank() }?.let { iconUrl ->
            Glide.with(findCachedView<TankerImageView>(R.id.iconIv)!!)
                .load(iconUrl)
                .into(findCachedView<TankerImageView>(R.id.iconIv)!!)
        }
    }

    /**
     * Returns the cached view for the id, or finds it and caches it. An id that is not found is
     * never cached, so it is searched again on the next call and yields null, which the callers'
     * !! turns into an exception.
     */
    private inline fun <T : View> findCachedView(viewId: Int): T? =
        (viewCache[viewId]
            ?: findViewById<T>(viewId)?.also {
                viewCache[viewId] = it
            }) as? T
}
