package cz.mivebex.tap.on.phone

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start runner (`mvn -q -pl app -am -Pstart process-test-classes` from the root): starts the app under Robolectric
 * through [TestHost], prints what MainActivity shows and writes its screenshot (system property screenshot.dir,
 * default target/screenshots) as main.png.
 */
object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(Screen::class.java)
        result.failures.forEach { println("FAIL ${it.testHeader}\n${it.trace}") }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class Screen {
        @Test
        fun show() {
            val main = TestHost.start()
            println("MainActivity shows ([..] = button):")
            println(TestHost.screenText(main).prependIndent("  "))
            val file = TestHost.screenshot(main, File(System.getProperty("screenshot.dir", "target/screenshots"), "main.png"))
            println("Screenshot: ${file.absolutePath}")
        }
    }
}
