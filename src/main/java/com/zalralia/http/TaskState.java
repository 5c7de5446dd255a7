/*
 * Names three task stages: pending, running and finished.
 */
package com.zalralia.http;

public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED
}
