/*
 * Wraps an okio Timeout and passes every query and setting through to a replaceable delegate, so
 * these methods never touch the wrapper's own inherited timeout state. The setters return whatever
 * the delegate returns, so chained calls carry on against the delegate rather than the wrapper.
 * setDelegate swaps the target at runtime, and both it and the constructor refuse null.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import okio.Timeout;

/**
 * Forwards calls to another timeout.
 */
public class ForwardingTimeout extends Timeout {
    public Timeout delegate;

    public ForwardingTimeout(Timeout delegate) {
        if (delegate == null) throw new IllegalArgumentException("delegate == null");
        this.delegate = delegate;
    }

    /** Sets the delegate to which method calls will be forwarded. */
    public final ForwardingTimeout setDelegate(Timeout delegate) {
        if (delegate == null) throw new IllegalArgumentException("delegate == null");
        this.delegate = delegate;
        return this;
    }

    /** Returns the delegate to which method calls are being forwarded. */
    public final Timeout getDelegate() {
        return delegate;
    }

    @Override
    public Timeout timeout(long timeout, TimeUnit unit) {
        return delegate.timeout(timeout, unit);
    }

    @Override
    public long timeoutNanos() {
        return delegate.timeoutNanos();
    }

    @Override
    public boolean hasDeadline() {
        return delegate.hasDeadline();
    }

    @Override
    public long deadlineNanoTime() {
        return delegate.deadlineNanoTime();
    }

    @Override
    public Timeout deadlineNanoTime(long deadlineNanoTime) {
        return delegate.deadlineNanoTime(deadlineNanoTime);
    }

    @Override
    public Timeout clearTimeout() {
        return delegate.clearTimeout();
    }

    @Override
    public Timeout clearDeadline() {
        return delegate.clearDeadline();
    }

	@Override
	public void throwIfReached() throws IOException {
		delegate.throwIfReached();
	}
}
