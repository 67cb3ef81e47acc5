// Stand-in for the wallet's billing service (pay, pay by card, withdraw) and its public-key endpoint.
// Billing answers unpaid (a failure) unless a test's own call sets another answer. The key endpoint
// hands out a real RSA public key it generated, and passwords sent encrypted with it are decrypted
// before they are checked.
package stub.backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

public class PayBackend {

    private static PayBackend current;

    private KeyPair keys;
    private String status = "1";
    private String desc = "unpaid";
    private String password;
    /** Every password received, decrypted where it came encrypted. */
    public final List<String> passwords = new ArrayList<>();

    public PayBackend(BackendServer server) {
        for (String type : new String[] {"wallet_pay", "wallet_card_pay", "wallet_withdraw"}) {
            server.register(type, this::bill);
        }
        server.register("wallet_get_publickey", request -> BackendServer.ok().put("data",
                new JSONObject().put("publicKey", Base64.getEncoder().encodeToString(keys().getPublic().getEncoded()))));
        current = this;
    }

    /** The billing stand-in of the server started last. */
    public static PayBackend get() {
        return current;
    }

    /** A test's own call: the status and message billing answers from now on ("0" is paid). */
    public synchronized void answer(String status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    /** A test's own call: the account's pay password; any other password is answered 100802. */
    public synchronized void setPassword(String password) {
        this.password = password;
    }

    private synchronized JSONObject bill(JSONObject request) throws Exception {
        String typed = plain(request.optString("password"));
        passwords.add(typed);
        if (password != null && !password.equals(typed)) {
            return BackendServer.failure("100802", "wrong password");
        }
        // Paid or not, the reply names the order it answers; a paid one also carries its trade number.
        JSONObject reply = BackendServer.failure(status, desc).put("orderToken", request.optString("orderToken"));
        if ("0".equals(status)) {
            reply.put("tradeNo", "T" + request.optString("id"));
        }
        return reply;
    }

    private synchronized KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        return keys;
    }

    /** The password as typed: decrypted with the private key if it was encrypted with the public one. */
    private String plain(String sent) {
        if (keys == null) {
            return sent;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return sent;
        }
    }
}
