package aboutscreen

/** The about screen takes no arguments. */
class AboutAppArgs
