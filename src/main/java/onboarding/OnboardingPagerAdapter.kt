package onboarding

import androidx.fragment.app.FragmentActivity
import pager.PageFragmentAdapter

class OnboardingPagerAdapter(fragment: FragmentActivity) : PageFragmentAdapter(fragment) {

    /**
     * Index of the final page; it must stay equal to getItemCount() - 1.
     */
    val lastPage: Int

    init {
        lastPage = 6
    }

    override fun getItemCount(): Int {
        return 7
    }
}
