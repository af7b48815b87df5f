/*
 * Checks under Robolectric how Version packs, orders, validates and prints, how Pair2 prints, and
 * how Lazy runs its initializer.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void versionPacksComparesAndPrints() {
        assertEquals("1.3.72", Version.CURRENT.toString());
        // The hash packs major, minor and patch one byte each: 1·65536 + 3·256 + 72 = 66376.
        assertEquals(66376, Version.CURRENT.hashCode());
        assertEquals(new Version(1, 3, 72), Version.CURRENT);
        assertTrue(new Version(1, 3, 72).compareTo(new Version(1, 4, 0)) < 0);
        // Packed 0.255.255 is 65535, just below 65536 for 1.0.0, so ordering follows the packed
        // value.
        assertTrue(new Version(0, 255, 255).compareTo(new Version(1, 0, 0)) < 0);
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 255, 255)) > 0);
        try {
            // A component of 256 no longer fits its byte, so the constructor must reject it.
            new Version(1, 256, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("(1, x)", new Pair2<>(1, "x").toString());
    }

    @Test
    public void lazyRunsOnceRetriesAfterAThrowAndPrintsWithoutRunning() {
        AtomicInteger runs = new AtomicInteger();
        Lazy<String> lazy = LazyJVMKt.lazy(() -> {
            if (runs.incrementAndGet() == 1) {
                throw new IllegalStateException("first run fails");
            }
            return "value";
        });
        // Printing before the first read must not run the initializer, which the run count of 0
        // confirms.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals(0, runs.get());
        try {
            lazy.getValue();
            fail();
        } catch (IllegalStateException expected) {
        }
        // The failed first run stored no value, so this read runs the initializer again; later
        // reads reuse the result, hence two runs.
        assertEquals("value", lazy.getValue());
        assertEquals("value", lazy.getValue());
        assertEquals("value", lazy.toString());
        assertEquals(2, runs.get());
    }
}
