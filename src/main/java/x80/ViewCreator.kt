package x80

/** Makes the views the SDK shows outside its layouts. */
class ViewCreator
