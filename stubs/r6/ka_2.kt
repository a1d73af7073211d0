/* Stand-in for an SDK value holder (see ../u3/a_2.kt). */
package r6

class ka_2 {
    fun z(): Any = this

    companion object x {
        fun a() = ka_2()
    }
}
