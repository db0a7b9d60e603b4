package vn.lanralix.android.collectionx

/**
 * Exact match only: currentPage 3 with lastPage 3 is last, 4 with 3 is not.
 */
fun <T> ListState<T>.isLastPage() = currentPage == lastPage
