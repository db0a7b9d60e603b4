/*
 * Collects factories keyed by the reified class T into this module's own Linker, which ObjectGraph
 * reads or merges; calling provide again for the same class replaces the earlier factory, and get
 * resolves through the receiver linker.
 */
package vn.lanralix.android.di

import vn.lanralix.android.di.internal.Linker
import vn.lanralix.android.di.internal.SingletonFactory
import vn.lanralix.android.di.internal.ValueFactory

open class Module {

  @PublishedApi
  internal val linker: Linker = Linker()

  inline fun <reified T : Any> provide(noinline factory: Linker.() -> T) {
    linker.install(T::class.java, factory)
  }

  inline fun <reified T : Any> provideSingleton(noinline factory: Linker.() -> T) {
    linker.install(T::class.java, SingletonFactory.of(factory))
  }

  inline fun <reified T : Any> provideValue(value: T) {
    linker.install(T::class.java, ValueFactory.of(value))
  }

  inline fun <reified T : Any> Linker.get(): T {
    return factoryFor(T::class.java).invoke(this)
  }
}
