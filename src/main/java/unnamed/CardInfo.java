package unnamed;

/**
 * A saved bank card chosen to pay an order with.
 */
public class CardInfo {

    public final String payType;
    public final String orderToken;
    public final String bankNo;
    public final String cardNo;

    public CardInfo(String payType, String orderToken, String bankNo, String cardNo) {
        this.payType = payType;
        this.orderToken = orderToken;
        this.bankNo = bankNo;
        this.cardNo = cardNo;
    }
}
