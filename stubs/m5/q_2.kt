/* Stand-in for SDK settings (see ../u3/a_2.kt). */
package m5

class q_2 {
    var applied = false
        private set

    fun C0() {
        applied = true
    }
}
