package agreements

import images.ImageModel

/** One of the user's accounts as a choice shows it. */
data class AgreementSummaryEntity(val id: String, val name: String, val subtitle: String?, val circleImageUrl: ImageModel?)
