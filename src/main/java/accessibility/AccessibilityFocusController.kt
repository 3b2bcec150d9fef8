package accessibility

/** One per SDK component, shared by its web-view factories, which hand screen-reader focus between their views. */
class AccessibilityFocusController
