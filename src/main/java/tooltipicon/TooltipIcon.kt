package tooltipicon

import images.ImageModel

/** The picture at a tooltip's end. */
data class TooltipIcon(val image: ImageModel)
