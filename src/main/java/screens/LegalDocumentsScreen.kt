package screens

import ru.elranor.android.sdk.navigator.view.navigation.BindAccountScreen

/** Past the accepted MasterPass terms: the phone input that links the MasterPass account. */
fun LegalDocumentsScreen() = BindAccountScreen()
