package mapper

import com.apollographql.apollo.api.Input
import com.yandex.plus.core.data.common.PlusThemedImage
import com.yandex.plus.core.data.upsale.Upsale
import fragment.DarkTemplateFragment
import fragment.TemplateFragment
import geolocation.GeoLocationInput
import type.PLATFORM
import type.TargetingInput

/** Maps the plus backend's GraphQL fragments to the SDK's models, and reads what a query takes from a targeting input. */
class GraphQLEntitiesMapper {

    /** The upsale screen's template; the dark theme's heading image is the light one where [dark] gives none. */
    fun TemplateFragment.toTemplate(dark: DarkTemplateFragment?): Upsale.Template = Upsale.Template(
        title, subtitle, offerText, additionalOfferText.orEmpty(), acceptButtonText, rejectButtonText, benefits,
        PlusThemedImage(headingImageUrl, dark?.headingImageUrl ?: headingImageUrl),
    )

    companion object {
        fun extractPlatform(input: TargetingInput): Input<PLATFORM> = input.platform

        /** The user's position, as the region a query is for. */
        fun extractRegion(input: TargetingInput): Input<GeoLocationInput> = input.geoLocation

        fun toLogString(input: TargetingInput): String = "targetingInput=$input"
    }
}
