package com.elnono.models.stripe;

import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de un cobro de Stripe: status y, si fue rechazado, el motivo en
 * charge.outcome.seller_message.
 */
public class StripeResponse {
    private Boolean status;
    private Charge charge;

    public Boolean getStatus() {
        return status;
    }

    public Charge getCharge() {
        return charge;
    }

    public static class Charge {
        private Outcome outcome;

        public Outcome getOutcome() {
            return outcome;
        }
    }

    public static class Outcome {
        @SerializedName("seller_message")
        private String sellerMessage;

        public String getSellerMessage() {
            return sellerMessage;
        }
    }
}
