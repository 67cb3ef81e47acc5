/*
 * Holds one card order's fields, fixed at construction, plus a password that PayHelper sets before
 * it hands the object to WalletPayTask.
 */
package unnamed;

/**
 * An order prepared for payment by card; the password is set when typed.
 */
public class PublicKeyRequest {

    public final String payType;
    public final String orderToken;
    public final String bankNo;
    public final String bankAccount;
    public final String bankCardToken;
    /**
     * The only mutable field; it stays null until setPassword is called.
     */
    public String password;

    public PublicKeyRequest(String payType, String orderToken, String bankNo, String bankAccount,
                            String bankCardToken) {
        this.payType = payType;
        this.orderToken = orderToken;
        this.bankNo = bankNo;
        this.bankAccount = bankAccount;
        this.bankCardToken = bankCardToken;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
