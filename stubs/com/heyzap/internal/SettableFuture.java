/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.internal;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A future whose outcome is set by hand; the first set or setException wins. */
public class SettableFuture<V> implements Future<V> {
    private final CountDownLatch done = new CountDownLatch(1);
    private V value;
    private Throwable error;

    public synchronized boolean set(V value) {
        if (done.getCount() == 0) return false;
        this.value = value;
        done.countDown();
        return true;
    }

    public synchronized boolean setException(Throwable error) {
        if (done.getCount() == 0) return false;
        this.error = error;
        done.countDown();
        return true;
    }

    @Override public boolean cancel(boolean mayInterrupt) { return false; }
    @Override public boolean isCancelled() { return false; }
    @Override public boolean isDone() { return done.getCount() == 0; }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        done.await();
        return result();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) throw new TimeoutException();
        return result();
    }

    private synchronized V result() throws ExecutionException {
        if (error != null) throw new ExecutionException(error);
        return value;
    }
}
