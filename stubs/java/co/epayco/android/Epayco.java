// Stand-in for the Epayco SDK (card payment service): there is no payment gateway in this build, so it
// never issues a card token; it checks the keys and the card and then answers "declined"; for runs and tests.
package co.epayco.android;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import co.epayco.android.models.Authentication;
import co.epayco.android.models.Card;
import co.epayco.android.util.EpaycoCallback;

/**
 * Each createToken call is answered on the main looper with no network request, whereas the SDK
 * sends the card to ePayco's servers. Failures other than missing keys arrive through onSuccess
 * with status "error", so callers have to read that field and cannot rely on which callback fires.
 */
public class Epayco {
    private final Authentication authentication;

    public Epayco(Authentication authentication) {
        this.authentication = authentication;
    }

    /** Answers through the callback on the main thread: onError for missing keys, else an error status (invalid card or declined). */
    public void createToken(Card card, EpaycoCallback callback) {
        boolean es = authentication == null || authentication.getLang() == null || authentication.getLang().equalsIgnoreCase("ES");
        Handler main = new Handler(Looper.getMainLooper());
        if (authentication == null || isBlank(authentication.getApiKey()) || isBlank(authentication.getPrivateKey())) {
            main.post(() -> callback.onError(new Exception(es ? "Autenticación fallida: faltan las llaves del comercio."
                    : "Authentication failed: the merchant keys are missing.")));
            return;
        }
        List<String> errors = validate(card, es);
        JSONObject answer = new JSONObject();
        try {
            answer.put("status", "error");
            if (!errors.isEmpty()) {
                answer.put("description", es ? "Datos de la tarjeta inválidos." : "Invalid card data.");
                answer.put("errors", new JSONArray(errors));
            } else {
                answer.put("description", es ? "Transacción rechazada." : "Transaction declined.");
                answer.put("errors", es ? "El servicio de pagos con tarjeta no está disponible; no se hizo ningún cargo."
                        : "Card payments are not available; nothing was charged.");
            }
        } catch (JSONException e) {
            main.post(() -> callback.onError(e));
            return;
        }
        main.post(() -> {
            try {
                callback.onSuccess(answer);
            } catch (JSONException e) {
                callback.onError(e);
            }
        });
    }

    private static List<String> validate(Card card, boolean es) {
        List<String> errors = new ArrayList<>();
        if (card == null) {
            errors.add(es ? "Falta la tarjeta." : "The card is missing.");
            return errors;
        }
        String number = card.getNumber() == null ? "" : card.getNumber().replaceAll("[\\s-]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) errors.add(es ? "Número de tarjeta inválido." : "Invalid card number.");
        int month = parse(card.getMonth()), year = parse(card.getYear());
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12) errors.add(es ? "Mes de vencimiento inválido." : "Invalid expiration month.");
        else if (year < thisYear || year > thisYear + 30 || (year == thisYear && month < thisMonth))
            errors.add(es ? "La tarjeta está vencida o el año es inválido." : "The card has expired or the year is invalid.");
        if (card.getCvc() == null || !card.getCvc().matches("\\d{3,4}")) errors.add(es ? "Código de seguridad inválido." : "Invalid security code.");
        return errors;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean dbl = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (dbl) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
