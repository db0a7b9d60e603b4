/*
 * The three phases a list request moves through in ListState.
 */
package vn.lanralix.android.collectionx

enum class Status {
  Loading, Error, Success
}
