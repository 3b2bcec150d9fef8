/*
 * Keeps a list of themed logos and gives each row a square ImageView of the success logo size,
 * tinted with the card colour when one is given. On bind it picks the dark or light image from the
 * theme flow's current value, falling back to the other variant when one is missing, and hands it
 * to the image loader. setItems replaces the whole list and redraws every row. OverlapDecoration,
 * added to the same RecyclerView, pulls each later logo over the one before it.
 */
package success

import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.plus.core.data.common.PlusThemedImage
import com.yandex.plus.ui.core.theme.PlusTheme
import imageloader.ImageLoader
import kotlinx.coroutines.flow.StateFlow
import ru.yandex.mobile.gasstations.R

/** The paid offer's logos in a row, each loaded for the screen's theme, on the card's [backgroundColor]. */
internal class SuccessLogosAdapter(
    private val imageLoader: ImageLoader,
    private val theme: StateFlow<PlusTheme>,
    private val backgroundColor: Int?,
) : RecyclerView.Adapter<SuccessLogosAdapter.LogoHolder>() {

    val logos = mutableListOf<PlusThemedImage>()

    class LogoHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogoHolder {
        val size = parent.resources.getDimensionPixelSize(R.dimen.pay_sdk_success_logo_size)
        return LogoHolder(ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size)
            backgroundColor?.let(::setBackgroundColor)
        })
    }

    override fun onBindViewHolder(holder: LogoHolder, position: Int) {
        val logo = logos[position]
        // The theme is read once per bind and not observed, so a later change in the flow shows
        // only when rows are bound again; AUTO follows the device's night mode.
        val dark = when (theme.value) {
            PlusTheme.DARK -> true
            PlusTheme.LIGHT -> false
            PlusTheme.AUTO -> holder.image.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }
        // Clears the recycled view first, so it never keeps another row's logo while loading or
        // when this logo has neither variant.
        holder.image.setImageDrawable(null)
        (if (dark) logo.dark ?: logo.light else logo.light ?: logo.dark)?.let { imageLoader.load(it).into(holder.image) }
    }

    override fun getItemCount() = logos.size

    fun setItems(items: List<PlusThemedImage>) {
        logos.clear()
        logos.addAll(items)
        // The list is changed in place and no diff is made, so every row is redrawn.
        notifyDataSetChanged()
    }

    /** Every logo after the first is pulled [overlap] pixels over the one before it. */
    class OverlapDecoration(private val overlap: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // With overlap 8, positions 1, 2 and on get a left offset of -8 and position 0 gets
            // none; a view with no adapter position (-1) is left where it is.
            if (parent.getChildAdapterPosition(view) > 0) outRect.left = -overlap
        }
    }
}
