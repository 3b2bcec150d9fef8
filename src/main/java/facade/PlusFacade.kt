package facade

/** The SDK's state for the host, as the page's message handler holds it. */
interface PlusFacade
