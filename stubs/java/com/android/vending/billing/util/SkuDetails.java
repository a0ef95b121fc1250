// Stand-in for a store product's details (stubs/): what IabHelper.addProduct put in the catalogue. Not the real library.
package com.android.vending.billing.util;

public class SkuDetails
{
    private final String m_strSku;
    private final String m_strTitle;
    private final String m_strPrice;
    private final String m_strCurrencyCode;

    /**
     * Built from plain fields, not parsed from the store's JSON response as the real SkuDetails
     * is.
     */
    SkuDetails(String a_strSku, String a_strTitle, String a_strPrice, String a_strCurrencyCode)
    {
        m_strSku = a_strSku;
        m_strTitle = a_strTitle;
        m_strPrice = a_strPrice;
        m_strCurrencyCode = a_strCurrencyCode;
    }

    public String getSku() { return m_strSku; }
    public String getTitle() { return m_strTitle; }
    public String getPrice() { return m_strPrice; }
    public String getCurrencyCode() { return m_strCurrencyCode; }

    @Override
    public String toString()
    {
        return "SkuDetails(" + m_strSku + ", " + m_strTitle + ", " + m_strPrice + " " + m_strCurrencyCode + ")";
    }
}
