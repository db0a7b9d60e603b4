/*
 * Wraps a Linker to hand out instances by class, while create and plus merge module linkers so
 * that later modules win on duplicate keys.
 */
package vn.lanralix.android.di

import vn.lanralix.android.di.internal.Linker

class ObjectGraph private constructor(
  private val linker: Linker
) {

  operator fun <T : Any> get(key: Class<T>): T = linker.factoryFor(key).invoke(linker)

  operator fun plus(modules: List<Module>): ObjectGraph {
    return ObjectGraph(linker + makeLinker(modules))
  }

  companion object {

    fun create(modules: List<Module>): ObjectGraph {
      if (modules.isEmpty()) throw IllegalArgumentException("modules must not empty")
      return when (modules.size) {
        // The single module's linker is shared rather than copied, so later installs on that
        // module also show up in this graph.
        1 -> ObjectGraph(modules[0].linker)
        else -> ObjectGraph(makeLinker(modules))
      }
    }

    // Merges the linkers of all modules; later modules override earlier ones for the same key.
    internal fun makeLinker(modules: List<Module>) = modules.map { it.linker }.reduce { acc, linker -> acc + linker }
  }

  fun dump() {
    linker.dump()
  }
}
