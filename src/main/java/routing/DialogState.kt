package routing

import ru.elranor.navigation.DialogFragmentScreen

/** The dialog that the order sheet shows over its screens; no [screen] closes the dialogs it has open. */
class DialogState(val screen: DialogFragmentScreen?)
