package telemost

/** The meetings (Telemost) of the messenger; this host has no meeting service. */
interface Telemost {
    /** A screen's meeting indication: [bind] shows the ongoing meeting, if any. */
    fun interface TelemostUi {
        fun bind()
    }
}
