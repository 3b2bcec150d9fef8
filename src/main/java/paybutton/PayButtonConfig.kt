package paybutton

/** How the native pay button of a page looks. */
interface PayButtonConfig
