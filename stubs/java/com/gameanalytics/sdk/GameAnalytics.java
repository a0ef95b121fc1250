// Replacement for the GameAnalytics SDK (stubs/): checks and logs events (tag "GameAnalytics"), sends nothing;
// not the real SDK.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class GameAnalytics
{
	private static final String TAG = "GameAnalytics";

	private static String s_build;
	private static String s_userId;
	private static final Set<String> s_currencies = new HashSet<String>();
	private static final Set<String> s_itemTypes = new HashSet<String>();
	private static boolean s_initialized;

	private GameAnalytics() {}

	public static void configureBuild(String build)
	{
		s_build = build;
	}

	public static void configureUserId(String userId)
	{
		s_userId = userId;
	}

	// Each configure call replaces the earlier list.
	public static void configureAvailableResourceCurrencies(String... currencies)
	{
		s_currencies.clear();
		if (currencies != null)
			s_currencies.addAll(Arrays.asList(currencies));
	}

	public static void configureAvailableResourceItemTypes(String... itemTypes)
	{
		s_itemTypes.clear();
		if (itemTypes != null)
			s_itemTypes.addAll(Arrays.asList(itemTypes));
	}

	// Events are accepted from here on; empty keys leave it uninitialized.
	public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey)
	{
		if (empty(gameKey) || empty(secretKey))
		{
			Log.e(TAG, "initialize refused: empty game key or secret key");
			return;
		}
		s_initialized = true;
		Log.i(TAG, "initialized" + context());
	}

	public static void addResourceEventWithFlowType(GAResourceFlowType flowType, String currency, float amount, String itemType, String itemId)
	{
		String reason = null;
		if (!s_initialized)
			reason = "not initialized";
		else if (!s_currencies.contains(currency))
			reason = "currency " + currency + " not configured";
		else if (!s_itemTypes.contains(itemType))
			reason = "item type " + itemType + " not configured";
		else if (!(amount > 0))
			reason = "amount " + amount + " not above 0";
		report("resource", reason, flowType + " " + currency + " " + amount + " " + itemType + " " + itemId);
	}

	public static void addDesignEventWithEventId(String eventId)
	{
		report("design", designReason(eventId), eventId);
	}

	public static void addDesignEventWithEventId(String eventId, double value)
	{
		report("design", designReason(eventId), eventId + " " + value);
	}

	/**
	 * Only initialization is checked, whereas the real SDK also validates the fields, such as a
	 * three-letter currency code, before accepting a business event.
	 */
	public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId, String cartType, String receipt, String store, String signature)
	{
		report("business", s_initialized ? null : "not initialized",
			currency + " " + amount + " " + itemType + " " + itemId + " " + cartType + " " + receipt + " " + store + " " + signature);
	}

	/**
	 * Only a non-empty id is required, while the real SDK also limits an event id's
	 * colon-separated parts and their lengths.
	 */
	private static String designReason(String eventId)
	{
		if (!s_initialized)
			return "not initialized";
		return empty(eventId) ? "empty event id" : null;
	}

	// Logs the event as accepted (no reason) or refused.
	private static void report(String kind, String reason, String fields)
	{
		if (reason == null)
			Log.i(TAG, kind + " " + fields + context());
		else
			Log.e(TAG, kind + " refused: " + reason);
	}

	private static String context()
	{
		return " build=" + s_build + " user=" + s_userId;
	}

	private static boolean empty(String s)
	{
		return s == null || s.isEmpty();
	}
}
