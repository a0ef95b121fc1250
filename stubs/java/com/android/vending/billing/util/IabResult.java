// Stand-in for the in-app billing result (stubs/): a response code and a message. Not the real library.
package com.android.vending.billing.util;

public class IabResult
{
    private final int m_iResponse;
    private final String m_strMessage;

    IabResult(int a_iResponse, String a_strMessage)
    {
        m_iResponse = a_iResponse;
        m_strMessage = a_strMessage;
    }

    public boolean isSuccess()
    {
        return m_iResponse == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + m_strMessage + " (response: " + m_iResponse + ")";
    }
}
