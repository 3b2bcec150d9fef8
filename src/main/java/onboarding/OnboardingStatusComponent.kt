package onboarding

/** What the OnboardingStatus feature module offers the messenger once loaded. */
interface OnboardingStatusComponent {
    /** Whether the user has still to go through the onboarding. */
    fun isRequired(): Boolean
}
