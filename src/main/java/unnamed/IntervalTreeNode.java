/*
 * Builds and queries a centered interval tree. The constructor picks a center from the span of the
 * given intervals and keeps at this node every interval that contains the center. It recursively
 * builds left and right children from the intervals lying wholly before or after that center.
 * findOverlapping walks down from a node, using the center to decide which child to visit and
 * which of the node's own intervals can overlap the target, and drops any result equal to the
 * target.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.ahocorasick.interval.Interval;

public class IntervalTreeNode {
    public int center;
    public IntervalTreeNode left = null;
    public IntervalTreeNode right = null;
    /**
     * Intervals that contain center; these are the only ones findOverlaps scans at this node.
     */
    public List<Interval> intervals = new ArrayList<Interval>();

    public IntervalTreeNode(List<Interval> intervals){
        center = computeCenter(intervals);
        List<Interval> leftIntervals = new ArrayList<Interval>();
        List<Interval> rightIntervals = new ArrayList<Interval>();
        for(Interval interval : intervals){
            if(interval.getEnd() < center){
                leftIntervals.add(interval);
            } else if(interval.getStart() > center){
                rightIntervals.add(interval);
            } else {
                this.intervals.add(interval);
            }
        }
        // Children are built only for non-empty sides, so this constructor never hands
        // computeCenter an empty list and an absent side stays null.
        if(leftIntervals.size() > 0){
            left = new IntervalTreeNode(leftIntervals);
        }
        if(rightIntervals.size() > 0){
            right = new IntervalTreeNode(rightIntervals);
        }
    }

    /**
     * Example: intervals [2,5] and [8,12] give min 2 and max 12, so center is 7; the constructor
     * then sends [2,5] left and [8,12] right and keeps nothing at this node.
     */
    public int computeCenter(List<Interval> intervals){
        int min = -1, max = -1;
        for(Interval interval : intervals){
            int start = interval.getStart(), end = interval.getEnd();
            if(min == -1 || start < min){
                min = start;
            }
            if(max == -1 || end > max){
                max = end;
            }
        }
        return (min + max) / 2;
    }

    public List<Interval> findOverlapping(Interval targetInterval) {
        List<Interval> matchingIntervals = new ArrayList<Interval>();
        // Target lies wholly right of center: each interval stored here already reaches center, so
        // only its end decides overlap, and the left subtree, whose intervals end before center,
        // cannot reach the target.
        if(center < targetInterval.getStart()){
            addNonMatching(
                targetInterval,
                matchingIntervals,
                queryChild(right, targetInterval)
            );
            addNonMatching(
                targetInterval,
                matchingIntervals,
                findRightOverlaps(targetInterval)
            );
        } else if(center > targetInterval.getEnd()){
            // Mirror case, target wholly left of center: only each stored interval's start is
            // tested and the right subtree is skipped.
            addNonMatching(
                targetInterval,
                matchingIntervals,
                queryChild(left, targetInterval)
            );
            addNonMatching(
                targetInterval,
                matchingIntervals,
                findLeftOverlaps(targetInterval)
            );
        } else {
            // Target covers center, so every interval stored here overlaps it and both children
            // must be searched.
            addNonMatching(
                targetInterval,
                matchingIntervals,
                intervals
            );
            addNonMatching(
                targetInterval,
                matchingIntervals,
                queryChild(left, targetInterval)
            );
            addNonMatching(
                targetInterval,
                matchingIntervals,
                queryChild(right, targetInterval)
            );
        }
        return matchingIntervals;
    }

    /**
     * Drops the target itself when it is one of the stored intervals, so a query with a stored
     * interval reports only the others; equality follows Interval.equals.
     */
    public void addNonMatching(Interval targetInterval, List<Interval> matchingIntervals, List<Interval> intervals){
        for(Interval interval : intervals){
            if(!interval.equals(targetInterval)){
                matchingIntervals.add(interval);
            }
        }
    }

    public List<Interval> queryChild(IntervalTreeNode child, Interval interval){
        // A missing child contributes an empty list, sparing each caller a null check.
        return (child != null) ? child.findOverlapping(interval) : Collections.<Interval>emptyList();
    }

    public List<Interval> findLeftOverlaps(Interval targetInterval) {
        return findOverlaps(targetInterval, Direction.LEFT);
    }

    public List<Interval> findRightOverlaps(Interval targetInterval) {
        return findOverlaps(targetInterval, Direction.RIGHT);
    }

    public enum Direction {
        LEFT, RIGHT
    }

    /**
     * Meant for this node's own intervals, which all contain center; that is why a single bound
     * check is enough in each direction.
     */
    public List<Interval> findOverlaps(Interval targetInterval, Direction direction) {
        List<Interval> overlappingIntervals = new ArrayList<Interval>();
        for(Interval interval : intervals){
            switch (direction) {
                case LEFT:
                    if (interval.getStart() <= targetInterval.getEnd()) {
                        overlappingIntervals.add(interval);
                    }
                    break;
                case RIGHT:
                    if (interval.getEnd() >= targetInterval.getStart()) {
                        overlappingIntervals.add(interval);
                    }
                    break;
            }
        }
        return overlappingIntervals;
    }
}
