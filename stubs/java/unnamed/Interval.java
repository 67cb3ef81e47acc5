// Stands in for the interval that IntervalTreeNode stores: inclusive start and end, equal by both bounds.
package unnamed;

public class Interval {
    public final int start;
    public final int end;

    public Interval(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Interval && ((Interval) o).start == start && ((Interval) o).end == end;
    }

    @Override
    public int hashCode() {
        return 31 * start + end;
    }
}
