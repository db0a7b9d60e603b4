/*
 * Names the factory shape: a lambda building T with a Linker receiver.
 */
package vn.lanralix.android.di.internal

typealias Factory<T> = Linker.() -> T
