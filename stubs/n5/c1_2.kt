/* Stand-in for the SDK's logger (see ../u3/a_2.kt). */
package n5

import android.util.Log

object c1_2 {
    fun h(message: String) {
        Log.d("Ads", message)
    }
}
