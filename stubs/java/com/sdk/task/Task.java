// Stand-in for the com.sdk helper library (not served): a unit of work.
package com.sdk.task;

public interface Task {
    void run();
}
