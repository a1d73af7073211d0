/* Stand-in for an SDK view helper (see ../u3/a_2.kt): children, parent and text of a view. */
package e3

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

object g_2 {
    fun a(view: View): List<View> =
        if (view is ViewGroup) (0 until view.childCount).map { view.getChildAt(it) } else emptyList()

    fun h(view: View): ViewGroup? = view.parent as? ViewGroup

    fun g(view: View): String = (view as? TextView)?.text?.toString() ?: ""
}
