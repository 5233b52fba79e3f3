package common

/** The page variant (0..6) that the next OnboardingPageFragment shows; OnboardingPagerAdapter sets it. */
object ActivityExtensions {
    var variant = 0
}
