/*
 * Tests PasswordPopWindow on a Robolectric activity against the local backend and its billing
 * service, which each test sets up with an expected password and a next answer. Each test opens
 * the window through open, which clears the captured callbacks and the toasts, and types digits as
 * key events. It then waits by running the main looper, because pay requests run on other threads
 * and post their outcome there. Results are checked through the pay, withdraw and close callbacks,
 * the latest toast, whether the window is still showing, the result JSON kept on the window, and
 * the requests the server recorded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.PaymentData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.backend.PayBackend;

/** The pay page's password window against the billing stand-in; the pay password is 123456. */
@RunWith(RobolectricTestRunner.class)
public class PasswordPopWindowTest {

    private BackendServer server;
    private PayBackend billing;
    private Activity activity;
    private PasswordPopWindow window;
    /**
     * One list per callback. Each list is cleared by open but not by reshow, so sizes keep growing
     * across reshow calls within one test.
     */
    private final List<JSONObject> paid = new ArrayList<>();
    private final List<JSONObject> withdrawn = new ArrayList<>();
    private final List<JSONObject> closed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        billing = PayBackend.get();
        billing.setPassword("123456");
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The switch is static, so it is reset after every test; the encryption test would
        // otherwise leave it on for the others.
        AppConfig.encryptPayPassword = false;
    }

    /** Opens the window on the pay page, as the README shows. */
    private void open(boolean withdrawMode) {
        paid.clear();
        withdrawn.clear();
        closed.clear();
        ShadowToast.reset();
        // Each ResultJson is stored in a JSONObject list, so tests read its status and resData
        // with JSONObject getters.
        window = new PasswordPopWindow(activity, new PasswordPopWindow.PayCallback() {
            public void onDataCallBack(ResultJson result) {
                paid.add(result);
            }

            public void onWithdrawDataCallBack(ResultJson result) {
                withdrawn.add(result);
            }

            public void onClose(ResultJson result) {
                closed.add(result);
            }
        }, withdrawMode);
        // Idling the main looper runs whatever showing the window posted before any key is typed.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String password) {
        for (char c : password.toCharArray()) {
            // Maps a digit char to its key code as KEYCODE_0 + (c - '0'), so '3' becomes
            // KEYCODE_3. Only digit strings give valid codes.
            window.passwordView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        }
    }

    /** Runs the main looper, where the pay threads post their outcome, until the condition holds. */
    private void waitFor(BooleanSupplier done) throws Exception {
        // Allows 10 s and checks the limit before each 10 ms sleep, failing with "timed out" once
        // it passes.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types the password again while the billing server cannot be reached, until done. */
    private void retypeWithTheServerDown(BooleanSupplier done) throws Exception {
        // Points the API at an unreachable address, so the request fails with no server data.
        // finally restores the server from the system property even if the wait times out.
        ApiUrls.setServer("http://127.0.0.1:1");
        try {
            window.reshow();
            type("123456");
            waitFor(done);
        } finally {
            ApiUrls.setServer(System.getProperty("oncon.server"));
        }
    }

    private void waitForToast(String text) throws Exception {
        // The reset keeps a later wait for the same text from matching this toast.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void payFromBankAccountIsUnpaidUntilBillingSaysPaidAndAsksAgainOnAWrongPassword() throws Exception {
        open(false);
        // Mode "1" pays from a bank account. The billing default answer yields status "0" and the
        // toast "unpaid", and the window closes.
        window.setPaymentDetails("1", "order-1", "6222001", "B001", "1", null, null, "bind", "modes");
        type("123456");
        waitFor(() -> !paid.isEmpty());
        assertEquals("0", paid.get(0).getString("status"));
        assertEquals("unpaid", ShadowToast.getTextOfLatestToast());
        assertFalse(window.isShowing());

        // The wrong digits produce the wrong-password toast and the window stays open for another
        // try. The correct digits then give the second pay callback, with status "1" and the order
        // token. The request at index 2 is the third wallet_pay sent: unpaid, wrong password, then
        // success. bankNo is B000, while payBankNo and payBankAccount come from the details.
        billing.answer("0", "paid");
        window.reshow();
        type("654321");
        waitForToast(string(com.ralreno.oncon.R.string.pay_wrong_password));
        assertTrue(window.isShowing());
        type("123456");
        waitFor(() -> paid.size() == 2);
        JSONObject result = new JSONObject(window.payResultJson);
        assertEquals("1", result.getString("status"));
        assertEquals("order-1", result.getJSONObject("resData").getString("orderToken"));
        JSONObject sent = server.requestsOfType("wallet_pay").get(2);
        assertEquals("B000", sent.getString("bankNo"));
        assertEquals("B001", sent.getString("payBankNo"));
        assertEquals("6222001", sent.getString("payBankAccount"));
    }

    @Test
    public void errorCodesShowTheServerMessageAndAskAgainExcept9999411OnPayFromAccountAndPreparedOrders()
            throws Exception {
        // Each mode is paired with each code. The toast always shows the server's message and no
        // pay or withdraw callback fires. The public-key task is set in every case, while the bank
        // task is set only for bankTask. The old window is dismissed before the next open creates
        // a new one.
        String[] codes = {"9999600", "9999433", "9999418", "9999417", "9999411"};
        for (String mode : new String[] {"1", "2", "withdraw", "bankTask", "keyTask"}) {
            for (String code : codes) {
                billing.answer(code, "message " + code);
                open("withdraw".equals(mode));
                window.setPaymentDetails("1", "order", "", "", mode, null, null, "", "");
                window.setBankPayTask("bankTask".equals(mode) ? new BankPayTask("1", "order") : null);
                window.setPublicKeyTask(new PublicKeyRequest("1", "order", "B000", "", ""));
                type("123456");
                waitForToast("message " + code);
                // Modes "2" and withdraw always keep the window open. The others close it only on
                // 9999411, so mode "1" with 9999411 closes it while mode "2" with it stays open.
                boolean asksAgain = "2".equals(mode) || "withdraw".equals(mode) || !"9999411".equals(code);
                assertEquals(mode + " " + code, asksAgain, window.isShowing());
                assertTrue(paid.isEmpty() && withdrawn.isEmpty());
                window.dismiss();
            }
        }
    }

    @Test
    public void payByBankCardKeepsTheResultOfAFailureWithOrWithoutDataAndOfAPayment() throws Exception {
        open(false);
        // Mode "2" pays by bank card. The failure reply still carries data, so cardResultJson
        // holds status "0" together with the order token.
        window.setPaymentDetails("1", "order-2", "", "", "2", null, null, "", "");
        type("123456");
        waitFor(() -> !paid.isEmpty());
        JSONObject failed = new JSONObject(window.cardResultJson);
        assertEquals("0", failed.getString("status"));
        assertEquals("order-2", failed.getJSONObject("resData").getString("orderToken"));
        assertEquals("unpaid", ShadowToast.getTextOfLatestToast());

        // With the server unreachable the failure has no data, so cardResultJson is only the
        // status.
        retypeWithTheServerDown(() -> paid.size() == 2);
        assertEquals("{\"status\":\"0\"}", window.cardResultJson);

        billing.answer("0", "paid");
        window.reshow();
        type("123456");
        waitFor(() -> paid.size() == 3);
        assertEquals("1", new JSONObject(window.cardResultJson).getString("status"));
        // Index 0 holds the first card request; the server-down attempt never reached the server.
        assertEquals("order-2", server.requestsOfType("wallet_card_pay").get(0).getString("orderToken"));
    }

    @Test
    public void payWithASavedCardGoesThroughPayHelper() throws Exception {
        billing.answer("0", "paid");
        open(false);
        // With saved card data the request carries the card token and account from PaymentData.
        // Success is shown as a toast, and no pay callback fires.
        window.setPaymentDetails("0", "order-3", "", "", "0", new PaymentData("B003", "6222003", "card-token"),
                new CardInfo("0", "order-3", "B003", "6222003"), "", "");
        type("123456");
        waitForToast(string(com.ralreno.oncon.R.string.pay_success));
        JSONObject sent = server.requestsOfType("wallet_card_pay").get(0);
        assertEquals("card-token", sent.getString("bankCardToken"));
        assertEquals("6222003", sent.getString("bankAccount"));
        assertTrue(paid.isEmpty());
    }

    @Test
    public void payPreparedOrdersThroughTheBankAndCardTasks() throws Exception {
        billing.answer("0", "paid");
        open(false);
        // No payment details are set; the bank task alone pays its order, and the callback's order
        // token comes from the task.
        window.setBankPayTask(new BankPayTask("1", "order-4"));
        type("123456");
        waitFor(() -> !paid.isEmpty());
        assertEquals("order-4", paid.get(0).getJSONObject("resData").getString("orderToken"));

        // This answer is treated as a wrong password: the toast appears and the window stays open.
        // The next answer "3" ends in failure, with status "0" in payResultJson and the
        // transaction_fail toast.
        billing.answer("202407t", "locked");
        open(false);
        window.setPublicKeyTask(new PublicKeyRequest("1", "order-5", "B000", "", ""));
        type("123456");
        waitForToast(string(com.ralreno.oncon.R.string.pay_wrong_password));
        assertTrue(window.isShowing());
        billing.answer("3", "");
        type("123456");
        waitFor(() -> !paid.isEmpty());
        assertEquals("0", new JSONObject(window.payResultJson).getString("status"));
        assertEquals(string(com.ralreno.oncon.R.string.transaction_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawReportsAFailureWithOrWithoutDataAsZeroAndSuccessAsOne() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        open(true);
        // The first withdraw fails with data, so the status is "0" with the order token. The
        // server-down retry sends nothing to the server, so the successful request is the second
        // one recorded, at index 1, and it carries the amount.
        window.setPayParams("1", "order-6", "W006", "6222006", "100.00");
        type("123456");
        waitFor(() -> !withdrawn.isEmpty());
        assertEquals("0", new JSONObject(window.withdrawResultJson).getString("status"));
        assertEquals("order-6", withdrawn.get(0).getJSONObject("resData").getString("orderToken"));
        assertEquals("unpaid", ShadowToast.getTextOfLatestToast());

        retypeWithTheServerDown(() -> withdrawn.size() == 2);
        assertEquals("{\"status\":\"0\"}", window.withdrawResultJson);

        billing.answer("0", "paid");
        window.reshow();
        type("123456");
        waitFor(() -> withdrawn.size() == 3);
        assertEquals("1", new JSONObject(window.withdrawResultJson).getString("status"));
        assertEquals("100.00", server.requestsOfType("wallet_withdraw").get(1).getString("amount"));
        assertTrue(paid.isEmpty());
    }

    @Test
    public void passwordIsEncryptedWithTheServersPublicKey() throws Exception {
        // With encryption on, the password field sent differs from the typed digits, but billing
        // records the decrypted digits. When the server then cannot be reached, the fail toast
        // shows, the window closes and no second pay callback fires.
        AppConfig.encryptPayPassword = true;
        billing.answer("0", "paid");
        open(false);
        window.setPaymentDetails("1", "order-7", "", "", "1", null, null, "", "");
        type("123456");
        waitFor(() -> !paid.isEmpty());
        assertEquals("1", paid.get(0).getString("status"));
        assertNotEquals("123456", server.requestsOfType("wallet_pay").get(0).getString("password"));
        assertEquals("123456", billing.passwords.get(0));

        ApiUrls.setServer("http://127.0.0.1:1");
        window.reshow();
        type("123456");
        waitForToast(string(com.ralreno.oncon.R.string.fail));
        assertFalse(window.isShowing());
        assertEquals(1, paid.size());
        ApiUrls.setServer(System.getProperty("oncon.server"));
    }

    @Test
    public void closeCancelsWithStatusTwoAndBackOnlyDismisses() throws Exception {
        open(false);
        // Close reports status "2" through onClose in pay mode, and through the withdraw callback
        // in withdraw mode.
        window.closeButton.performClick();
        assertEquals("2", closed.get(0).getString("status"));
        assertFalse(window.isShowing());

        open(true);
        window.closeButton.performClick();
        assertEquals("2", withdrawn.get(0).getString("status"));

        open(false);
        // Back is sent as a down then an up event on the root view; it only dismisses the window,
        // and no callback fires.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            window.contentView.getRootView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertFalse(window.isShowing());
        assertTrue(closed.isEmpty() && withdrawn.isEmpty() && paid.isEmpty());
    }
}
