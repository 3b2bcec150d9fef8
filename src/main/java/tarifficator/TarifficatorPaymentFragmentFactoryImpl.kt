package tarifficator

/** The host's maker of the tarifficator's payment screens, handed to the pay UI's config; the pay UI's router makes its screens itself. */
class TarifficatorPaymentFragmentFactoryImpl
