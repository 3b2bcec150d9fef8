package toolbarhost

/**
 * A fragment or activity with a toolbar of its own that a screen inside it may hide.
 */
interface ToolbarHost {
    fun setToolbarVisible(visible: Boolean)
}
