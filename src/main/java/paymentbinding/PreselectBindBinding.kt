package paymentbinding

/** The views of the preselect card form: the card binding screen's layout. */
typealias PreselectBindBinding = databinding.BindCardBinding
