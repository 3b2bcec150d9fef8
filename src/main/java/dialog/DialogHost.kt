package dialog

/** An activity that only hosts dialog screens: told when one of its dialogs is gone, so it can close when none is left. */
interface DialogHost {
    fun onDialogClosed()
}
