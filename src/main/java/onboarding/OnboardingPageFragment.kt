/*
 * Builds one onboarding page whose icons and texts depend on the shared OnboardingState.variant
 * value, which is read when the view is created. onCreateView only inflates the layout.
 * onViewCreated then checks that each expected child exists, wraps the icon and text views in a
 * binding, and picks icons and strings for the variant. setSideIcons and setRightIcons pass each
 * non-null drawable id to setIconDrawable, which shows or hides one image view. None of the three
 * setters does anything until binding is set. The companion maps a variant to its title and body
 * string ids.
 */
package onboarding

import app.dispatch.OnboardingPageBinding
import common.OnboardingState
import views.ViewLookup

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import ru.syronix.kinoscreen.R

/**
 * One onboarding page. Its icons and texts are chosen by OnboardingState.variant, from 0 to 6.
 */
class OnboardingPageFragment : Fragment() {

    /**
     * Holds the views found in onViewCreated and stays null until then, so the icon setters and
     * the text step skip their work while it is null.
     */
    var binding: OnboardingPageBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ko_fragment_onboarding_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looks up a required child view; a missing one fails with its resource name.
        fun requireChild(id: Int): View =
            ViewLookup.find(id, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // The guidelines and lines are only looked up, not kept, so a layout without any of them
        // fails here with its resource name.
        requireChild(R.id.guidelineBottom)
        requireChild(R.id.guidelineCenter)
        requireChild(R.id.guidelineTop)
        // Each cast throws ClassCastException if the id names a view of another type.
        val ivBottomR = requireChild(R.id.ivBottomR) as ImageView
        val ivCenterR = requireChild(R.id.ivCenterR) as ImageView
        val ivCenterS = requireChild(R.id.ivCenterS) as ImageView
        val ivEndS = requireChild(R.id.ivEndS) as ImageView
        val ivStartS = requireChild(R.id.ivStartS) as ImageView
        val ivTopR = requireChild(R.id.ivTopR) as ImageView
        requireChild(R.id.lineBottom)
        requireChild(R.id.lineTop)
        val subtitleText = requireChild(R.id.subtitle) as TextView
        val titleText = requireChild(R.id.title) as TextView
        // The root is only cast, which throws unless the layout root is a ConstraintLayout; the
        // result is not used.
        view as ConstraintLayout
        binding = OnboardingPageBinding(
            ivBottomR, ivCenterR, ivCenterS, ivEndS, ivStartS, ivTopR,
            subtitleText, titleText
        )

        // Each branch sets only the icons it names, and an icon that is left out keeps its layout
        // state. A variant outside 0 to 6 matches no branch, so every icon keeps what the layout
        // gave it.
        when (OnboardingState.variant) {
            0 -> {
                setSideIcons(start = null, center = R.drawable.ic_emoji_popcorn, end = null)
            }
            1 -> {
                setSideIcons(start = R.drawable.ic_window, center = R.drawable.ic_heart, end = R.drawable.ic_chart_1)
                setRightIcons(bottom = R.drawable.ic_line)
            }
            2 -> {
                setSideIcons(start = R.drawable.ic_chart_3, center = R.drawable.ic_chart_4, end = R.drawable.ic_chart_2)
                setRightIcons(bottom = R.drawable.ic_line)
            }
            3 -> {
                // Here bottom is null, so ivBottomR is left as inflated rather than hidden.
                setRightIcons(top = R.drawable.ic_chart_5, center = R.drawable.ic_line, bottom = null)
            }
            4 -> {
                setRightIcons(top = R.drawable.ic_chart_6, center = R.drawable.ic_chart_7, bottom = R.drawable.ic_line)
            }
            5 -> {
                setSideIcons(start = R.drawable.ic_chart_9, center = R.drawable.ic_chart_10, end = R.drawable.ic_chart_8)
            }
            6 -> {
                setSideIcons(start = null, center = R.drawable.ic_emoji_folder, end = null)
            }
        }

        // For example, variant 2 yields the page3 title and body ids, which become the title and
        // subtitle texts below. Variant 7 yields null, and both texts stay as inflated.
        val resources = getPageTextResource(OnboardingState.variant)
        if (resources != null) {
            val texts = arrayOf(getString(resources[0]), getString(resources[1]))
            if (binding != null) {
                binding!!.titleText.text = texts[0]
                binding!!.subtitleText.text = texts[1]
            }
        }
    }

    /**
     * A missing resource is caught as NotFoundException and treated like a null drawable. A bad id
     * therefore sets the view to GONE, which also frees its layout space, instead of throwing.
     * requireContext throws if the fragment is not attached.
     */
    fun setIconDrawable(icon: ImageView, resId: Int) {
        val context = requireContext()
        val loadedDrawable: Drawable? = try {
            ContextCompat.getDrawable(context, resId)
        } catch (e: Resources.NotFoundException) {
            null
        }
        if (loadedDrawable != null) {
            icon.setImageDrawable(loadedDrawable)
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
        }
    }


    /**
     * Sets drawables of side icons.
     * A null argument leaves that icon unchanged.
     * Otherwise the icon is shown if the resource id resolves to a drawable, and hidden if it does not.
     */
    fun setSideIcons(
        @DrawableRes start: Int? = null,
        @DrawableRes center: Int? = null,
        @DrawableRes end: Int? = null
    ) {
        // Before onViewCreated sets binding, a call returns with no effect.
        if (binding != null) {
            if (start != null) {
                setIconDrawable(binding!!.ivStartS, start)
            }
            if (center != null) {
                setIconDrawable(binding!!.ivCenterS, center)
            }
            if (end != null) {
                setIconDrawable(binding!!.ivEndS, end)
            }
        }
    }

    /**
     * Sets drawables of right icons.
     * A null argument leaves that icon unchanged.
     * Otherwise the icon is shown if the resource id resolves to a drawable, and hidden if it does not.
     */
    fun setRightIcons(
        @DrawableRes top: Int? = null,
        @DrawableRes center: Int? = null,
        @DrawableRes bottom: Int? = null
    ) {
        if (binding != null) {
            if (top != null) {
                setIconDrawable(binding!!.ivTopR, top)
            }
            if (center != null) {
                setIconDrawable(binding!!.ivCenterR, center)
            }
            if (bottom != null) {
                setIconDrawable(binding!!.ivBottomR, bottom)
            }
        }
    }

    /**
     * Index 0 of each array is the title id and index 1 the body id, and onViewCreated reads them
     * in that order.
     */
    companion object {
        /**
         * Returns the title and body string resources for the given page variant.
         */
        private fun getPageTextResource(pageVariant: Int): Array<Int>? {
            // Variant n maps to the strings of page n+1, so 0 gives page1 and 6 gives page7; any
            // other value gives null.
            return when (pageVariant) {
                0 -> arrayOf(R.string.onboarding_page1_title_back, R.string.onboarding_page1_body_back)
                1 -> arrayOf(R.string.onboarding_page2_title_back, R.string.onboarding_page2_body_back)
                2 -> arrayOf(R.string.onboarding_page3_title_back, R.string.onboarding_page3_body_back)
                3 -> arrayOf(R.string.onboarding_page4_title_back, R.string.onboarding_page4_body_back)
                4 -> arrayOf(R.string.onboarding_page5_title_back, R.string.onboarding_page5_body_back)
                5 -> arrayOf(R.string.onboarding_page6_title_back, R.string.onboarding_page6_body_back)
                6 -> arrayOf(R.string.onboarding_page7_title_back, R.string.onboarding_page7_body_back)
                else -> null
            }
        }
    }
}
