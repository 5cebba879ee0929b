/*
 * Runs the upload task end to end through main against the stub client, which writes under
 * target/codeartifact, and checks that a bad URL fails with the URL in the message.
 */
import java.io.File
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class GradleBuildTest {
  @Test
  fun `uploads the files as one finished version`() {
    File("target/codeartifact").deleteRecursively()
    val files = listOf("a.txt", "b.txt").map { File("target", it).apply { writeText("asset $it") } }
    val url = "https://my-domain-111122223333.d.codeartifact.us-west-2.amazonaws.com/generic/my-repo/"
    main(arrayOf(url, "my-ns", "my-package", "1.0.0") + files.map { it.path })
    // The path follows the stub's layout of domain, repository, namespace and package, then the
    // version folder renamed from its unfinished form.
    val version = File("target/codeartifact/my-domain/my-repo/my-ns/my-package/1.0.0")
    files.forEach { assertEquals(it.readText(), File(version, it.name).readText()) }
  }

  @Test
  fun `fails on a URL that is no CodeArtifact repository`() {
    val url = "https://example.com/generic/my-repo/"
    val error = assertFailsWith<IllegalArgumentException> { main(arrayOf(url, "my-ns", "my-package", "1.0.0")) }
    assertContains(error.message!!, url)
  }
}
