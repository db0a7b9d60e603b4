package vn.lanralix.android.collectionx

/**
 * List data structure
 *
 * @param <T> content model type
 */
interface ListData<T> {

    /**
     * List item
     */
    fun data(): List<T>

    // last page
    fun lastPage(): Int
}
