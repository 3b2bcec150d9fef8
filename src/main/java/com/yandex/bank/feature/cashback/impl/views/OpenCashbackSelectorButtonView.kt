/*
 * Builds a frame view that inflates a cashback selector item layout into itself and binds its five
 * child views into a UserCardsButtonBinding. It also exposes an adapter that shows
 * CashbackSelectorCategoryEntity items as images. Initializers run in declaration order, so the
 * first init block must set binding before the second one reads binding.imageRecycler. Every touch
 * is intercepted by this view, so children never receive touch events. selectCategoryListener is
 * only stored here, never invoked.
 */
package com.yandex.bank.feature.cashback.impl.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.utils.loadInto
import dimens.dpToPx
import com.yandex.bank.feature.cashback.impl.entities.CashbackSelectorCategoryEntity
import ru.elranor.recycler.SpacingItemDecoration
import images.ImageModel
import ru.yandex.mobile.gasstations.R

class OpenCashbackSelectorButtonView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    /**
     * Callback contract for reporting a chosen category by its string id.
     */
    interface SelectCategoryListener {
        fun onCategorySelected(categoryId: String)
    }

    /**
     * Assigned once in the first init block; construction fails instead of leaving it unset.
     */
    internal val binding: UserCardsButtonBinding

    init {
        // Inflated with attachToRoot false and then added explicitly, so root is the layout's own
        // top view, which the binding later casts to ConstraintLayout.
        val root = LayoutInflater.from(context).inflate(R.layout.bank_sdk_select_new_cashback_item, this, false)
        addView(root)
        // Child views are looked up one by one; the first missing one is reported by its id
        var missingId = R.id.description
        // Stays null unless all five lookups succeed.
        var inflated: UserCardsButtonBinding? = null
        val description = ViewBindings.findChildViewById<TextView>(root, R.id.description)
        if (description != null) {
            missingId = R.id.image
            val image = ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.image)
            if (image != null) {
                missingId = R.id.imageRecycler
                val imageRecycler = ViewBindings.findChildViewById<RecyclerView>(root, R.id.imageRecycler)
                if (imageRecycler != null) {
                    missingId = R.id.itemsText
                    val itemsText = ViewBindings.findChildViewById<TextView>(root, R.id.itemsText)
                    if (itemsText != null) {
                        missingId = com.yandex.passport.R.id.title
                        val title = ViewBindings.findChildViewById<TextView>(root, com.yandex.passport.R.id.title)
                        if (title != null) {
                            inflated = UserCardsButtonBinding(
                                root as ConstraintLayout,
                                description,
                                image,
                                imageRecycler,
                                itemsText,
                                title
                            )
                        }
                    }
                }
            }
        }
        // On failure missingId holds only the first absent id, since later lookups are never
        // reached; for example, a layout lacking imageRecycler reports that resource name even if
        // itemsText is also missing.
        binding = inflated
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    /**
     * The delegate handles only CashbackSelectorCategoryEntity entries of the Any list; each item
     * view is one AppCompatImageView serving as both binding root and image.
     */
    internal val iconsAdapter = ListDelegationAdapter<List<Any>>(
        adapterDelegateViewBinding<CashbackSelectorCategoryEntity, Any, CashbackIconItemBinding>(
            { inflater, parent ->
                val view = inflater.inflate(R.layout.bank_sdk_cashback_icon_view_item, parent, false) as AppCompatImageView
                CashbackIconItemBinding(view, view)
            }
        ) {
            // Per-holder image load, overwritten on every bind so only the latest request is kept.
            var iconRequest: ImageModel.Request? = null
            bind {
                iconRequest = item.image.loadInto(binding.cashbackItemImage)
            }
            onViewRecycled {
                // Releases the last request started by bind; a holder that was never bound leaves
                // it null and nothing is disposed.
                iconRequest?.dispose()
            }
        }
    )

    var selectCategoryListener: SelectCategoryListener? = null

    /**
     * Runs after binding is set; spaces recycler items by 12 dp converted to pixels.
     */
    init {
        binding.imageRecycler.addItemDecoration(SpacingItemDecoration(12.dpToPx))
    }

    /**
     * Returning true for every event, null included, routes all touches to this view's own
     * handling, so the recycler cannot scroll and children get no clicks.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }
}
