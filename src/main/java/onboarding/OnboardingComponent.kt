package onboarding

/** What the Onboarding feature module offers the messenger once loaded. */
interface OnboardingComponent
