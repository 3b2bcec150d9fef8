package toolbar

/** What a page asks the toolbar to show: its [text], and whether back is offered. */
public data class ToolbarState(val text: String, val enableBackButton: Boolean)
