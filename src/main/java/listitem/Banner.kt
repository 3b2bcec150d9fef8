package listitem

/** A row of the SDK's feed lists: a div, a loader, an error. */
interface Banner
