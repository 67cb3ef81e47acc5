package unnamed;

/** Told of a float window's state changes. */
public interface FloatViewListener {

    void onShow();

    void onHide();

    void onMoveEnd();

    void onMoveStart();

    void onDismiss();

    void onClick();

    void onPositionUpdate(int xPx, int yPx);
}
