package onboarding

/** What the OnboardingStatus feature module offers the messenger once loaded. */
interface OnboardingStatusComponent
