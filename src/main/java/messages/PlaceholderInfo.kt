package messages

/** A message as its notification reads it: its author's name and id (the key of the author's placeholder), text and time (ms). */
class PlaceholderInfo(val displayName: String?, val key: String?, val text: String?, val time: Long)
