/*
 * Robolectric tests for PROActivity's bridges to the soft keyboard, photo picker, alert dialogs,
 * input devices, Bluetooth, NSD discovery and network addresses. Each test sets up Android state
 * through Robolectric shadows, calls a bridge as the engine would, and compares Engine.calls()
 * with the exact calls expected. Engine.idle() runs what the bridges post to the main looper
 * before anything is checked. The Bluetooth tests poll with await instead, because connects and
 * reads reach the engine from background threads.
 */
package com.obdevo.footballheroespro2018;

import static android.net.ConnectivityManager.*;
import static android.view.InputDevice.*;
import static android.view.KeyEvent.*;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.obdevo.rgbaseandroid.RGAlertView;
import com.obdevo.rgbaseandroid.RGBluetoothManager;
import com.obdevo.rgbaseandroid.RGNetworkInterfaceUtil;
import com.obdevo.rgbaseandroid.RGWifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/** Keyboard, photo pick, alerts, controllers, Bluetooth, Wi-Fi (NSD), network address. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest
{
	/**
	 * The NSD service type whose listeners the tests look up. enumerate starts discovery with the
	 * name fhp, and the listeners are expected under this full type.
	 */
	private static final String TYPE = "_fhp._tcp.";
	private static final int GAMEPAD = SOURCE_GAMEPAD | SOURCE_JOYSTICK;
	/**
	 * The engine call expected when the peer from peer() is found: the id 9 given to
	 * EnableBluetooth, then the device name and address joined by a newline.
	 */
	private static final String FOUND = "FoundBluetoothDevice(9, Peer\n00:11:22:33:44:55)";
	private final Application m_App = RuntimeEnvironment.getApplication();
	private final InputMethodManager m_Imm = m_App.getSystemService(InputMethodManager.class);

	/** Launches PROActivity; the engine log then starts empty. */
	private static PROActivity launch()
	{
		PROActivity activity = Engine.launch().get();
		// Launch makes engine calls of its own; clearing the log here lets each test compare
		// Engine.calls() with only the calls it causes.
		ShadowLog.clear();
		return activity;
	}

	private FBKeyboardInterface showKeyboard(String a_strPackage, String a_strClass)
	{
		InputMethodInfo ime = new InputMethodInfo(a_strPackage, a_strClass, "Keyboard", null);
		shadowOf(m_Imm).setEnabledInputMethodInfoList(singletonList(ime));
		// Makes this IME the only enabled one and the default in secure settings, so the keyboard
		// bridge sees the given package and class. The SwiftKey test relies on this to get a
		// dialog instead of the keyboard.
		Settings.Secure.putString(m_App.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
		FBKeyboardInterface keyboard = launch().GetKeyboardInterface();
		// 11 comes back as the first argument of OnTextChange, and 22 as the argument of
		// OnKeyboardHide.
		keyboard.RegisterCallback(11, 22);
		keyboard.ShowKeyboard();
		// Runs anything ShowKeyboard posted to the main looper before the caller checks whether
		// the soft input is visible.
		Engine.idle();
		return keyboard;
	}

	private static void type(FBKeyboardInterface a_Keyboard, int a_iMetaState, int... a_pKeyCodes)
	{
		// Sends ACTION_UP events only, each carrying the same meta state both inside the event and
		// as the separate argument.
		for (int iKeyCode : a_pKeyCodes)
			a_Keyboard.ProcessKeyEvent(new KeyEvent(0, 0, ACTION_UP, iKeyCode, 0, a_iMetaState), a_iMetaState);
	}

	@Test
	public void typedKeysReachTheEngineWhileTheKeyboardShows()
	{
		FBKeyboardInterface keyboard = showKeyboard("com.example.ime", "com.example.ime.Ime");
		assertTrue(shadowOf(m_Imm).isSoftInputVisible());
		// ENTER adds no character and makes no call, so the text is reported only as h, then hi.
		type(keyboard, 0, KEYCODE_H, KEYCODE_I, KEYCODE_ENTER);
		keyboard.HideKeyboard();
		Engine.idle();
		// A key typed after HideKeyboard must not reach the engine; the expected list ends at
		// OnKeyboardHide(22).
		type(keyboard, 0, KEYCODE_J);

		assertFalse(shadowOf(m_Imm).isSoftInputVisible());
		assertEquals(asList("OnTextChange(11, h)", "OnTextChange(11, hi)", "OnKeyboardHide(22)"), Engine.calls());
	}

	@Test
	public void shiftWinsOverCapsLockWhichLeavesDigitsAndDeleteStopsAtEmpty()
	{
		FBKeyboardInterface keyboard = showKeyboard("com.example.ime", "com.example.ime.Ime");
		// SetText reports nothing; typed keys are appended to x.
		keyboard.SetText("x");
		// With shift and caps lock both on, A is upper case and 5 gives %. With caps lock alone on
		// the next line, B is upper case but 1 stays a digit.
		type(keyboard, META_SHIFT_LEFT_ON | META_CAPS_LOCK_ON, KEYCODE_A, KEYCODE_5);
		type(keyboard, META_CAPS_LOCK_ON, KEYCODE_B, KEYCODE_1);
		type(keyboard, 0, KEYCODE_DEL);
		// Between them, ClearText and the DEL on empty text give exactly one OnTextChange,
		// carrying the empty text.
		keyboard.ClearText();
		type(keyboard, 0, KEYCODE_DEL);
		assertEquals(asList("OnTextChange(11, xA)", "OnTextChange(11, xA%)", "OnTextChange(11, xA%B)", "OnTextChange(11, xA%B1)",
			"OnTextChange(11, xA%B)", "OnTextChange(11, )"), Engine.calls());
	}

	@Test
	public void swiftKeyGetsADialogWhoseButtonShowsTheKeyboard()
	{
		showKeyboard("com.touchtype.swiftkey", "com.touchtype.KeyboardService");
		// With SwiftKey as the default IME, the keyboard stays hidden until the dialog's positive
		// button is clicked.
		assertFalse(shadowOf(m_Imm).isSoftInputVisible());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SwiftKey not supported", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Engine.idle();
		assertTrue(shadowOf(m_Imm).isSoftInputVisible());
	}

	private static ShadowActivity.IntentForResult openGallery(PROActivity a_Activity)
	{
		// 33 comes back as onSelectImage's first argument. The picker is started for a result so
		// the test can answer it with receiveResult.
		a_Activity.GetPhotoGalleryInterface().DisplayPhotoGallery(33);
		return shadowOf(a_Activity).getNextStartedActivityForResult();
	}

	private static Intent photo(PROActivity a_Activity) throws Exception
	{
		File file = new File(a_Activity.getFilesDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// A 640 by 480 picture, which the engine is expected to receive as 256 by 256.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new Intent().setData(Uri.fromFile(file));
	}

	@Test
	public void pickedPhotoReachesTheEngineAs256PixelPng() throws Exception
	{
		PROActivity activity = launch();
		ShadowActivity.IntentForResult picker = openGallery(activity);
		// The started intent carries the actual image request in its EXTRA_INTENT extra, and that
		// request asks for any image type.
		assertEquals("image/*", ((Intent)picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, photo(activity));
		// PNG signature, then IHDR: width 256, height 256
		assertTrue(Engine.calls().toString(), Engine.calls().get(0).startsWith("onSelectImage(33, 89504e470d0a1a0a0000000d494844520000010000000100"));
	}

	@Test
	public void cancelledOrEmptyPickerResultGivesTheEngineNothing() throws Exception
	{
		PROActivity activity = launch();
		Intent picker = openGallery(activity).intent;
		// Neither a cancelled result, even with a photo attached, nor an OK result without data
		// may reach the engine.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, photo(activity));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
		assertEquals(emptyList(), Engine.calls());
	}

	private static RGAlertView showAlert(String... a_pLabels)
	{
		RGAlertView alert = new RGAlertView();
		// 5 is the alert id passed back as OnButtonPressed's first argument.
		alert.Initialize(5, launch(), "Quit?", "Lost.", a_pLabels);
		alert.ShowAlertView();
		Engine.idle();
		return alert;
	}

	@Test
	public void alertButtonPressReachesTheEngine()
	{
		AlertDialog dialog = showAlert("Yes", "No", "Later").GetAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Quit?", shadowOf(dialog).getTitle());
		assertEquals("Lost.", shadowOf(dialog).getMessage());
		// The second label belongs to the negative button, which reports index 1.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Engine.idle();
		assertFalse(dialog.isShowing());
		assertEquals(singletonList("OnButtonPressed(5, 1)"), Engine.calls());
	}

	@Test
	public void emptyLabelLeavesItsButtonOutHideIsSilentAndDismissReportsTheButton()
	{
		RGAlertView alert = showAlert("OK", "", "");
		AlertDialog dialog = alert.GetAlertDialog();
		// An empty label hides its button, here the second, negative one.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// HideAlertView closes the dialog without any engine call. DismissAlertView(2) closes it
		// and reports 2 as though that button had been pressed.
		alert.HideAlertView();
		Engine.idle();
		assertFalse(dialog.isShowing());
		alert.ShowAlertView();
		alert.DismissAlertView(2);
		Engine.idle();
		assertFalse(dialog.isShowing());
		assertEquals(singletonList("OnButtonPressed(5, 2)"), Engine.calls());
	}

	private void addDevice(int a_iID, int a_iSources, int a_iKeyboardType)
	{
		// Every device gets the same joystick X-axis motion range. Only gamepads report its 0.25
		// to the engine; the D-pad in the next test reports 0.
		shadowOf(m_App.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder().setId(a_iID).setSources(a_iSources)
			.setKeyboardType(a_iKeyboardType).addMotionRange(MotionEvent.AXIS_X, SOURCE_JOYSTICK, -1, 1, 0.1f, 0.25f, 0).build());
	}

	@Test
	public void gamepadFoundAtLaunchReachesTheEngineOnceTheReferenceArrives()
	{
		addDevice(7, GAMEPAD, KEYBOARD_TYPE_NONE);
		PROActivity activity = launch();
		// The device is attached before launch, yet OnInputDeviceAdded appears only once the
		// native reference 77 is set, and 77 is its first argument.
		activity.GetInputListener().SetNativeReference(77);
		assertEquals(singletonList("OnInputDeviceAdded(77, 7, true, 0.25)"), Engine.calls());
	}

	@Test
	public void remoteIsReportedFlatOthersAndGoneDevicesSkippedChangesForwarded()
	{
		addDevice(7, GAMEPAD, KEYBOARD_TYPE_NONE);
		addDevice(8, SOURCE_DPAD, KEYBOARD_TYPE_NON_ALPHABETIC);
		// Device 9 has an alphabetic keyboard and device 7 is removed before the reference
		// arrives. So only device 8, a D-pad with a non-alphabetic keyboard, is reported, flagged
		// as not a gamepad.
		addDevice(9, SOURCE_DPAD | SOURCE_KEYBOARD, KEYBOARD_TYPE_ALPHABETIC);
		PROActivity activity = launch();
		shadowOf(m_App.getSystemService(InputManager.class)).removeInputDevice(7);

		activity.GetInputListener().SetNativeReference(77);
		activity.GetInputListener().onInputDeviceChanged(8);
		activity.GetInputListener().onInputDeviceRemoved(8);
		assertEquals(asList("OnInputDeviceAdded(77, 8, false, 0)", "OnInputDeviceChanged(77, 8)", "OnInputDeviceRemoved(77, 8)"), Engine.calls());
	}

	/** Waits for a call made on a background thread. */
	private static void await(String a_strCall) throws InterruptedException
	{
		// Polls up to 100 times at 50 ms, about five seconds in all. The final assert then prints
		// the calls seen if the call never came.
		for (int n = 0; n < 100 && !Engine.calls().contains(a_strCall); n++)
			Thread.sleep(50);
		assertTrue(Engine.calls().toString(), Engine.calls().contains(a_strCall));
	}

	private static BluetoothDevice peer()
	{
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Peer");
		return device;
	}

	/** The socket RGBluetoothManager's accept thread listens on. */
	private static BluetoothServerSocket listening()
	{
		// Picks the running thread whose class name ends in $AcceptThread and reads its
		// mmServerSocket field reflectively. get() throws if no such thread is running.
		Thread thread = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith("$AcceptThread")).findAny().get();
		return ReflectionHelpers.getField(thread, "mmServerSocket");
	}

	@Test
	public void pairedPeerConnectingToTheServerExchangesBytesWithTheEngine() throws Exception
	{
		BluetoothDevice device = peer();
		// Because the peer is bonded, it is reported with FOUND without any ACTION_FOUND
		// broadcast.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		PROActivity activity = launch();
		RGBluetoothManager bluetooth = activity.GetBluetoothManager();
		// 9 is the id carried by the engine's Bluetooth callbacks. Enabling also starts the system
		// request to make the device discoverable.
		bluetooth.EnableBluetooth(9);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		bluetooth.DiscoverDevices();

		BluetoothSocket socket = shadowOf(listening()).deviceConnected(device);
		await("OnConnect(9)");
		// Only the first 3 of the 4 bytes are written, so the fourth byte read back stays 0.
		bluetooth.BluetoothWrite(new byte[] {1, 2, 3, 4}, 3);
		byte[] written = new byte[4];
		assertEquals(3, shadowOf(socket).getOutputStreamSink().read(written));
		assertArrayEquals(new byte[] {1, 2, 3, 0}, written);

		// The peer sends from its own thread and is gone: the link is lost
		Thread sender = new Thread(() -> { try { shadowOf(socket).getInputStreamFeeder().write(new byte[] {-85, 16}); } catch (Exception e) {} });
		sender.start();
		sender.join();
		await("OnDisconnect(9)");
		// The bytes -85 and 16 reach the engine as hex ab10 with their count 2, and the lost link
		// then gives OnDisconnect.
		assertEquals(asList(FOUND, "OnConnect(9)", "BytesRead(9, ab10, 2)", "OnDisconnect(9)"), Engine.calls());
	}

	@Test
	public void foundPeerIsJoinedAsClientAndDisconnectClosesTheSocket() throws Exception
	{
		PROActivity activity = launch();
		RGBluetoothManager bluetooth = activity.GetBluetoothManager();
		bluetooth.EnableBluetooth(9);
		// Writing with no connection makes no engine call and does not fail, as the expected calls
		// show.
		bluetooth.BluetoothWrite(new byte[] {1}, 1);
		BluetoothDevice device = peer();
		// The ACTION_FOUND broadcast is handled on the main looper, hence the idle. It yields the
		// same FOUND call as a bonded device.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Engine.idle();

		// No device named Nobody was found, so only the connect to Peer leads to OnConnect.
		bluetooth.ConnectToBluetoothServer("Nobody");
		bluetooth.ConnectToBluetoothServer("Peer");
		await("OnConnect(9)");
		// The shadow hands out one socket for every device
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		shadowOf(socket).getInputStreamFeeder().write(new byte[] {7, 8});
		await("BytesRead(9, 0708, 2)");
		// Disconnect closes the socket and, unlike a lost link, sends no OnDisconnect.
		bluetooth.Disconnect();
		assertFalse(socket.isConnected());
		assertEquals(asList(FOUND, "OnConnect(9)", "BytesRead(9, 0708, 2)"), Engine.calls());
	}

	/** The engine's session: UDP port 4000, published as "Me". */
	private NsdManager.DiscoveryListener enumerate(RGWifiManager a_Wifi)
	{
		// 4000 is the port the engine later gets in Connect, and 9 is the session id in the
		// callbacks.
		a_Wifi.StartLocalSession(4000, 9);
		a_Wifi.StartEnumeration("fhp", "Me");
		return shadowOf(m_App.getSystemService(NsdManager.class)).getDiscoveryListeners(TYPE).get(0);
	}

	@Test
	public void peerFoundOverNsdIsResolvedToTheEnginesConnect() throws Exception
	{
		RGWifiManager wifi = launch().GetWifiManager();
		enumerate(wifi).onServiceFound(new NsdServiceInfo("Other", TYPE));
		wifi.ConnectToPeer("Other");
		NsdServiceInfo resolved = new NsdServiceInfo("Other", TYPE);
		resolved.setHost(InetAddress.getByName("127.0.0.1"));
		// The resolved port 5000 is not used: Connect carries the session port 4000 and the
		// resolved host.
		resolved.setPort(5000);
		shadowOf(m_App.getSystemService(NsdManager.class)).getResolveListeners(resolved).get(0).onServiceResolved(resolved);
		assertEquals(asList("AddPeer(9, Other)", "Connect(9, 127.0.0.1, 4000)"), Engine.calls());
	}

	@Test
	public void nsdSkipsItsOwnAndOtherTypesReportsLostPeersAndStops()
	{
		RGWifiManager wifi = launch().GetWifiManager();
		NsdManager nsd = m_App.getSystemService(NsdManager.class);
		NsdManager.DiscoveryListener discovery = enumerate(wifi);
		// The own name Me and a service of another type are both skipped. Other is added, and then
		// removed when it is lost.
		discovery.onServiceFound(new NsdServiceInfo("Me", TYPE));
		discovery.onServiceFound(new NsdServiceInfo("Stranger", "_chess._tcp."));
		discovery.onServiceFound(new NsdServiceInfo("Other", TYPE));
		discovery.onServiceLost(new NsdServiceInfo("Other", TYPE));
		wifi.ConnectToPeer("Me");
		// Connecting to its own name starts no resolve.
		assertNull(shadowOf(nsd).getResolveListeners(new NsdServiceInfo("Me", TYPE)));

		wifi.FinishEnumeration();
		// FinishEnumeration removes both the published service and the discovery listener.
		assertNull(shadowOf(nsd).getRegistrationListener(new NsdServiceInfo("Me", TYPE)));
		assertNull(shadowOf(nsd).getDiscoveryListeners(TYPE));
		assertEquals(asList("AddPeer(9, Other)", "RemovePeer(9, Other)"), Engine.calls());

		// A discovery that fails to start is no longer registered when it is told so
		discovery = enumerate(wifi);
		// With the shadow emptied, the failure callback meets a listener the NsdManager no longer
		// holds. The test only requires that this does not throw.
		ShadowNsdManager.reset();
		discovery.onStartDiscoveryFailed(TYPE, NsdManager.FAILURE_INTERNAL_ERROR);
	}

	/** This machine's first non-loopback address as the engine gets it, or null. */
	private static String machineAddress() throws Exception
	{
		for (NetworkInterface netIf : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress address : Collections.list(netIf.getInetAddresses()))
				if (!address.isLoopbackAddress())
					return address.getHostAddress().replaceAll("%.*", "").toLowerCase();
		return null;
	}

	@Test
	public void engineGetsThisMachinesAddress() throws Exception
	{
		launch();
		RGNetworkInterfaceUtil.GetIPAddress();
		String address = machineAddress();
		// The first argument is true for an address without a colon, which is IPv4. The second is
		// false here, against true in the Wi-Fi test below. With no non-loopback address, no call
		// is expected.
		assertEquals(address == null ? emptyList() : singletonList("SetIPAddress(" + !address.contains(":") + ", false, " + address + ")"),
			Engine.calls());
	}

	private void changeConnectivity(Integer a_Type)
	{
		// A null type means no network, so the broadcast then carries EXTRA_NO_CONNECTIVITY as
		// true.
		NetworkInfo network = a_Type == null ? null : ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, a_Type, 0, true, true);
		shadowOf(m_App.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
		m_App.sendBroadcast(new Intent(CONNECTIVITY_ACTION).putExtra(EXTRA_NO_CONNECTIVITY, network == null));
		Engine.idle();
	}

	@Test
	public void wifiAddressIsReportedOnceAndConnectivityBroadcastTellsTheEngineWifiMobileOrNone() throws Exception
	{
		launch();
		// A MAC no interface here has: the Wi-Fi address comes from WifiInfo
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("12:34:56:78:9a:bc");
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.7"));
		shadowOf(m_App.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

		changeConnectivity(TYPE_WIFI);
		RGNetworkInterfaceUtil.GetIPAddress();
		changeConnectivity(TYPE_MOBILE);
		changeConnectivity(null);
		// Status 1 is Wi-Fi and reports the WifiInfo address. Status 2 is mobile and reports this
		// machine's own address. Status 0 is no network and reports null.
		assertEquals(asList("NotifyNetworkStatusChanged(1, 192.168.1.7)", "SetIPAddress(true, true, 192.168.1.7)", "NotifyNetworkStatusChanged(2, " + machineAddress() + ")",
			"NotifyNetworkStatusChanged(0, null)"), Engine.calls());
	}
}
