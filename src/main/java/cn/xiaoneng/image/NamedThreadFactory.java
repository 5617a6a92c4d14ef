/*
 * Thread factory that names its threads prefix-1, prefix-2 and so on, and gives each one the
 * priority passed in.
 */
package cn.xiaoneng.image;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the loader's threads, named prefix-n and run at the given priority.
 */
class NamedThreadFactory implements ThreadFactory {
    private final int priority;
    private final String prefix;
    private int count = 0;

    NamedThreadFactory(int priority, String prefix) {
        this.priority = priority;
        this.prefix = prefix;
    }

    @Override
    public synchronized Thread newThread(Runnable r) {
        // count is incremented before it is used, so numbering starts at 1. The method is
        // synchronized, so two concurrent calls never get the same number.
        Thread thread = new Thread(r, prefix + "-" + (++count));
        thread.setPriority(priority);
        return thread;
    }
}
