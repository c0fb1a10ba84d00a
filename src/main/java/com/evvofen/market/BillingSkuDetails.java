package com.evvofen.market;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * One product's details as the billing service's getSkuDetails returns them, parsed from its JSON.
 */
public class BillingSkuDetails {
    private String m_json;
    private String m_sku;
    private String m_localizedPrice;
    private String m_price;
    private String m_currency;

    public BillingSkuDetails(String json) throws JSONException {
        m_json = json;
        JSONObject o = new JSONObject(json);
        // Only productId is required: a missing one throws JSONException, while the other fields
        // fall back to "" or 0.
        m_sku = o.getString("productId");
        // "price" is the store's formatted price, such as "$0.99"; the plain amount comes in micros.
        m_localizedPrice = o.optString("price");
        // Micros to a plain decimal: 990000 becomes "0.99" and a missing amount becomes "0".
        // toPlainString keeps whole amounts out of exponent form.
        m_price = BigDecimal.valueOf(o.optLong("price_amount_micros"), 6).stripTrailingZeros().toPlainString();
        m_currency = o.optString("price_currency_code");
    }

    public String getSku() {
        return m_sku;
    }

    public String getPrice() {
        return m_price;
    }

    public String getCurrency() {
        return m_currency;
    }

    public String getLocalizedPrice() {
        return m_localizedPrice;
    }

    @Override
    public String toString() {
        return "BillingSkuDetails:" + m_json;
    }
}
