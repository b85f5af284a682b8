package download

/* The composition root's names for the two halves of a download. */
typealias DownloadNotifier = DownloadManagerFacade
typealias DownloadStorage = DownloadResultHandler
