/*
 * Finds this device's current IP address and hands it to native code, and forwards
 * connectivity-change broadcasts to native code as a status code plus an address. Initialize
 * stores the Activity in a static field that GetIPAddress and RetrieveIPAddress read for their
 * system services, so it must run before either is called. Both methods search in the same order,
 * but GetIPAddress reports through SetIPAddress with IPv4 and Wi-Fi flags, while RetrieveIPAddress
 * returns only the text. onReceive calls RetrieveIPAddress when Wi-Fi or mobile becomes active and
 * passes the result to NotifyNetworkStatusChanged.
 */
package com.obdevo.rgbaseandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class RGNetworkInterfaceUtil extends BroadcastReceiver
{
	public static String TAG = "RGNetworkInterfaceUtil";

	/**
	 * Static, so every instance of this receiver shares it, including one the system creates for a
	 * broadcast; it stays null until Initialize runs.
	 */
	private static Activity		m_Context = null;

	/**
	 * An instance method that writes the static field, so the latest call wins for all instances.
	 */
	public void	Initialize(Activity a_Context)
	{
		m_Context = a_Context;
	}
	
	/**
	 * Finds one address and reports it once through SetIPAddress. On Wi-Fi the order is: interface
	 * found by MAC (or by name when the MAC is hidden), then the IPv4 address from WifiInfo. When
	 * not on Wi-Fi, or without Wi-Fi info, it takes the first non-loopback address of any interface.
	 */
	public static	void	GetIPAddress()
	{
		ConnectivityManager connMgr = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connMgr.getActiveNetworkInfo();

		boolean		bWifi = false;

		// With no active network, or one that is neither connected nor connecting, bWifi stays
		// false and only the interface search at the end runs.
		if (ni != null && ni.isConnectedOrConnecting())
		{
			if (ni.getType() == ConnectivityManager.TYPE_WIFI)
			{
				bWifi = true;
			}
		}
		

		if (bWifi)
		{
			WifiManager wm = (WifiManager)m_Context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo  wi = wm.getConnectionInfo();
			if (wi != null)
			{
				String  MACString = wi.getMacAddress();
				
				// When WifiInfo reports this placeholder, the hardware-address match below is
				// skipped and interfaces are picked by name instead.
				boolean bFakeMacAddress = MACString.equals("02:00:00:00:00:00");

				if (bFakeMacAddress)
				{
					Log.d(TAG, "Fake mac address! Falling back to checking network interface names");
					// The MAC address can't be matched, so look for the interfaces named "wlan0" or "eth0"
					try
					{
						Enumeration<NetworkInterface> netIfaces = NetworkInterface.getNetworkInterfaces();
						while (netIfaces.hasMoreElements())
						{
							NetworkInterface netIf = netIfaces.nextElement();
							Log.d(TAG, "networkinterface name: " + netIf.getName() + " hardwareaddress: " + netIf.getHardwareAddress());
							// The first interface with one of these names that has any address
							// decides the result; a named interface with no addresses leaves prev
							// null, so the loop moves on.
							if ((netIf.getName().equals("wlan0")) || (netIf.getName().equals("eth0")))
							{
								Enumeration<InetAddress> ipEnum = netIf.getInetAddresses();
								InetAddress prev = null;

								while (ipEnum.hasMoreElements()) 
								{
									InetAddress address = ipEnum.nextElement();
									prev = address;
									
									if (address instanceof java.net.Inet6Address) 
									{
										String sAddr = address.getHostAddress();
										// Example: "fe80::1%wlan0" has '%' at index 7, so
										// substring(0, 7) gives "fe80::1".
										int delim = sAddr.indexOf('%');
										if (delim < 0)
										{
											sAddr = sAddr.toLowerCase();
										}
										else
										{
											// strip the scope ID from this address
											sAddr = sAddr.substring(0, delim).toLowerCase();
										}

										Log.d(TAG, "Ipv6, wifi, " + sAddr);	
										SetIPAddress(false, true, sAddr); // IPv6
										return;
									}
									else // IPv4
									{
										prev = address;
									}
								}
								if (prev != null)
								{
									Log.d(TAG, "Ipv4, wifi, " + prev.getHostAddress());	
									SetIPAddress(true, true, prev.getHostAddress());
									return;
								}
							}
							else
							{
								Log.d(TAG, "Not wifi");
							}
						}
				
					}
					catch (java.net.SocketException e)
					{
						// On this exception, as when no interface matches, control falls through
						// to the WifiInfo fallback below.
						Log.d(TAG, "Unable to getNetworkInterfaces");
					}
				}
				else
				{
					// Each hex pair becomes one byte: "ff" parses to 255 and the cast stores -1,
					// the same signed form getHardwareAddress returns, so Arrays.equals compares
					// like with like.
					String[] strings = MACString.split(":");
					byte[] bytes = new byte[strings.length];
					for (int a = 0; a < strings.length; a++)
					{
					  int b = Integer.parseInt(strings[a], 16);
					  bytes[a] = (byte)b;
					}
					// First try getting the IPv6 address using the hardware address
					// returned from WifiInfo.getMacAddress()
					try
					{
						Enumeration<NetworkInterface> netIfaces = NetworkInterface.getNetworkInterfaces();
						while (netIfaces.hasMoreElements()) 
						{
							NetworkInterface netIf = netIfaces.nextElement();
							Log.d(TAG, "networkinterface name: " + netIf.getName() + " hardwareaddress: " + netIf.getHardwareAddress());
							// Arrays.equals is false when only one side is null, so an interface
							// without a hardware address, such as loopback, never matches.
							if (Arrays.equals(netIf.getHardwareAddress(), bytes))
							{
								Enumeration<InetAddress> ipEnum = netIf.getInetAddresses();
								InetAddress prev = null;
								while (ipEnum.hasMoreElements()) 
								{
									InetAddress address = ipEnum.nextElement();
									prev = address;
									
									if (address instanceof Inet6Address) 
									{
										String sAddr = address.getHostAddress();
										int delim = sAddr.indexOf('%');
										if (delim < 0)
										{
											sAddr = sAddr.toLowerCase();
										}
										else
										{
											// strip the scope ID from this address
											sAddr = sAddr.substring(0, delim).toLowerCase();
										}

										Log.d(TAG, "Ipv6, wifi, " + sAddr);	
										SetIPAddress(false, true, sAddr); // IPv6
										return;
									}
									else // IPv4
									{
										prev = address;
									}
								}
								if (prev != null)
								{
									Log.d(TAG, "Ipv4, wifi, " + prev.getHostAddress());	
									SetIPAddress(true, true, prev.getHostAddress());
									return;
								}
							}
							else
							{
								Log.d(TAG, "Hardware address does not match");
							}
						
						}
					} 
					catch (java.net.SocketException e)
					{
						Log.d(TAG, "Unable to getNetworkInterfaces");
					}
				
				}

				// As a last resort, fall back to IPv4 using the ip address in the WifiInfo
				int ipAddress = wi.getIpAddress();
				String ipString= String.format("%d.%d.%d.%d",
											   (ipAddress & 0xff),
											   (ipAddress >> 8 & 0xff),
											   (ipAddress >> 16 & 0xff),
											   (ipAddress >> 24 & 0xff));
				Log.d(TAG, "Falling back to ipv4 from WifiInfo: " + ipString);
				// Reached whenever neither interface search returned, so on Wi-Fi with WifiInfo
				// present exactly one SetIPAddress call is made.
				SetIPAddress(true, true, ipString); // IPv4
				return;
			}
			else
			{
				// Falls through to the interface search, which reports with the Wi-Fi flag false.
				Log.d(TAG, "ConnectivityManager says wifi but WifiManager says no info");
			}
		}

		// Reached when not on Wi-Fi, or when WifiManager has no info. Any exception, including no
		// interfaces at all, ends the method without a call.
		try
		{
		    
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) 
			{
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) 
				{
					// Only loopback is skipped, so whichever address comes first in interface
					// order wins, and a link-local IPv6 address counts.
					if (!addr.isLoopbackAddress()) 
					{
						boolean bIPv4;
						String sAddr = addr.getHostAddress();
						// IPv6 is detected by the colon in the text form, since a dotted IPv4
						// address never contains one.
						int delim = sAddr.indexOf(':');
						bIPv4 = true;
						if (delim >= 0)
						{
							bIPv4 = false;
						}
						if (!bIPv4)
						{
							delim = sAddr.indexOf('%');
							if (delim < 0)
							{
								sAddr = sAddr.toLowerCase();
							}
							else
							{
								// strip the scope ID from this address
								sAddr = sAddr.substring(0, delim).toLowerCase();
							}
						}
						
						if (!bIPv4)
						{
							Log.d(TAG, "ipv6, cell, " + sAddr);
						}
						else
						{
							Log.d(TAG, "ipv4, cell, " + sAddr);
						}
						// The Wi-Fi flag is false on this path even when it was reached because
						// WifiManager had no info.
						SetIPAddress(bIPv4, false, sAddr);
						return;
					}
				}
			}
		} 
		catch (Exception ex) 
		{ 
		}
		return;
	}

	/**
	* Works like GetIPAddress, but returns the IP address as a string.
	* @return the address, or null if none was found
	*/
	private static String RetrieveIPAddress()
	{
		// Reads the static context, so Initialize must have run; onReceive checks this before
		// calling.
		ConnectivityManager connMgr = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connMgr.getActiveNetworkInfo();

		boolean		bWifi = false;

		if (ni != null && ni.isConnectedOrConnecting())
		{
			if (ni.getType() == ConnectivityManager.TYPE_WIFI)
			{
				bWifi = true;
			}
		}

		if (bWifi)
		{
			WifiManager wm = (WifiManager)m_Context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo  wi = wm.getConnectionInfo();
			if (wi != null)
			{
				String  MACString = wi.getMacAddress();

				boolean bFakeMacAddress = MACString.equals("02:00:00:00:00:00");

				if (bFakeMacAddress)
				{
					Log.d(TAG, "Fake mac address! Falling back to checking network interface names");
					// The MAC address can't be matched, so look for the interfaces named "wlan0" or "eth0"
					try
					{
						Enumeration<NetworkInterface> netIfaces = NetworkInterface.getNetworkInterfaces();
						while (netIfaces.hasMoreElements())
						{
							NetworkInterface netIf = netIfaces.nextElement();
							Log.d(TAG, "networkinterface name: " + netIf.getName() + " hardwareaddress: " + netIf.getHardwareAddress());
							if ((netIf.getName().equals("wlan0")) || (netIf.getName().equals("eth0")))
							{
								Enumeration<InetAddress> ipEnum = netIf.getInetAddresses();
								InetAddress prev = null;

								while (ipEnum.hasMoreElements())
								{
									InetAddress address = ipEnum.nextElement();
									prev = address;

									if (address instanceof java.net.Inet6Address)
									{
										String sAddr = address.getHostAddress();
										int delim = sAddr.indexOf('%');
										if (delim < 0)
										{
											sAddr = sAddr.toLowerCase();
										}
										else
										{
											// strip the scope ID from this address
											sAddr = sAddr.substring(0, delim).toLowerCase();
										}

										Log.d(TAG, "Ipv6, wifi, " + sAddr);
										// This return and the others in this method stand in for
										// the matching SetIPAddress calls in GetIPAddress, so
										// callers get only the text, without the IPv4 or Wi-Fi
										// flags.
										return sAddr;
									}
									else // IPv4
									{
										prev = address;
									}
								}
								if (prev != null)
								{
									Log.d(TAG, "Ipv4, wifi, " + prev.getHostAddress());
									return prev.getHostAddress();
								}
							}
							else
							{
								Log.d(TAG, "Not wifi");
							}
						}

					}
					catch (java.net.SocketException e)
					{
						Log.d(TAG, "Unable to getNetworkInterfaces");
					}
				}
				else
				{
					String[] strings = MACString.split(":");
					byte[] bytes = new byte[strings.length];
					for (int a = 0; a < strings.length; a++)
					{
						int b = Integer.parseInt(strings[a], 16);
						bytes[a] = (byte)b;
					}
					// First try getting the IPv6 address using the hardware address
					// returned from WifiInfo.getMacAddress()
					try
					{
						Enumeration<NetworkInterface> netIfaces = NetworkInterface.getNetworkInterfaces();
						while (netIfaces.hasMoreElements())
						{
							NetworkInterface netIf = netIfaces.nextElement();
							Log.d(TAG, "networkinterface name: " + netIf.getName() + " hardwareaddress: " + netIf.getHardwareAddress());
							if (Arrays.equals(netIf.getHardwareAddress(), bytes))
							{
								Enumeration<InetAddress> ipEnum = netIf.getInetAddresses();
								InetAddress prev = null;
								while (ipEnum.hasMoreElements())
								{
									InetAddress address = ipEnum.nextElement();
									prev = address;

									if (address instanceof Inet6Address)
									{
										String sAddr = address.getHostAddress();
										int delim = sAddr.indexOf('%');
										if (delim < 0)
										{
											sAddr = sAddr.toLowerCase();
										}
										else
										{
											// strip the scope ID from this address
											sAddr = sAddr.substring(0, delim).toLowerCase();
										}

										Log.d(TAG, "Ipv6, wifi, " + sAddr);
										return sAddr;
									}
									else // IPv4
									{
										prev = address;
									}
								}
								if (prev != null)
								{
									Log.d(TAG, "Ipv4, wifi, " + prev.getHostAddress());
									return prev.getHostAddress();
								}
							}
							else
							{
								Log.d(TAG, "Hardware address does not match");
							}

						}
					}
					catch (java.net.SocketException e)
					{
						Log.d(TAG, "Unable to getNetworkInterfaces");
					}

				}

				// As a last resort, fall back to IPv4 using the ip address in the WifiInfo
				int ipAddress = wi.getIpAddress();
				String ipString= String.format("%d.%d.%d.%d",
						(ipAddress & 0xff),
						(ipAddress >> 8 & 0xff),
						(ipAddress >> 16 & 0xff),
						(ipAddress >> 24 & 0xff));
				Log.d(TAG, "Falling back to ipv4 from WifiInfo: " + ipString);
				return ipString;
			}
			else
			{
				Log.d(TAG, "ConnectivityManager says wifi but WifiManager says no info");
			}
		}

		try
		{

			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces)
			{
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs)
				{
					if (!addr.isLoopbackAddress())
					{
						boolean bIPv4;
						String sAddr = addr.getHostAddress();
						int delim = sAddr.indexOf(':');
						bIPv4 = true;
						if (delim >= 0)
						{
							bIPv4 = false;
						}
						if (!bIPv4)
						{
							delim = sAddr.indexOf('%');
							if (delim < 0)
							{
								sAddr = sAddr.toLowerCase();
							}
							else
							{
								// strip the scope ID from this address
								sAddr = sAddr.substring(0, delim).toLowerCase();
							}
						}

						if (!bIPv4)
						{
							Log.d(TAG, "ipv6, cell, " + sAddr);
							return sAddr;
						}
						else
						{
							Log.d(TAG, "ipv4, cell, " + sAddr);
							return sAddr;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
		// Null when no non-loopback address exists or any exception ends the interface search;
		// onReceive passes it through unchanged.
		return null;
	}
	
	/**
	 * Status 1 means Wi-Fi and 2 means mobile, each with the address from RetrieveIPAddress; 0
	 * means no connectivity, with a null address. An intent without extras, another network type,
	 * or a lost network without the no-connectivity extra produces no call.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts before Initialize are ignored, because RetrieveIPAddress needs the static
		// context.
		if (m_Context != null)
		{
	        Log.d(TAG, "Network connectivity change");
	        if(intent.getExtras()!=null) 
	        {
	        	ConnectivityManager connectivityManager =
	            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo ni=connectivityManager.getActiveNetworkInfo();
	            if(ni!=null && ni.isConnectedOrConnecting()) 
	            {
	                if (ni.getType() == ConnectivityManager.TYPE_WIFI)
	                {
	                	NotifyNetworkStatusChanged(1, RetrieveIPAddress());
	                }
	                else if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
	                {
	                	NotifyNetworkStatusChanged(2, RetrieveIPAddress());
	                }
	            } 
	            else if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,Boolean.FALSE)) 
	            {
	                NotifyNetworkStatusChanged(0, null);
	            }
	        }
		}
    }  	
	
    /**
     * ipv4 is true for a dotted address; wifi is true only when the address came from a Wi-Fi
     * path.
     */
    private static native void SetIPAddress(boolean ipv4, boolean wifi, String addrstring);
    
    private static native void NotifyNetworkStatusChanged(int status, String address);

}
