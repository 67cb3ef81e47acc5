package unnamed;

/**
 * After this account asked to become the host: on success it is marked host and the change is
 * told to the screens.
 */
public class HostConfirmCallback implements ConfRecordStore.ActionCallback {

    public ConfRecordStore store;
    public ConfMember self;

    public HostConfirmCallback(ConfRecordStore store, ConfMember self) {
        this.store = store;
        this.self = self;
    }

    @Override
    public void onResult(String action, boolean success) {
        if (success && store.confInfo != null) {
            store.confInfo.setHost(self, true);
            store.confInfo.hostState = "1";
            ConfNotifier.notifyChanged(store.confInfo);
        }
    }
}
