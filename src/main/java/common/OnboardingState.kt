/*
 * A single global variable; the last value set wins for every reader.
 */
package common

/** The page variant (0..6) that the next OnboardingPageFragment shows; OnboardingPagerAdapter sets it. */
object OnboardingState {
    var variant = 0
}
