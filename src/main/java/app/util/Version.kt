/*
 * Packs major, minor and patch into one int, so ordering, equality and hashing all compare that
 * single number.
 */
package app.util

class Version(private val major: Int, private val minor: Int, private val patch: Int) : Comparable<Version> {
    private val packed: Int = pack(major, minor, patch)

    private fun pack(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) { "Version components are out of range: $major.$minor.$patch" }

        // Each part takes one byte, e.g. 1.3.72 packs to 65536 + 768 + 72 = 66376.
        return (major shl 16) + (minor shl 8) + patch
    }

    override fun compareTo(other: Version): Int {
        // Differences stay within Int range because each packed value is below 2^24.
        return packed - other.packed
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        val otherVersion = other as? Version ?: return false

        return this.packed == otherVersion.packed
    }

    override fun hashCode(): Int {
        return this.packed
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {
        @JvmField
        val CURRENT = Version(1, 3, 72)
    }
}
