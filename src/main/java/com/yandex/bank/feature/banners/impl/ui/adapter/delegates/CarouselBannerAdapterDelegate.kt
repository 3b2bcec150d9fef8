/*
 * Builds the list delegate that draws a carousel banner: a card with an optional top label, a
 * title, a description, a tinted background, an optional action button and a nested list of
 * images. Each image row is drawn by a second delegate that starts an image load on bind and
 * cancels it when the row leaves the screen. The nested list's layout state lives in the bundle
 * from savedStateBundleProvider, keyed by banner id. It is written when a banner view detaches and
 * read back on the next bind. Attaching reports the banner through onShown, and the button passes
 * its url to onClick.
 */
package com.yandex.bank.feature.banners.impl.ui.adapter.delegates

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.e0_2
import callbacks.ImageDiffCallback
import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.utils.loadInto
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView
import databinding.BankSdkItemCarouselBannerBinding
import databinding.BankSdkItemCarouselImageBinding
import decorations.CarouselItemDecoration
import delegation.AdapterDelegate
import delegation.DelegatesAdapter
import dsl.ViewBindingAdapterDelegate
import entities.CarouselBannerEntity
import models.Banner
import models.ImageModel
import ru.yandex.mobile.gasstations.R
import tracking.TrackableBanner

/**
 * Only items that are CarouselBannerEntity use this delegate. The provider is called on every bind
 * and detach, so it should return the same bundle each time for saved positions to survive.
 */
internal fun carouselBannerAdapterDelegateImpl(
    onClick: (String) -> Unit,
    onShown: (TrackableBanner) -> Unit,
    savedStateBundleProvider: () -> Bundle
): AdapterDelegate<List<Banner>> = ViewBindingAdapterDelegate<CarouselBannerEntity, Banner, BankSdkItemCarouselBannerBinding>(
    viewBinding = { inflater, parent ->
        BankSdkItemCarouselBannerBinding.inflate(inflater, parent, false)
    },
    isForViewType = { item, _, _ ->
        item is CarouselBannerEntity
    },
    binding = {
        bind {
            // The fling listener is cleared on every bind, before e0_2 is applied to the same
            // recycler again.
            binding.imagesRecycler.setOnFlingListener(null)
            e0_2().a(binding.imagesRecycler)
            // Bound views are reused, so without this check each bind would add one more
            // decoration to the same recycler.
            if (binding.imagesRecycler.itemDecorationCount <= 0) {
                binding.imagesRecycler.addItemDecoration(CarouselItemDecoration())
            }
            // Restores the carousel scroll position saved under the banner's id
            binding.imagesRecycler.layoutManager?.onRestoreInstanceState(
                savedStateBundleProvider().getParcelable(item.id)
            )
            // Each bind creates a new image adapter, and ImageDiffCallback computes the list
            // changes asynchronously.
            val imagesAdapter = DelegatesAdapter(
                AsyncDifferConfig.Builder(ImageDiffCallback()).build(),
                imageItemAdapterDelegate()
            ).apply {
                setItems(item.images)
            }
            binding.imagesRecycler.adapter = imagesAdapter
            // A reused view may still show the previous banner's label. The container is therefore
            // set visible or hidden explicitly in both cases.
            item.topBox?.let { topBoxLabel ->
                binding.topBoxText.text = topBoxLabel.text
                // The same resolved colour is used for the label text and, when the background is
                // a GradientDrawable, for its stroke.
                binding.topBoxText.setTextColor(topBoxLabel.color.resolveColor(context))
                (binding.topBoxTextContainer.background as? GradientDrawable)?.let { drawable ->
                    drawable.setStroke(
                        v0.w(
                            binding.root.context,
                            R.dimen.bank_sdk_dashboard_banner_top_box_text_background_stroke_width
                        ),
                        topBoxLabel.color.resolveColor(context)
                    )
                }
                binding.topBoxTextContainer.isVisible = true
            } ?: run {
                binding.topBoxTextContainer.isVisible = false
            }
            binding.bannerTitle.text = item.title
            binding.bannerTitle.setTextColor(item.titleColor.resolveColor(context))
            binding.bannerDesc.text = item.description
            binding.bannerDesc.setTextColor(item.descriptionColor.resolveColor(context))
            binding.bannerLayout.background.setTint(item.backgroundColor.resolveColor(context))
            // A missing button hides the view, so a recycled view cannot show an earlier banner's
            // button.
            item.button?.let { action ->
                binding.actionButton.isVisible = true
                binding.actionButton.render {
                    BankButtonView.State.Content(
                        buttonText = Text.Constant(action.text),
                        background = action.backgroundColor,
                        textColor = action.textColor,
                    )
                }
                binding.actionButton.setOnClickListener {
                    onClick(action.url)
                }
            } ?: run {
                binding.actionButton.isVisible = false
            }
        }

        onViewAttached {
            // This runs on every attach, so a banner scrolled out of view and back in is reported
            // again.
            onShown(item)
        }

        onViewDetached {
            // The state is stored under the same item.id that bind reads. When there is no layout
            // manager, null is stored.
            savedStateBundleProvider().putParcelable(
                item.id,
                binding.imagesRecycler.layoutManager?.onSaveInstanceState()
            )
        }
    },
    layoutInflater = { parent ->
        LayoutInflater.from(parent.context)
    }
)

/**
 * Binds a single carousel image. The current request is kept so it can be disposed on rebind or
 * detach.
 */
private fun imageItemAdapterDelegate(): AdapterDelegate<List<ImageModel>> =
    ViewBindingAdapterDelegate<ImageModel, ImageModel, BankSdkItemCarouselImageBinding>(
        viewBinding = { inflater, parent ->
            BankSdkItemCarouselImageBinding.inflate(inflater, parent, false)
        },
        isForViewType = { item, _, _ ->
            item is ImageModel
        },
        binding = {
            var iconRequest: ImageModel.Request? = null

            bind {
                // Cancels the previous load before the view is reused for a new image
                iconRequest?.dispose()
                iconRequest = item.loadInto(binding.image)
            }

            onViewAttached {
                // Starts the load again if it was stopped when the view left the screen.
                if (iconRequest == null) {
                    iconRequest = item.loadInto(binding.image)
                }
            }

            onViewDetached {
                iconRequest?.dispose()
                // Clearing the request lets the next attach start the load again.
                iconRequest = null
            }
        },
        layoutInflater = { parent ->
            LayoutInflater.from(parent.context)
        }
    )
