package modallisteners

/** Told when a modal sheet is dismissed, and whether it had the full height. */
public fun interface ModalViewCallback {
    public fun onDismiss(isFullHeight: Boolean)
}
