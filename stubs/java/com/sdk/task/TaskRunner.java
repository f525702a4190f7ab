// Stand-in for the com.sdk helper library (not served): runs a task on the calling thread.
package com.sdk.task;

public final class TaskRunner {
    public static void run(Task task) {
        task.run();
    }
}
