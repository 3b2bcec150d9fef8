package telemost

/** What the Telemost feature module offers the messenger once loaded. */
interface TelemostComponent
