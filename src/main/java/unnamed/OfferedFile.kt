/* One file that a nearby device offers: its name, its size in bytes, and whether it can run programs. */
package unnamed

data class OfferedFile(val name: String, val size: Long, val risky: Boolean)
