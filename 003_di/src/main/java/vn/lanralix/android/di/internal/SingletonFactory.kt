package vn.lanralix.android.di.internal

class SingletonFactory<T : Any> private constructor(private val factory: Linker.() -> T) : (Linker) -> T {

  private var instance: T? = null

  // Creates the instance on first use and returns the cached one afterwards.
  override fun invoke(linker: Linker): T {
    // Only the first call's linker builds the instance; later linkers are ignored.
    if (instance == null) {
      instance = factory.invoke(linker)
    }

    return instance!!
  }

  companion object {
    fun <T : Any> of(factory: Linker.() -> T): SingletonFactory<T> = SingletonFactory(factory)
  }
}
