/*
 * Runs paged list loading and publishes each step as a ListState through LiveData. Subclasses
 * supply load, refresh and reducer as callback-style functions that report either an error string
 * or data plus the last page number. loadFirstPage has to run first, because loadNextPage and
 * refresh do nothing until a state holding data exists. Each later page is merged into the data
 * already loaded by reducer.
 */
package vn.lanralix.android.collectionx

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

abstract class ListViewModel<T> : ViewModel() {

  private val _listState = MutableLiveData<ListState<T>>()

  protected abstract val load: ((Int, (String) -> Unit, (T, Int) -> Unit) -> Unit)

  protected abstract val refresh: (((String) -> Unit, (T, Int) -> Unit) -> Unit)

  protected abstract val reducer: ((T, T) -> T)

  val listState: LiveData<ListState<T>>
    get() = _listState

  val state: LiveData<T?>
    get() = Transformations.map(_listState) { it.data }

  protected fun setState(nextState: ListState<T>) {
    _listState.value = nextState
  }

  fun loadFirstPage() {
    setState(ListState(Status.Loading))

    load(1, { error ->
      setState(ListState(Status.Error, error))
    }, { data, lastPage ->
      setState(ListState(Status.Success, lastPage = lastPage, currentPage = 1, data = data))
    })
  }

  fun loadNextPage(force: Boolean = false) {
    // Only one request runs at a time, and after an error no further page is requested unless
    // force is true.
    _listState.value?.let { state ->
      if (state.status == Status.Loading) return
      if (state.status == Status.Error && !force) return
      if (state.isLastPage()) return
      val currentData = state.data ?: return
      setState(state.copy(Status.Loading, null, null))

      val page = state.currentPage + 1
      // On success, reducer merges newData into the data captured before this request started.
      load(page, { error ->
        setState(state.copy(Status.Error, error))
      }, { newData, lastPage ->
        setState(ListState(Status.Success,
            lastPage = lastPage,
            currentPage = page,
            data = reducer.invoke(currentData, newData)))
      })
    }
  }

  fun refresh() {
    _listState.value?.let { state ->
      if (state.status == Status.Loading) return
      if (state.data == null) return

      setState(state.copy(Status.Loading, null, null))

      // A failed refresh keeps the old data and reports the failure in refreshError; a successful
      // one restarts paging at page 1.
      refresh.invoke({ error ->
        setState(state.copy(Status.Error, refreshError = error))
      }, { data, lastPage ->
        setState(ListState(Status.Success, lastPage = lastPage, currentPage = 1, data = data))
      })
    }
  }

}
