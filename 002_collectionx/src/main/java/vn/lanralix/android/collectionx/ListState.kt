/*
 * Snapshot of a paged list's loading state; with both pages at the default 0, isLastPage returns
 * true.
 */
package vn.lanralix.android.collectionx

data class ListState<T>(
  val status: Status,
  val error: String? = null,
  val refreshError: String? = null,
  val data: T? = null,
  val currentPage: Int = 0,
  val lastPage: Int = 0
)

fun <T> ListState<T>.isLastPage() = currentPage == lastPage
