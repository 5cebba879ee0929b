package io.syterex.gradle.codeartifact

import aws.smithy.kotlin.runtime.auth.awssigning.AwsSigningAttributes
import aws.smithy.kotlin.runtime.auth.awssigning.HashSpecification
import aws.smithy.kotlin.runtime.client.ProtocolRequestInterceptorContext
import aws.smithy.kotlin.runtime.http.interceptors.HttpInterceptor
import aws.smithy.kotlin.runtime.http.request.HttpRequest

// Hands the signer a hash computed once, so it does not read the body again.
internal class PrecomputedHashInterceptor(private val sha256: String) : HttpInterceptor {
  override fun readBeforeSigning(context: ProtocolRequestInterceptorContext<Any, HttpRequest>) {
    context.executionContext[AwsSigningAttributes.HashSpecification] = HashSpecification.Precalculated(sha256)
  }
}
