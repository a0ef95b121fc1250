/*
 * Tests RGInAppPurchase against a product catalogue registered on IabHelper before each launch.
 * Each test launches PROActivity, takes the sign-in screen it starts for result, queries the
 * inventory to get SkuDetails, then drives purchases and answers the store's purchase screen
 * through Robolectric's ShadowActivity. Results are checked as the string of the last engine call.
 * The catalogue and the paid flag are static on IabHelper and outlive a test, so the flag is reset
 * after each one. The private fields m_SKUs and m_Helper are read by reflection.
 */
package com.obdevo.footballheroespro2018;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** In-app purchases. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	/**
	 * Request code the activity uses when it starts the store's purchase screen;
	 * answerPurchaseScreen checks it before sending the result back.
	 */
	private static final int RC = PROActivity.eActivity.eActivity_InAppPurchase.GetID();

	private ActivityController<PROActivity> controller;
	private PROActivity activity;
	private RGInAppPurchase iap;

	@Before
	public void launchWithAStoreCatalogue()
	{
		// Registered before launch so that the helper set up during launch can see both products.
		IabHelper.addProduct("coins", "500 Coins", "$4.99", "USD");
		IabHelper.addProduct("gems", "50 Gems", "$0.99", "USD");
		controller = Engine.launch();
		activity = controller.get();
		iap = activity.GetInAppPurchase();
		// Work posted during launch runs here; the first test then expects IsReady to be true.
		Engine.idle();
		// the Play Games sign-in resolution (no account), started for result
		shadowOf(activity).getNextStartedActivityForResult();
	}

	@After
	public void storeUnpaid()
	{
		// The paid flag is static, so without this reset a paid store would carry over into the
		// next test.
		IabHelper.setPaidForTest(false);
	}

	/** Queries as the engine does and returns the details it got for "coins". */
	private SkuDetails queryCoins() throws Exception
	{
		// "unknown" is not in the catalogue and does not appear in the result; 1 and 2 are echoed
		// back in OnQuerySKUInventoryFinished.
		iap.QuerySKUInventory(new String[] {"gems", "unknown", "coins"}, 1, 2);
		Engine.idle();
		return ((Inventory) field("m_SKUs")).getSkuDetails("coins");
	}

	private Object field(String a_strName) throws Exception
	{
		// getDeclaredField sees only fields declared on RGInAppPurchase itself, so renaming the
		// field breaks these tests.
		Field field = RGInAppPurchase.class.getDeclaredField(a_strName);
		field.setAccessible(true);
		return field.get(iap);
	}

	/** The store's purchase screen, started for result, answers. */
	private void answerPurchaseScreen(int a_iResultCode)
	{
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// Another request code here would mean a different screen came first, for example the
		// sign-in screen if setup had not taken it.
		assertEquals(RC, screen.requestCode);
		assertEquals("coins", screen.intent.getStringExtra("sku"));
		shadowOf(activity).receiveResult(screen.intent, a_iResultCode, new Intent());
		Engine.idle();
	}

	private static String lastCall()
	{
		List<String> calls = Engine.calls();
		// Throws if no engine call was recorded.
		return calls.get(calls.size() - 1);
	}

	@Test
	public void paidPurchaseIsConsumedLoggedAsABusinessEventAndReported() throws Exception
	{
		// The "IAP" category given here shows up in the business event checked below.
		activity.InitGameAnalytics("1.0", "player", new String[] {"IAP"});
		assertTrue(iap.IsReady());
		SkuDetails coins = queryCoins();
		assertEquals("OnQuerySKUInventoryFinished(true, 1, 2, IabResult: Inventory refresh successful. (response: 0), "
			+ "[SkuDetails(gems, 50 Gems, $0.99 USD), SkuDetails(coins, 500 Coins, $4.99 USD)])", lastCall());

		IabHelper.setPaidForTest(true);
		iap.PurchaseProduct(coins, 3, 4);
		Engine.idle();
		answerPurchaseScreen(Activity.RESULT_OK);

		// The success is reported only after the consume, with a 36-character hex-and-dash id and
		// the purchase JSON.
		assertTrue(lastCall(), lastCall().matches("OnPurchaseFinished\\(true, 3, 4, IabResult: Successful consume of sku coins \\(response: 0\\), "
			+ "coins, [-0-9a-f]{36}, \\{.*\"productId\":\"coins\".*\\}\\)"));
		List<String> events = Engine.messages("GameAnalytics");
		String strEvent = events.get(events.size() - 1);
		// Worked example: "$4.99" in USD is logged as 499 minor units.
		assertTrue(strEvent, strEvent.startsWith("business USD 499 IAP coins Shop {"));
	}

	@Test
	public void unpaidPurchaseFailsARequestInFlightIsDroppedAndDestroyDisposesTheHelper() throws Exception
	{
		SkuDetails coins = queryCoins();
		int iCalls = Engine.calls().size();
		// The second purchase and the query are issued while the first purchase is in flight; only
		// one callback and one screen follow.
		iap.PurchaseProduct(coins, 3, 4);
		iap.PurchaseProduct(coins, 5, 6);
		iap.QuerySKUInventory(new String[] {"coins"}, 7, 8);
		Engine.idle();
		answerPurchaseScreen(Activity.RESULT_OK);

		// The unpaid store answers with response 6, and every purchase field is null.
		assertEquals("OnPurchaseFinished(false, 3, 4, IabResult: Purchase not paid. (response: 6), null, null, null)", Engine.calls().get(iCalls));
		assertEquals(iCalls + 1, Engine.calls().size());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		IabHelper helper = (IabHelper) field("m_Helper");
		// Destroying the activity disposes the helper, so starting setup again throws
		// IllegalStateException.
		controller.pause().stop().destroy();
		assertThrows(IllegalStateException.class, () -> helper.startSetup(iap));
	}

	@Test
	public void forgedPayloadIsRefusedOwnedPurchasesAreConsumedAndStoreFailuresReachTheEngine() throws Exception
	{
		SkuDetails coins = queryCoins();
		IabHelper.setPaidForTest(true);
		// A second helper on the same activity plays the store and hands its results straight to
		// iap as the listener.
		IabHelper store = new IabHelper(activity, "");
		List<List<Purchase>> forged = new ArrayList<List<Purchase>>();

		// the store answers the purchase in flight with one made for another payload
		iap.PurchaseProduct(coins, 3, 4);
		Engine.idle();
		store.launchPurchaseFlow(activity, "coins", RC, iap, "forged");
		store.handleActivityResult(RC, Activity.RESULT_OK, null);
		// Keeps the forged purchase so that later steps can consume it again.
		store.queryInventoryAsync((result, inventory) -> forged.add(inventory.getAllPurchases()));
		Engine.idle();
		assertEquals("OnPurchaseFinished(false, 3, 4, Payload mismatch!, null, null, null)", lastCall());

		// the next query consumes it
		queryCoins();
		// The consume result goes only to the RGInAppPurchase log, not to an engine call.
		assertTrue(Engine.messages("RGInAppPurchase").contains("IabResult: Successful consume of sku coins (response: 0)"));

		// consuming it once more fails the purchase in flight
		iap.PurchaseProduct(coins, 5, 6);
		Engine.idle();
		// The purchase was already consumed, so the store answers response 8 and purchase 5,6
		// fails.
		store.consumeAsync(forged.get(0), iap);
		Engine.idle();
		assertTrue(lastCall(), lastCall().startsWith("OnPurchaseFinished(false, 5, 6, IabResult: Item not owned: coins (response: 8), coins, "));

		// the store answers a query with a failure
		iap.QuerySKUInventory(new String[] {"coins"}, 7, 8);
		// The lambda forwards the consume failure as a query result with a null inventory.
		store.consumeAsync(forged.get(0), (purchases, results) -> iap.onQueryInventoryFinished(results.get(0), null));
		Engine.idle();
		assertEquals("OnQuerySKUInventoryFinished(false, 7, 8, IabResult: Item not owned: coins (response: 8), null)", lastCall());
	}
}
