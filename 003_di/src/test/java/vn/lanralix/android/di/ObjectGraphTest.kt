package vn.lanralix.android.di

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ObjectGraphTest {

  class Engine
  class Car(val engine: Engine, val name: String)

  class AppModule : Module() {
    init {
      provideValue("sedan")
      provideSingleton { Engine() }
      provide { Car(get(), get()) }
    }
  }

  @Test
  fun createsGraphAndResolvesDependencies() {
    val graph = ObjectGraph.create(listOf(AppModule()))
    val car = graph[Car::class.java]
    assertEquals("sedan", car.name)
    assertNotSame(car, graph[Car::class.java])
    assertSame(car.engine, graph[Car::class.java].engine)

    val out = ByteArrayOutputStream()
    val console = System.out
    System.setOut(PrintStream(out))
    try {
      graph.dump()
    } finally {
      System.setOut(console)
    }
    assertTrue(out.toString().contains("Found: factory for ${Car::class.java}"))
  }

  @Test
  fun laterModuleWinsAndSingletonsCarryOverThroughPlus() {
    val graph = ObjectGraph.create(listOf(AppModule(), object : Module() {
      init { provideValue("coupe") }
    }))
    val engine = graph[Engine::class.java]
    assertEquals("coupe", graph[Car::class.java].name)

    val bigger = graph + listOf(object : Module() {
      init { provideValue("truck") }
    })
    assertEquals("truck", bigger[Car::class.java].name)
    assertSame(engine, bigger[Engine::class.java])
    assertEquals("coupe", graph[String::class.java])
  }

  @Test(expected = IllegalArgumentException::class)
  fun emptyModuleListThrows() {
    ObjectGraph.create(emptyList())
  }

  @Test(expected = IllegalArgumentException::class)
  fun missingKeyThrows() {
    ObjectGraph.create(listOf(Module()))[Engine::class.java]
  }
}
