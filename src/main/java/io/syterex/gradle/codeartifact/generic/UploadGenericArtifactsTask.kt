/*
 * Publishes a group of files to a CodeArtifact repository as one generic package version. The
 * Gradle task builds a GenericPackage from its inputs, parses the URL into an endpoint, and hands
 * both to uploadGenericPackage. That function keeps one client open for the whole package. For
 * each asset, in list order, it hashes the content, logs timings and sends a publish request
 * through a client copy that carries that asset's hash.
 */
package io.syterex.gradle.codeartifact.generic

import aws.sdk.kotlin.services.codeartifact.model.PackageFormat
import aws.sdk.kotlin.services.codeartifact.model.PublishPackageVersionRequest
import aws.sdk.kotlin.services.codeartifact.withConfig
import aws.smithy.kotlin.runtime.content.asByteStream
import io.syterex.gradle.codeartifact.CodeArtifactEndpoint
import io.syterex.gradle.codeartifact.PrecomputedHashInterceptor
import io.syterex.gradle.codeartifact.codeArtifactClient
import kotlinx.coroutines.runBlocking
import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.logging.Logger
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.TaskAction
import kotlin.time.measureTime
import kotlin.time.measureTimedValue

/**
 * Uploads a [GenericPackage] to the specified [endpoint], using [logger] for console output.
 *
 * Each asset in the package is published as its own `PublishPackageVersionRequest`. The
 * request for each asset except the last is marked with `unfinished = true`; the final
 * request sets `unfinished = false`, which is CodeArtifact's signal that the package
 * version is complete.
 */
internal fun uploadGenericPackage(
    genericPackage: GenericPackage,
    endpoint: CodeArtifactEndpoint,
    logger: Logger,
) {
    // The outer client is closed after the last asset, or as soon as a publish call throws, which
    // also skips the remaining assets.
    codeArtifactClient(endpoint).use { codeArtifact ->
        genericPackage.assets.forEachIndexed { idx, asset ->
            val isLastElement = idx == (genericPackage.assets.size - 1)

            // runBlocking makes each asset's suspending calls finish before the next asset starts,
            // so uploads stay strictly sequential.
            runBlocking {
                // The hash is computed up front because the same value feeds both the interceptor
                // and the request's assetSha256 field.
                val (sha256, sha256Time) = measureTimedValue { asset.sha256() }
                logger.lifecycle(
                    "Calculated SHA256 for asset '${asset.name}' in ${sha256Time}; $sha256"
                )

                val uploadTime = measureTime {
                    logger.lifecycle(
                        "Uploading CodeArtifact generic artifact asset ${
                            "'${asset.name}' (" +
                                "${genericPackage.namespace}/${genericPackage.name}/${genericPackage.version}" +
                                ") (size: ${asset.content.length()} to ${endpoint.url}"
                        }"
                    )

                    // withConfig derives a client whose interceptor holds only this asset's hash.
                    // The inner use closes that copy after its single request and leaves the outer
                    // client open.
                    codeArtifact.withConfig {
                            interceptors.add(PrecomputedHashInterceptor(sha256))
                        }
                        .use { codeArtifact ->
                            val codeArtifactRequest =
                                PublishPackageVersionRequest {
                                    domain = endpoint.domain
                                    domainOwner = endpoint.domainOwner
                                    repository = endpoint.repository

                                    namespace = genericPackage.namespace
                                    format = PackageFormat.Generic
                                    `package` = genericPackage.name
                                    packageVersion = genericPackage.version

                                    assetSha256 = sha256
                                    assetName = asset.name
                                    assetContent = asset.content.asByteStream()

                                    unfinished = !isLastElement
                                }

                            codeArtifact.publishPackageVersion(codeArtifactRequest)
                        }
                }
                logger.lifecycle("Uploaded ${asset.name} in $uploadTime")
            }
        }
    }
}

// Uploads [files] as the assets of one version of a generic package to the repository at [url].
abstract class UploadGenericArtifactsTask : DefaultTask() {
    @get:Input abstract val url: Property<String>
    @get:Input abstract val namespace: Property<String>
    @get:Input abstract val packageName: Property<String>
    @get:Input abstract val packageVersion: Property<String>
    @get:InputFiles abstract val files: ConfigurableFileCollection

    @TaskAction
    fun upload() {
        // Asset names come from bare file names, and the collection's iteration order decides
        // which file is sent last.
        val assets = files.map { GenericPackage.Asset(it.name, it) }
        // Each get() throws if the property has no value, so the task fails before any client is
        // opened.
        val genericPackage = GenericPackage(namespace.get(), packageName.get(), packageVersion.get(), assets)
        uploadGenericPackage(genericPackage, CodeArtifactEndpoint.fromUrl(url.get()), logger)
    }
}
