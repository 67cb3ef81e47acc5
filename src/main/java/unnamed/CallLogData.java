package unnamed;

/**
 * One entry of the call log: the conference called and how the call ended.
 */
public class CallLogData {
    public enum Status {
        NO_ANSWER,
        ANSWERED,
        CANCEL
    }

    public String number;
    public long time = System.currentTimeMillis();
    public Status status = Status.NO_ANSWER;

    public CallLogData(String number) {
        this.number = number;
    }
}
