/*
 * Holds a dotted version string and compares versions numerically, part by part.
 */
package com.jaldadex.piaopai.bundleloader

class BundleVersion(version: String?) {

    private val version: String = version ?: ""

    override fun toString(): String = version

    fun lessThan(other: BundleVersion): Boolean {
        // Parts that are not integers count as 0, so "1.x" becomes [1, 0].
        val left = version.split(".").map { it.toIntOrNull() ?: 0 }
        val right = other.version.split(".").map { it.toIntOrNull() ?: 0 }
        for ((l, r) in left.zip(right)) {
            if (l < r) return true
            if (r < l) return false
        }
        // When all shared parts match, the longer version is greater: "1.2" is less than "1.2.0".
        return right.size > left.size
    }

    fun lessThanOrEqual(other: BundleVersion): Boolean = equals(other) || lessThan(other)

    fun equals(other: BundleVersion): Boolean = version == other.version
}
