/*
 * Unit tests for four small classes, each used on its own: a timeout that forwards to a delegate,
 * a descriptor class bound to tag zero, an interval tree node and a constant term. The tests share
 * no state; each one builds the objects it checks.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.Descriptor;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okio.Timeout;
import org.ahocorasick.interval.Interval;
import org.junit.Test;

public class LibraryPiecesTest {

    @Test
    public void forwardingTimeoutForwardsAndRefusesNull() throws Exception {
        Timeout delegate = new Timeout();
        ForwardingTimeout forwarding = new ForwardingTimeout(delegate);
        // timeout returns the delegate rather than the forwarding object, and 2 seconds is stored
        // on it as 2_000_000_000 ns.
        assertSame(delegate, forwarding.timeout(2, TimeUnit.SECONDS));
        assertEquals(2_000_000_000L, forwarding.timeoutNanos());
        // A deadline one nanosecond in the past makes throwIfReached raise InterruptedIOException,
        // which shows the delegate's deadline is in effect. After clearDeadline the same call
        // returns normally.
        forwarding.deadlineNanoTime(System.nanoTime() - 1);
        assertTrue(delegate.hasDeadline());
        try {
            forwarding.throwIfReached();
            fail("deadline passed");
        } catch (InterruptedIOException expected) {
        }
        forwarding.clearDeadline();
        forwarding.throwIfReached();
        // A null delegate is refused in both the constructor and setDelegate, with the exact
        // message checked for the constructor.
        try {
            new ForwardingTimeout(null);
            fail("null delegate");
        } catch (IllegalArgumentException expected) {
            assertEquals("delegate == null", expected.getMessage());
        }
        try {
            forwarding.setDelegate(null);
            fail("null delegate");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void baseDescriptorIsBoundToTagZero() {
        // Reads the tag list from the Descriptor annotation and checks that the class extends the
        // library's BaseDescriptor of the same simple name.
        assertArrayEquals(new int[]{0x00}, BaseDescriptor.class.getAnnotation(Descriptor.class).tags());
        assertTrue(com.googlecode.mp4parser.boxes.mp4.objectdescriptors.BaseDescriptor.class.isAssignableFrom(BaseDescriptor.class));
    }

    @Test
    public void intervalTreeFindsOverlapsWithInclusiveBoundsLeavingOutTheTarget() {
        // Bounds are inclusive. [2,4] overlaps b and touches a at 2, and the result comes back b
        // first. [7,9] touches c only at 7. [1,3] has the same bounds as b and returns only a, so
        // an interval equal to the query is left out. [4,4] falls in the gap between 3 and 5.
        Interval a = new Interval(0, 2), b = new Interval(1, 3), c = new Interval(5, 7);
        IntervalTreeNode tree = new IntervalTreeNode(new ArrayList<>(Arrays.asList(a, b, c)));
        assertEquals(Arrays.asList(b, a), tree.findOverlapping(new Interval(2, 4)));
        assertEquals(Arrays.asList(c), tree.findOverlapping(new Interval(7, 9)));
        assertEquals(Arrays.asList(a), tree.findOverlapping(new Interval(1, 3)));
        assertTrue(tree.findOverlapping(new Interval(4, 4)).isEmpty());
    }

    @Test
    public void constantTermVisitsItsValueAndCopiesToANewTerm() {
        List<Integer> seen = new ArrayList<>();
        ConstantTerm term = new ConstantTerm(7);
        // Copying with an empty map gives a distinct ConstantTerm; accept hands its value 7 to the
        // visitor, and its arity is 0.
        Term copy = term.copy(new HashMap<>());
        copy.accept(seen::add);
        assertNotSame(term, copy);
        assertTrue(copy instanceof ConstantTerm);
        assertEquals(Arrays.asList(7), seen);
        assertEquals(0, copy.getArity());
    }
}
