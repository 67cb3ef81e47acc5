/*
 * Immutable session record with a required id and start and end times, ordered by end time.
 */
package unnamed;

public class SessionInfo implements Comparable<SessionInfo> {
    public final String id;
    public final long startTime;
    public final long endTime;

    public SessionInfo(String id, long startTime, long endTime) {
        if (id == null) {
            throw new IllegalArgumentException();
        } else {
            this.id = id;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getId() {
        return this.id;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String toString() {
        return "SessionInfo[" + this.id + "]";
    }

    public int compareTo(SessionInfo other) {
        // Compares endTime only, so sessions with equal end times compare as 0 whatever their ids
        // or start times; for example, end times 5 and 9 give -1.
        return this.endTime < other.endTime ? -1 : ( this.endTime > other.endTime ? 1 : 0 );
    }
}
