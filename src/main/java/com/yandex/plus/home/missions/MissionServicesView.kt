/*
 * Shows a row of overlapping service icons on top of OverlappingImagesView. The constructor sets
 * the icon size, overlap offset and outline width, and a mask drawable. setServices first sets the
 * child count to the list size, then loads each service's icon resource into the child at the same
 * index.
 */
package com.yandex.plus.home.missions

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.yandex.plus.home.missions.api.MissionService
import com.yandex.plus.ui.core.OverlappingImagesView
import ru.yandex.mobile.gasstations.R
import views.getDimenPixelSize

class MissionServicesView : OverlappingImagesView {

    /**
     * Holds the last list passed to setServices.
     */
    private var services: List<MissionService>? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        setImageDimensions(
            getDimenPixelSize(R.dimen.plus_sdk_mission_services_icon_size),
            getDimenPixelSize(R.dimen.plus_sdk_mission_services_icon_offset),
            getDimenPixelSize(R.dimen.plus_sdk_mission_services_icon_outline_width)
        )
        setMask(R.drawable.plus_sdk_service_image_background)
    }

    fun setServices(services: List<MissionService>?) {
        // Runs before the loop so the children for each index exist; a null list gives 0 images.
        // With three services, children 0 to 2 each get an icon.
        setImagesCount(services?.size ?: 0)
        this.services = services

        services?.forEachIndexed { index, service ->
            val imageView = getChildAt(index) as? ImageView
            imageView?.let {
                // If the drawable cannot be loaded, the child keeps whatever image it showed
                // before.
                ResourcesCompat.getDrawable(resources, service.iconResId, null)?.let { drawable ->
                    imageView.setImageDrawable(drawable)
                }
            }
        }
    }
}
