package webpolicy

/** What a page's web view is allowed. */
interface WebViewPolicy
