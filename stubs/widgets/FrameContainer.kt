// Stand-in for DivKit's FrameContainerLayout (renamed), which cannot be had here: DivKit is not served.
package widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class FrameContainer(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr)
