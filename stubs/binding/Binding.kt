// Stand-in for DivKit's BindingContext, CompositeLogId and binding event (renamed), which cannot be had here: DivKit is not served.
package binding

import android.view.View
import tags.DataTag

class BindingContext(val rootView: View?, val resolver: Any?)

class CompositeLogId(val dataTag: String)

class DataBinding(val tag: DataTag, val data: Any?)
