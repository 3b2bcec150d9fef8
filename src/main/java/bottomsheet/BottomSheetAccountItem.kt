package bottomsheet

import images.ImageModel

/** One of the user's accounts as a row of the accounts sheet. */
data class BottomSheetAccountItem(
    val profileId: String,
    val title: String,
    val subtitle: String?,
    val imageUrl: ImageModel,
    val description: String?
)
