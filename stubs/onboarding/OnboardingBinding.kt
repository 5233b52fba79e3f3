// Stand-in for DivKit's overflow-menu holder (renamed, under an onboarding name), which cannot be had here: DivKit is not served.
package onboarding

import menus.OverflowMenuData

class OnboardingBinding(var overflowMenu: OverflowMenuData? = null)
