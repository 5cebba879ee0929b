/*
 * Holds a package's namespace, name, version and asset files; each asset reads its whole file into
 * memory to hash it as lowercase hex SHA-256.
 */
package io.syterex.gradle.codeartifact.generic

import java.io.File
import java.security.MessageDigest

internal class GenericPackage(
    val namespace: String,
    val name: String,
    val version: String,
    val assets: List<Asset>,
) {
    class Asset(val name: String, val content: File) {
        fun sha256(): String =
            MessageDigest.getInstance("SHA-256").digest(content.readBytes()).joinToString("") { "%02x".format(it) }
    }
}
