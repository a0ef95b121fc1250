// Stand-in for the in-app billing inventory (stubs/): product details and owned purchases at query time. Not the real library.
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory
{
    private final Map<String, SkuDetails> m_Details = new HashMap<String, SkuDetails>();
    private final ArrayList<Purchase> m_Purchases = new ArrayList<Purchase>();

    Inventory(List<SkuDetails> a_Details, List<Purchase> a_Purchases)
    {
        for (SkuDetails details : a_Details) {
            m_Details.put(details.getSku(), details);
        }
        m_Purchases.addAll(a_Purchases);
    }

    /** Details of a queried SKU, or null when the store does not have it. */
    public SkuDetails getSkuDetails(String a_strSku)
    {
        return m_Details.get(a_strSku);
    }

    /** Owned (unconsumed) purchases; a fresh ArrayList each call. */
    public List<Purchase> getAllPurchases()
    {
        return new ArrayList<Purchase>(m_Purchases);
    }
}
