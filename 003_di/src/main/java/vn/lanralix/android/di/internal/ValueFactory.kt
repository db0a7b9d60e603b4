/*
 * Wraps a fixed instance as a factory that ignores the linker and returns it on every call.
 */
package vn.lanralix.android.di.internal

class ValueFactory<T : Any> private constructor(private val instance: T) : (Linker) -> T {

  override fun invoke(linker: Linker): T {
    return instance
  }

  companion object {
    fun <T : Any> of(instance: T): ValueFactory<T> = ValueFactory(instance)
  }
}
