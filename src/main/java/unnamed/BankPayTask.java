package unnamed;

/**
 * An order prepared by a pay page for payment from the bank account; the password is set when typed.
 */
public class BankPayTask {

    public final String payType;
    public final String orderToken;
    public String password;

    public BankPayTask(String payType, String orderToken) {
        this.payType = payType;
        this.orderToken = orderToken;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
