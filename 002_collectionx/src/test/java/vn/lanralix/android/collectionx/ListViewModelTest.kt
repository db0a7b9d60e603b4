package vn.lanralix.android.collectionx

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListViewModelTest {

  /** Records each requested page (0 for a refresh) and keeps the callbacks for the test to answer. */
  private class NumbersViewModel : ListViewModel<List<Int>>() {
    val pages = mutableListOf<Int>()
    lateinit var fail: (String) -> Unit
    lateinit var succeed: (List<Int>, Int) -> Unit

    override val load: (Int, (String) -> Unit, (List<Int>, Int) -> Unit) -> Unit = { page, onError, onSuccess ->
      pages += page
      fail = onError
      succeed = onSuccess
    }
    override val refresh: ((String) -> Unit, (List<Int>, Int) -> Unit) -> Unit = { onError, onSuccess ->
      load(0, onError, onSuccess)
    }
    override val reducer: (List<Int>, List<Int>) -> List<Int> = { old, new -> old + new }
  }

  private val model = NumbersViewModel()

  @Test
  fun pagesThroughToTheLastPage() {
    val state = model.state
    state.observeForever { }
    model.loadFirstPage()
    assertEquals(Status.Loading, model.listState.value!!.status)
    model.succeed(listOf(1), 3)
    model.loadNextPage()
    model.succeed(listOf(2), 3)
    model.loadNextPage()
    model.succeed(listOf(3), 3)
    model.loadNextPage()

    assertEquals(listOf(1, 2, 3), model.pages)
    assertEquals(listOf(1, 2, 3), state.value)
    assertEquals(ListState(Status.Success, data = listOf(1, 2, 3), currentPage = 3, lastPage = 3), model.listState.value)
  }

  @Test
  fun failedPageBlocksTheNextUnlessForced() {
    model.loadFirstPage()
    model.succeed(listOf(1), 3)
    model.loadNextPage()
    model.fail("offline")
    assertEquals(ListState(Status.Error, "offline", data = listOf(1), currentPage = 1, lastPage = 3), model.listState.value)

    model.loadNextPage()
    model.loadNextPage(force = true)
    assertEquals(listOf(1, 2, 2), model.pages)
    assertEquals(ListState<List<Int>>(Status.Loading, data = listOf(1), currentPage = 1, lastPage = 3), model.listState.value)
  }

  @Test
  fun failedRefreshKeepsDataAndALaterOneStartsOver() {
    model.loadFirstPage()
    model.succeed(listOf(1), 3)
    model.loadNextPage()
    model.succeed(listOf(2), 3)
    model.refresh()
    model.fail("timeout")
    val failed = model.listState.value!!
    assertEquals(Status.Error, failed.status)
    assertEquals("timeout", failed.refreshError)
    assertNull(failed.error)
    assertEquals(listOf(1, 2), failed.data)

    model.refresh()
    model.succeed(listOf(9), 2)
    assertEquals(ListState(Status.Success, data = listOf(9), currentPage = 1, lastPage = 2), model.listState.value)
  }

  @Test
  fun nothingLoadsWhileLoadingOrBeforeAFirstPage() {
    model.loadNextPage(force = true)
    model.refresh()
    model.loadFirstPage()
    model.loadNextPage(force = true)
    model.refresh()
    model.fail("no network")
    model.loadNextPage(force = true)
    model.refresh()
    assertEquals(listOf(1), model.pages)
    assertEquals(ListState<List<Int>>(Status.Error, "no network"), model.listState.value)
  }
}
