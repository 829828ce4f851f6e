/*
 * Checks how BitdogInterface.exec hands a command to the workers registered with it, using two
 * test workers and this class as an EventBus subscriber. setUp registers FirstWorker before
 * SecondWorker, which both take 7001, then initialises the bus with no database helper and
 * subscribes this object. The posted queue collects whatever is posted. Mode 2 must run the worker
 * on the caller's thread and return its Result. Mode 1 must accept at once and let the worker post
 * its answer from another thread. A command no worker takes must be refused with
 * ErrorCode.NOT_SUPPORT in both modes.
 */
package com.pellarel.lsapc.lsacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenlenia.lsplat.core.interf.ErrorCode;
import com.pellarel.lsapc.lsacore.interf.LSCoreInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BitdogInterfaceTest {

    /** Takes 7001 and 7002; answers 7002 on EventBus from the thread it runs on. */
    public static class FirstWorker implements LSCoreInterface.Worker {
        @Override
        public void init() {
        }

        @Override
        public boolean isMyCmd(int cmd) {
            return cmd == 7001 || cmd == 7002;
        }

        @Override
        public Result worked(int cmd, String json, int mode) {
            // The thread name in the object lets the tests tell on which thread the worker ran.
            Result result = Result.getFastResult(0, cmd).setObj(json + "@" + Thread.currentThread().getName());
            // Only in mode 1 does the worker post its answer; in mode 2 the caller gets it as the
            // return value.
            if (mode == 1) {
                EventBus.getDefault().post(result);
            }
            return result;
        }
    }

    /** Also takes 7001, but is registered second. */
    public static class SecondWorker extends FirstWorker {
        @Override
        public Result worked(int cmd, String json, int mode) {
            // Always 99, so a 0 for 7001 proves that FirstWorker answered.
            return Result.getFastResult(99, cmd);
        }
    }

    /**
     * Posts may arrive from another thread, so a blocking queue lets a test wait for them with a
     * time limit.
     */
    private final BlockingQueue<Result> posted = new LinkedBlockingQueue<>();

    @Subscribe
    public void onResult(Result result) {
        posted.add(result);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The order of registration decides which worker gets 7001.
        BitdogInterface.getInstance().registeredWorker(FirstWorker.class);
        BitdogInterface.getInstance().registeredWorker(SecondWorker.class);
        BitdogInterface.getInstance().init(app, null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // EventBus.getDefault is shared by all tests; without this, the subscriber of a finished
        // test would keep collecting posts.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void modeTwoAnswersFromTheFirstWorkerThatTakesTheCommand() {
        Result result = BitdogInterface.getInstance().exec(7001, "x", 2);
        assertEquals(0, result.getExecResult());
        assertEquals(7001, result.getCmd());
        // The worker ran on the test's own thread.
        assertEquals("x@" + Thread.currentThread().getName(), result.getObj());
    }

    @Test
    public void modeOneAcceptsAtOnceAndTheWorkerPostsFromAnotherThread() throws Exception {
        Result accepted = BitdogInterface.getInstance().exec(7002, "y", 1);
        assertEquals(0, accepted.getExecResult());
        // Waits up to five seconds. A null here would end the test with a NullPointerException on
        // the next line.
        Result answer = posted.poll(5, TimeUnit.SECONDS);
        assertEquals(7002, answer.getCmd());
        assertTrue(String.valueOf(answer.getObj()).startsWith("y@"));
        assertTrue(!String.valueOf(answer.getObj()).equals("y@" + Thread.currentThread().getName()));
    }

    @Test
    public void aCommandNoWorkerTakesIsRefused() throws Exception {
        assertEquals(ErrorCode.NOT_SUPPORT, BitdogInterface.getInstance().exec(7999, "", 2).getExecResult());
        Result refused = BitdogInterface.getInstance().exec(7999, "", 1);
        assertEquals(ErrorCode.NOT_SUPPORT, refused.getExecResult());
        // The refused Result itself, not a copy, is posted within one second.
        assertSame(refused, posted.poll(1, TimeUnit.SECONDS));
    }
}
