/* Stand-in for an SDK error report (see ../u3/a_2.kt): saved as JSON in the app's files dir. */
package r3

import com.torneno.spring.arcticocean.applife.App
import org.json.JSONObject
import java.io.File

class b_2(private val cause: String?, private val stack: String) {
    private val timestamp = System.currentTimeMillis()

    /** Saves the report as anr_reports/anr_<time>.json. */
    fun d() {
        val dir = File(App.instance.filesDir, "anr_reports").apply { mkdirs() }
        val json = JSONObject().put("cause", cause).put("stack", stack).put("timestamp", timestamp)
        File(dir, "anr_$timestamp.json").writeText(json.toString())
    }
}
