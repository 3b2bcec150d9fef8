package localresources

/** The resources that the home page takes from the app instead of loading them. */
interface LocalResourcesProvider
