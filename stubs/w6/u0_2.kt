/* Stand-in for an SDK settings callback (see ../u3/a_2.kt). */
package w6

interface u0_2 {
    fun e(settings: Any?)
}
