package unnamed;

/**
 * What the conference's monitors share: the listener that hears their events with the conference's
 * id, and a start and stop that register their system callback once.
 */
public abstract class ConfEventMonitor {

    public ConfEventListener eventListener;
    public ConfInfo confInfo;

    private boolean started;

    public void setConfInfo(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    public void init() {
        started = false;
    }

    protected void emit(String msg) {
        if (eventListener != null) {
            eventListener.onEvent(msg, confInfo == null ? "" : confInfo.confId);
        }
    }

    public void start() {
        if (!started) {
            started = true;
            register();
        }
    }

    public void stop() {
        if (started) {
            started = false;
            unregister();
        }
    }

    protected abstract void register();

    protected abstract void unregister();
}
