/*
 * Checks the order and threads of EduAsyncTask hooks: onPreRun and onResult on the main looper,
 * runInBackground off it, and onError between them when runInBackground throws. Task records each
 * hook call with whether it ran on the main looper, and finish polls the task's AsyncTask status
 * while idling the main looper so posted hooks get to run.
 */
package com.yunos.tv.edu.base.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EduAsyncTaskTest {

    private static class Task extends EduAsyncTask<String> {
        final List<String> calls = new ArrayList<>();
        final String answer;

        Task(Context context, String answer) {
            super(context);
            this.answer = answer;
        }

        @Override
        public void onPreRun() {
            calls.add("pre " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public String runInBackground() throws Exception {
            calls.add("run " + (Looper.myLooper() == Looper.getMainLooper()));
            // A null answer makes runInBackground throw, driving the error path.
            if (answer == null) {
                throw new Exception("boom");
            }
            return answer;
        }

        @Override
        public void onError(Exception e) {
            calls.add("error " + e.getMessage());
        }

        @Override
        public void onResult(boolean success, String result) {
            calls.add("result " + success + " " + result + " " + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    private static void finish(Task task) throws InterruptedException {
        // Gives up after 250 rounds of 20 ms, about five seconds; the following assertion then
        // shows which hooks were missing.
        for (int i = 0; i < 250 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void hooksRunInOrderOnTheirThreads() throws Exception {
        Task task = new Task(RuntimeEnvironment.getApplication(), "ok");
        task.execute();
        finish(task);
        assertEquals("[pre true, run false, result true ok true]", task.calls.toString());
    }

    @Test
    public void aThrowingTaskReportsErrorThenFailure() throws Exception {
        Task task = new Task(RuntimeEnvironment.getApplication(), null);
        task.execute();
        finish(task);
        // After the throw, onError receives the exception and onResult still follows, with success
        // false and a null result.
        assertEquals("[pre true, run false, error boom, result false null true]", task.calls.toString());
    }
}
