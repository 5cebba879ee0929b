/*
 * Splits a CodeArtifact repository URL into domain, owner, region and repository, and opens a
 * client in that region.
 */
package io.syterex.gradle.codeartifact

import aws.sdk.kotlin.services.codeartifact.CodeArtifactClient

// A repository as named by its CodeArtifact URL.
internal class CodeArtifactEndpoint(
  val url: String,
  val domain: String,
  val domainOwner: String,
  val region: String,
  val repository: String,
) {
  companion object {
    /**
     * The owner must be twelve digits followed by .d., so my-domain-111122223333 splits into
     * my-domain and 111122223333; the path segment before the repository is matched but not kept.
     */
    private val urlPattern =
      Regex("""https://([a-z0-9-]+)-(\d{12})\.d\.codeartifact\.([a-z0-9-]+)\.amazonaws\.com/\w+/([^/]+)/?""")

    fun fromUrl(url: String): CodeArtifactEndpoint {
      val match = requireNotNull(urlPattern.matchEntire(url)) { "Not a CodeArtifact repository URL: $url" }
      val (domain, domainOwner, region, repository) = match.destructured
      return CodeArtifactEndpoint(url, domain, domainOwner, region, repository)
    }
  }
}

internal fun codeArtifactClient(endpoint: CodeArtifactEndpoint): CodeArtifactClient =
  CodeArtifactClient { region = endpoint.region }
