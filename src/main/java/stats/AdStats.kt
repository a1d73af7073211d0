/*
 * Keeps today's ad show and click counts in AppStore, tied to a stored day string. Reads return 0
 * once that day is no longer today. The first write on a new day zeroes both counts and stores the
 * new day.
 */
package stats

import com.torneno.spring.arcticocean.applife.App
import store.AppStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Install time and today's ad show and click counts; the counts start from 0 on a new day. */
object AdStats {
    private const val DAY = "ocean_today_ad_day"
    private const val SHOWS = "ocean_today_ad_show_times"
    private const val CLICKS = "ocean_today_ad_click_times"

    val installTime: Long
        get() = App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).firstInstallTime

    var todayShows: Int
        get() = count(SHOWS)
        set(value) = save(SHOWS, value)

    var todayClicks: Int
        get() = count(CLICKS)
        set(value) = save(CLICKS, value)

    /**
     * Year, month and day as eight digits; Locale.US keeps the digits ASCII on any device locale.
     */
    private fun today() = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /**
     * A stale day only makes the read return 0; the stored values stay until the next save.
     */
    private fun count(key: String) = if (AppStore.getString(DAY) == today()) AppStore.getInt(key) else 0

    fun save(key: String, value: Int) {
        // The reset happens before the write, so setting todayShows to 1 on a new day leaves
        // todayClicks at 0.
        if (AppStore.getString(DAY) != today()) {
            AppStore.putInt(SHOWS, 0)
            AppStore.putInt(CLICKS, 0)
            AppStore.putString(DAY, today())
        }
        AppStore.putInt(key, value)
    }
}
