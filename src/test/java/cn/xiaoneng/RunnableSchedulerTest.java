/*
 * Runs one scenario against both RunnableScheduler and RunnableScheduler2: 30 counting runnables
 * and one that removes itself while it runs. The helper takes each scheduler's add and remove
 * methods as functions, so one body serves both classes.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.xiaoneng.util2.RunnableScheduler;
import cn.xiaoneng.util2.RunnableScheduler2;

/** The timers that run the connections' periodic work. */
@RunWith(RobolectricTestRunner.class)
public class RunnableSchedulerTest {
    /** Adds 30 counting runnables and one that removes itself; all of them run in the first tick. */
    private static void selfRemovalKeepsTheTick(BiConsumer<Runnable, Long> add, Consumer<Runnable> remove) throws Exception {
        AtomicInteger runs = new AtomicInteger();
        for (int i = 0; i < 30; i++) {
            add.accept(runs::incrementAndGet, 60000L);
        }
        CountDownLatch removed = new CountDownLatch(1);
        // This is an anonymous class rather than a lambda because the runnable must pass itself to
        // remove, and this inside it names the runnable.
        add.accept(new Runnable() {
            @Override
            public void run() {
                remove.accept(this);
                removed.countDown();
            }
        }, 60000L);
        assertTrue(removed.await(5, TimeUnit.SECONDS));
        // The latch only shows that the self-removing runnable ran; the pause gives the rest of
        // the tick time to finish.
        Thread.sleep(200);
        // The count must be exactly 30, so no runnable was skipped because of the removal and none
        // ran twice.
        assertEquals(30, runs.get());
    }

    @Test
    public void aRunnableThatRemovesItselfLetsTheOthersRunInTheSameTick() throws Exception {
        RunnableScheduler scheduler = RunnableScheduler.getInstance();
        selfRemovalKeepsTheTick(scheduler::addRunnable, scheduler::removeRunnable);
        RunnableScheduler2 scheduler2 = new RunnableScheduler2();
        selfRemovalKeepsTheTick(scheduler2::addRunnable, scheduler2::removeRunnable);
    }
}
