package ge0

/** Reports file downloads. */
interface DownloadFileReporter
