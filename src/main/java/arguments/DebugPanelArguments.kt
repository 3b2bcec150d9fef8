package arguments

/** The debug panel takes no arguments. */
class DebugPanelArguments
