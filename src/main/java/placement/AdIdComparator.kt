/*
 * Sorts by descending priority: compareValues gets o2 first, so an id with priority 3 sorts before
 * one with priority 1.
 */
package placement

import com.torneno.spring.arcticocean.advert.data.AdId

/** Highest priority first. */
class AdIdComparator : Comparator<AdId> {
    override fun compare(o1: AdId, o2: AdId): Int = compareValues(o2.priority, o1.priority)
}
