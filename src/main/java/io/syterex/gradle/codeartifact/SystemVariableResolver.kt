/*
 * Looks up a setting by key in JVM system properties, then in environment variables, and yields
 * null when neither gives a non-blank value.
 */
package io.syterex.gradle.codeartifact

import net.pearx.kasechange.toScreamingSnakeCase

internal fun interface SystemVariableResolver {
  fun resolve(key: String): String?

  companion object {
    fun of(): SystemVariableResolver {
      // Order sets precedence: a non-blank system property hides the environment variable.
      return composite(systemProperty(), systemEnvironment())
    }

    private fun systemProperty(): SystemVariableResolver {
      return SystemVariableResolver { key -> System.getProperty(key) }
    }

    private fun systemEnvironment(): SystemVariableResolver {
      // Environment names are the key in screaming snake case, so "awsRegion" is read as
      // AWS_REGION.
      return SystemVariableResolver { key -> System.getenv(key.toScreamingSnakeCase()) }
    }

    // Returns the first non-blank value, asking the resolvers in order.
    private fun composite(vararg resolvers: SystemVariableResolver): SystemVariableResolver {
      return SystemVariableResolver { key ->
        resolvers
          .firstNotNullOfOrNull { it.resolve(key)?.takeIf { value -> value.isNotBlank() } }
      }
    }
  }
}
