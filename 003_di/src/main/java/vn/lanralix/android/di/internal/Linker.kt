/*
 * Maps classes to factory lambdas; lookup casts without checking and throws for unknown keys,
 * while plus builds a fresh map where the right side wins on duplicates, leaving both operands
 * unchanged.
 */
package vn.lanralix.android.di.internal

class Linker(
  internal val factories: MutableMap<Class<*>, (Linker.() -> Any)> = mutableMapOf()
) {

  fun <T : Any> install(key: Class<T>, factory: Linker.() -> T) {
    factories[key] = factory
  }

  fun <T : Any> factoryFor(key: Class<T>): (Linker.() -> T) {
    return when {
      factories.containsKey(key) -> factories[key] as Factory<T>
      else -> throw IllegalArgumentException("no factory for ${key.name}")
    }
  }

  operator fun plus(other: Linker): Linker {
    return Linker((this.factories + other.factories).toMutableMap())
  }

  internal fun dump() {
    factories.keys.forEach { println("Found: factory for $it") }
  }
}
