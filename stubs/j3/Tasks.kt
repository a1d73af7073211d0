/* Stand-ins for an SDK feature and its task (see ../u3/a_2.kt). */
package j3

/** The feature the crash shield guards. */
class d_2

object e_2 {
    @JvmField
    val w: Any = "consent"
}
