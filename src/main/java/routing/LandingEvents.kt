package routing

import ru.elranor.android.sdk.navigator.models.data.Refueller

/** The analytics event of a tap on a refueller's landing: its kind and title. */
fun Refueller.Landing.getUserEvent(): String = "refueller.${typeId.name.lowercase()}" + (title?.let { ".$it" } ?: "")
