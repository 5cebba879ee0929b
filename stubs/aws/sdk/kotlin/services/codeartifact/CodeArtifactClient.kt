// Stand-in for the AWS SDK for Kotlin's CodeArtifact client and the service, which stores under target/codeartifact/.
package aws.sdk.kotlin.services.codeartifact

import aws.sdk.kotlin.services.codeartifact.model.PublishPackageVersionRequest
import aws.smithy.kotlin.runtime.auth.awssigning.AwsSigningAttributes
import aws.smithy.kotlin.runtime.auth.awssigning.HashSpecification
import aws.smithy.kotlin.runtime.client.ProtocolRequestInterceptorContext
import aws.smithy.kotlin.runtime.content.toByteArray
import aws.smithy.kotlin.runtime.http.HttpMethod
import aws.smithy.kotlin.runtime.http.interceptors.HttpInterceptor
import aws.smithy.kotlin.runtime.http.request.HttpRequest
import aws.smithy.kotlin.runtime.net.url.Url
import aws.smithy.kotlin.runtime.operation.ExecutionContext
import java.io.Closeable
import java.io.File
import java.security.MessageDigest

class CodeArtifactClient(val config: Config) : Closeable {
  class Config {
    var region: String? = null
    val interceptors = mutableListOf<HttpInterceptor>()
  }

  companion object {
    operator fun invoke(block: Config.() -> Unit) = CodeArtifactClient(Config().apply(block))
  }

  /**
   * Unlike the real client, which sends a signed request and returns a response, this writes the
   * asset under target/codeartifact, renaming the version folder when unfinished is false.
   */
  suspend fun publishPackageVersion(request: PublishPackageVersionRequest) {
    val content = request.assetContent!!.toByteArray()
    val context = object : ProtocolRequestInterceptorContext<Any, HttpRequest> {
      override val request: Any = request
      override val protocolRequest = HttpRequest(HttpMethod.POST, Url.parse("https://codeartifact.${config.region}.amazonaws.com/"))
      override val executionContext = ExecutionContext()
    }
    config.interceptors.forEach { it.readBeforeSigning(context) }
    val sha256 = MessageDigest.getInstance("SHA-256").digest(content).joinToString("") { "%02x".format(it) }
    // The real client needs no precalculated hash; this stub throws without one.
    check(context.executionContext.getOrNull(AwsSigningAttributes.HashSpecification) == HashSpecification.Precalculated(sha256))
    val packageDir = File("target/codeartifact/${request.domain}/${request.repository}/${request.namespace}/${request.`package`}")
    val unfinished = File(packageDir, "${request.packageVersion}.unfinished").apply { mkdirs() }
    File(unfinished, request.assetName!!).writeBytes(content)
    if (request.unfinished == false) check(unfinished.renameTo(File(packageDir, request.packageVersion!!)))
  }

  override fun close() {}
}

fun CodeArtifactClient.withConfig(block: CodeArtifactClient.Config.() -> Unit) = CodeArtifactClient {
  region = config.region
  interceptors += config.interceptors
  block()
}
