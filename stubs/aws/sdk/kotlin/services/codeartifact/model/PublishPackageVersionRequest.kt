// Stand-in for the CodeArtifact model of the AWS SDK for Kotlin: the members this project sets.
package aws.sdk.kotlin.services.codeartifact.model

import aws.smithy.kotlin.runtime.content.ByteStream

enum class PackageFormat { Generic }

class PublishPackageVersionRequest private constructor() {
  var domain: String? = null
  var domainOwner: String? = null
  var repository: String? = null
  var namespace: String? = null
  var format: PackageFormat? = null
  var `package`: String? = null
  var packageVersion: String? = null
  var assetSha256: String? = null
  var assetName: String? = null
  var assetContent: ByteStream? = null
  var unfinished: Boolean? = null

  companion object {
    operator fun invoke(block: PublishPackageVersionRequest.() -> Unit) = PublishPackageVersionRequest().apply(block)
  }
}
