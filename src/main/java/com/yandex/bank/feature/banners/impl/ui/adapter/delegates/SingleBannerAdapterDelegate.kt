/*
 * Builds a list adapter delegate that inflates a single-banner layout and fills it from a Banner
 * item: image, an optional top label with a colored border, title, description, an optional action
 * button and a tinted background. Optional parts get their visibility set on both branches, so a
 * reused view always reflects the current item. Button clicks go through a ButtonClickListener
 * built from onClick and the button, and showing the view passes the item to onShown.
 */
package com.yandex.bank.feature.banners.impl.ui.adapter.delegates

import android.graphics.drawable.GradientDrawable
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.utils.loadImage
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView
import jq.idempotencyTokenManager
import qo.Banner
import qo.ImageModel
import qq.SingleBannerItemBinding
import ru.yandex.mobile.gasstations.R
import tq.ButtonClickListener
import uq.CommunicationFullScreenInfoBinding
import com.yandex.bank.core.common.ui.delegates.adapterDelegateViewBinding

internal fun singleBannerAdapterDelegate(
    onShown: (idempotencyTokenManager) -> Unit,
    onClick: (link: String) -> Unit
) = adapterDelegateViewBinding<CommunicationFullScreenInfoBinding, Banner, SingleBannerItemBinding>(
    { inflater, parent -> SingleBannerItemBinding.inflate(inflater, parent, false) },
    block = {
        bind {
            with(binding) {
                loadImage(item.image, binding.bannerImage)

                item.topBox?.let { topBox ->
                    topBoxText.text = topBox.text
                    topBoxText.setTextColor(topBox.color.resolveColor(context))

                    // as? yields null when the container background is not a GradientDrawable; the
                    // stroke is then skipped while the text, color and visibility are still set.
                    val backgroundWithStroke = topBoxTextContainer.background as? GradientDrawable
                    // The stroke uses the same resolved color as the label text, so the border
                    // matches the text.
                    backgroundWithStroke?.setStroke(
                        v0.w(
                            binding.root.context,
                            R.dimen.bank_sdk_dashboard_banner_top_box_text_background_stroke_width,
                        ),
                        topBox.color.resolveColor(context),
                    )
                    topBoxTextContainer.isVisible = true
                } ?: kotlin.run {
                    // Views are reused across items, so without this branch a banner lacking
                    // topBox would keep the previous item's label visible.
                    topBoxTextContainer.isGone = true
                }

                bannerTitle.text = item.title
                bannerTitle.setTextColor(item.titleColor.resolveColor(context))

                bannerDesc.text = item.description
                bannerDesc.setTextColor(item.descriptionColor.resolveColor(context))

                item.button?.let { button ->
                    actionButton.isVisible = true
                    actionButton.render {
                        BankButtonView.ViewState.Content(
                            title = Text.Constant(button.text),
                            backgroundTint = button.backgroundColor,
                            textColor = button.textColor,
                        )
                    }
                    actionButton.setOnClickListener(ButtonClickListener(onClick, button))
                } ?: kotlin.run {
                    // Hides a button left visible by a previously bound item that had one.
                    actionButton.isGone = true
                }
                // The tint is reapplied on every bind so each reused container takes the current
                // item's background color.
                bannerContainer.background.setTint(item.backgroundColor.resolveColor(context))
            }
        }

        onViewShown {
            // The whole bound item is passed to onShown each time its view is reported shown.
            onShown(item)
        }

        val iconRequest: ImageModel.Request? = null

        onViewRecycled {
            iconRequest?.dispose()
        }
    }
)
