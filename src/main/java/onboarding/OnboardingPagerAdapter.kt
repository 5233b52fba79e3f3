/*
 * Supplies seven onboarding pages to a ViewPager2 and writes each position into the shared
 * OnboardingState.variant just before creating the page fragment that reads it.
 */
package onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import common.OnboardingState

class OnboardingPagerAdapter(fragment: FragmentActivity) : FragmentStateAdapter(fragment) {

    val lastPage: Int

    init {
        lastPage = 6
    }

    override fun getItemCount(): Int {
        return 7
    }

    override fun createFragment(position: Int): Fragment {
        OnboardingState.variant = position
        return OnboardingPageFragment()
    }
}
