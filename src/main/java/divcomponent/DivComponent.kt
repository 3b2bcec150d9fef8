package divcomponent

/** What the Div feature module offers the messenger once loaded. */
interface DivComponent
