/*
 * Orders results by their id's priority, highest first; for priorities 3 and 1, 3 sorts first.
 */
package app.ads.manager

import result.NativeAdResult
import java.util.Comparator

// 按优先级从高到低排序
class PriorityComparator : Comparator<NativeAdResult> {

    override fun compare(o1: NativeAdResult, o2: NativeAdResult): Int {
        return compareValues(o2.adId.priority, o1.adId.priority)
    }
}
