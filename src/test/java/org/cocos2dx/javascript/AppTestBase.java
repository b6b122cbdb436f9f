/*
 * Base for tests that need the running app: before each test stdout is diverted into a buffer and
 * AppActivity is built through setup, and after each it is restored. awaitCallback reads that
 * buffer for the engine's callback line.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts AppActivity as the launcher does and catches what reaches the engine's evalString.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppActivity activity;

    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    private PrintStream mStdout;

    @Before
    public void startApp() {
        mStdout = System.out;
        // evalString lines are printed to System.out, so diverting it before the activity starts
        // catches every callback, those from startup included.
        System.setOut(new PrintStream(mOut, true));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void restoreOut() {
        System.setOut(mStdout);
    }

    /**
     * Runs the main looper until JS is called back for method and returns that callback's result.
     */
    protected String awaitCallback(String method) throws InterruptedException {
        String head = "evalString: cc.NativeUtil.callBack('" + method + "',";
        // Polls every 10 ms for up to 10 s, idling the main looper each round so callbacks posted
        // to it run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : mOut.toString().split("\n")) {
                if (line.startsWith(head)) {
                    // Takes the last quoted argument: for callBack('m','p1', 'p2','1') it gives 1,
                    // dropping the closing quote and parenthesis.
                    return line.substring(line.lastIndexOf(",'") + 2, line.length() - 2);
                }
            }
        }
        fail("no callback for " + method);
        return null;
    }
}
