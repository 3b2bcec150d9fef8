package offerview

import android.annotation.SuppressLint
import android.content.Context
import com.bumptech.glide.Glide
import ru.elranor.android.sdk.navigator.models.response.SearchOffer
import ru.elranor.android.sdk.navigator.view.views.searchonroute.SearchOnRouteStretchView
import ru.elranor.ui.uimode.TankerImageView
import ru.yandex.mobile.gasstations.R

/** One fuel offer of the search on route: a tile sized by the offer, with its title, subtitle and icon. */
@SuppressLint("ViewConstructor")
internal class OfferItemView(context: Context, item: SearchOffer) : SearchOnRouteStretchView(
    context,
    SearchOnRouteStretchView.StretchWidth.values().find { it.value == item.size.width } ?: SearchOnRouteStretchView.StretchWidth.W100,
    SearchOnRouteStretchView.find(item.size.height)
) {
    init {
        title = item.title
        subtitle = item.subtitle
        item.rightIconUrl?.let { Glide.with(this).load(it).into(findViewById<TankerImageView>(R.id.iconIv)) }
    }
}
