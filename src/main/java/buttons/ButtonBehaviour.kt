package buttons

import kotlinx.coroutines.flow.Flow

/** What a list's title button says, does on a tap, and when it shows. */
interface ButtonBehaviour {
    val titleRes: Int?

    fun onButtonClick()

    fun canShow(): Flow<Boolean>
}
