// Stand-in for a Gradle build that runs the task: url, namespace, package, version, then the files.
import io.syterex.gradle.codeartifact.generic.UploadGenericArtifactsTask
import org.gradle.testfixtures.ProjectBuilder
import java.io.File

fun main(args: Array<String>) {
  val project = ProjectBuilder.builder().build()
  val task = project.tasks.create("uploadGenericArtifacts", UploadGenericArtifactsTask::class.java)
  task.url.set(args[0])
  task.namespace.set(args[1])
  task.packageName.set(args[2])
  task.packageVersion.set(args[3])
  task.files.from(args.drop(4).map { File(it).absoluteFile })
  task.actions.forEach { it.execute(task) }
}
