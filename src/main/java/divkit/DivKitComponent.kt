package divkit

/** The payment SDK's server-driven (DivKit) views of one screen. */
interface DivKitComponent

class DivKitComponentImpl : DivKitComponent
