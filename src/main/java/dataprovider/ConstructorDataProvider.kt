package dataprovider

import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData

/** Hands a constructor view the data it shows (ConstructorDialogFragment gives the data it was opened with). */
interface ConstructorDataProvider {
    fun getData(): ConstructorViewData
}
