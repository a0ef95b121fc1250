// Stand-in for an owned store purchase (stubs/): made by IabHelper only when a test made the store pay. Not the real library.
package com.android.vending.billing.util;

public class Purchase
{
    private final String m_strSku;
    private final String m_strToken;
    private final String m_strPayload;
    private final String m_strJson;
    private final String m_strSignature;

    Purchase(String a_strSku, String a_strToken, String a_strPayload, String a_strJson, String a_strSignature)
    {
        m_strSku = a_strSku;
        m_strToken = a_strToken;
        m_strPayload = a_strPayload;
        m_strJson = a_strJson;
        m_strSignature = a_strSignature;
    }

    public String getSku() { return m_strSku; }
    public String getToken() { return m_strToken; }
    public String getDeveloperPayload() { return m_strPayload; }
    public String getOriginalJson() { return m_strJson; }
    public String getSignature() { return m_strSignature; }

    @Override
    public String toString()
    {
        return "Purchase: " + m_strJson;
    }
}
