/*
 * Advertises this device as a DNS-SD service through NsdManager, discovers other devices
 * advertising the same type, and passes peers to native code through AddPeer, RemovePeer and
 * Connect. Initialize must come first, then StartLocalSession to set the native handle and UDP
 * port that later callbacks pass back. StartEnumeration registers the service, and discovery
 * begins only in the registration callback, once the name actually published is known and can be
 * used to skip this device. ConnectToPeer resolves a discovered name into a Connect call;
 * FinishEnumeration unregisters and stops discovery. Two flags record whether each of those calls
 * is still due, so each is made at most once.
 */
package com.obdevo.rgbaseandroid;

import android.app.Activity;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.obdevo.footballheroespro2018.PROActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

public class RGWifiManager 
{
	private static final String TAG = "RGWifiManager";
	
	private static final String s_strBonjourDomain = "local." ;
	
	private PROActivity			m_ActivityContext = null;
	
	/**
	 * Opaque handle from native code, passed back unchanged to every native call; 0 until
	 * StartLocalSession sets it.
	 */
	private long				m_pConnection = 0;
	private int					m_uUDPPort = 0;
	
	private	NsdServiceInfo		m_ServiceInfo;
	private String				m_strServiceType = "";
	/**
	 * Holds the requested name from StartEnumeration until registration replaces it with the name
	 * NsdManager actually used, which may differ; discovery and resolve both compare against it to
	 * skip this device.
	 */
	private String				m_strPublishedName = "";
	/**
	 * Peers found by the current discovery; ConnectToPeer looks them up by service name.
	 */
	private ArrayList<NsdServiceInfo> m_PlayerServices = null;

	private NsdManager 			m_NSDManager = null;
	private NsdManager.RegistrationListener m_RegistrationListener = null;
	private NsdManager.DiscoveryListener 	m_DiscoveryListener = null;
	private NsdManager.ResolveListener 		m_ResolveListener = null;
	/**
	 * True when no unregister call is due; starting true makes FinishEnumeration before
	 * StartEnumeration do nothing.
	 */
	private boolean				m_bServiceUnregistered = true;
	/**
	 * True when no stop-discovery call is due; onDiscoveryStopped and onStartDiscoveryFailed set
	 * it back to true.
	 */
	private boolean				m_bServiceDiscoveryStopped = true;
	
    public void	Initialize(Activity a_Context)
    {
		Log.d(TAG, "Initialized");
    	// The cast throws ClassCastException for any Activity that is not a PROActivity.
    	m_ActivityContext = (PROActivity)a_Context;
       	
        m_NSDManager = (NsdManager)m_ActivityContext.getSystemService(Context.NSD_SERVICE);
    	
    	m_PlayerServices = new ArrayList<NsdServiceInfo>();
    }
	
	public void	onResume()
	{
		Log.d(TAG, "onResume");
	}
	
	public void	onPause()
	{
		Log.d(TAG, "onPause");
	}
	
	/**
	 * The port and handle are read later by registration, discovery and resolve callbacks, so this
	 * should run before StartEnumeration.
	 */
	public void	StartLocalSession(int a_iPort, long a_pConnection)
	{
    	Log.d(TAG, "UDP port set to " + a_iPort);
    	m_uUDPPort = a_iPort;
    	m_pConnection = a_pConnection;
	}
	
	private void InitializeRegistrationListener() 
	{
	    m_RegistrationListener = new NsdManager.RegistrationListener() 
	    {
	        @Override
	        public void onServiceRegistered(NsdServiceInfo serviceInfo) 
	        {
	            m_strPublishedName = serviceInfo.getServiceName();
                Log.d(TAG, "Registered service. Actual name used: " + m_strPublishedName);
                
                // Stops an earlier discovery before starting a new one, so a second registration
                // does not leave two discoveries reporting peers.
                if (m_DiscoveryListener != null && !m_bServiceDiscoveryStopped )
                {
                	m_NSDManager.stopServiceDiscovery(m_DiscoveryListener);
                	m_bServiceDiscoveryStopped = true;
                }
                
    	    	// A fresh listener each time, because NsdManager rejects a listener that is still
    	    	// in use.
    	    	InitializeDiscoveryListener();
    	    	
    	        // Clearing drops peers from the earlier discovery so ConnectToPeer cannot resolve
    	        // stale entries.
    	        m_PlayerServices.clear();
                m_NSDManager.discoverServices(m_strServiceType, NsdManager.PROTOCOL_DNS_SD, m_DiscoveryListener);
                m_bServiceDiscoveryStopped = false;
	        }

	        @Override
	        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) 
	        {
	        	m_strPublishedName = "";
	            Log.d(TAG, "Failed to register service");
	            // Setting the flag means FinishEnumeration will not try to unregister a service
	            // that never registered.
	            m_bServiceUnregistered = true;
	        }

	        @Override
	        public void onServiceUnregistered(NsdServiceInfo serviceInfo) 
	        {
	        	m_bServiceUnregistered = true;
	            Log.d(TAG, "Unregistered service");
	        }

	        @Override
	        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) 
	        {
	            Log.d(TAG, "Service unregistration failed");
	        }

	    };
	}
	
	private void InitializeDiscoveryListener() 
	{
	    m_DiscoveryListener = new NsdManager.DiscoveryListener() 
	    {
	        @Override
	        public void onDiscoveryStarted(String regType) 
	        {
	            Log.d(TAG, "Service discovery started");
	        }

	        @Override
	        public void onServiceFound(NsdServiceInfo serviceInfo) 
	        {
	            Log.d(TAG, "Service discovery success" + serviceInfo);
            	// Checked in order: a foreign type is ignored, then this device's own published
            	// name, and only then is the peer stored and reported.
            	if (!serviceInfo.getServiceType().equals(m_strServiceType)) 
	            {
	            	Log.d(TAG, "Unknown Service Type: " + serviceInfo.getServiceType());
	            } 
            	else if (serviceInfo.getServiceName().equals(m_strPublishedName))
	            {
	            	Log.d(TAG, "Same machine: " + m_strPublishedName);
	            }
            	else if (serviceInfo.getServiceType().equals(m_strServiceType)) 
	            {
	                Log.d(TAG, "Found service " + serviceInfo);
	                m_PlayerServices.add(serviceInfo);
	                
	                AddPeer(m_pConnection, serviceInfo.getServiceName());
	            } 
	        }

	        @Override
	        public void onServiceLost(NsdServiceInfo serviceInfo) 
	        {
	            Log.e(TAG, "service lost" + serviceInfo);
	            m_PlayerServices.remove(serviceInfo);

	            // Native code is told by name, the same key AddPeer used.
	            RemovePeer(m_pConnection, serviceInfo.getServiceName());
	        }

	        @Override
	        public void onDiscoveryStopped(String serviceType) 
	        {
	            Log.i(TAG, "Discovery stopped: " + serviceType);
	            // A listener replaced by a newer discovery leaves the flag to that discovery
	            if (this == m_DiscoveryListener)
	                m_bServiceDiscoveryStopped = true;
	        }

	        @Override
	        public void onStartDiscoveryFailed(String serviceType, int errorCode) 
	        {
	            // A discovery that failed to start is not registered, so there is nothing to stop
	            Log.e(TAG, "Discovery failed: Error code:" + errorCode);
	            m_bServiceDiscoveryStopped = true;
	        }

	        @Override
	        public void onStopDiscoveryFailed(String serviceType, int errorCode) 
	        {
	            Log.e(TAG, "Discovery failed: Error code:" + errorCode);
	            // Retries the stop with the current listener.
	            m_NSDManager.stopServiceDiscovery(m_DiscoveryListener);
	        }
	    };
	}
	
	private void InitializeResolveListener()
	{
	    m_ResolveListener = new NsdManager.ResolveListener() 
	    {
	        @Override
	        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) 
	        {
	            Log.e(TAG, "Resolve failed" + errorCode);
	        }

	        @Override
	        public void onServiceResolved(NsdServiceInfo serviceInfo) 
	        {
	            Log.d(TAG, "Resolve Succeeded. " + serviceInfo);

	            // Resolving this device's own service ends here without Connect.
	            if (serviceInfo.getServiceName().equals(m_strPublishedName))
	            {
	                Log.d(TAG, "Same IP.");
	                return;
	            }
	            
	            InetAddress host = serviceInfo.getHost();
	            String strHostAddress = host.getHostAddress(); 
	            int iPort = serviceInfo.getPort();
	            
                Log.d(TAG, "Found service (" + serviceInfo + ") at " + strHostAddress + ":" + iPort);

	            // The peer's advertised port is only logged; Connect gets the resolved host
	            // address and the UDP port set by StartLocalSession.
	            Connect(m_pConnection, strHostAddress, m_uUDPPort);  	     	    	
	        }
	    };
	}
	
	public void		StartEnumeration(String a_strGameID, String a_strSelfName)
	{      
		// A new registration listener for each call, since NsdManager will not accept one already
		// registered.
		InitializeRegistrationListener();
        
        // Pick a free local port for the advertised service
        int iLocalPort = m_uUDPPort;
	    try 
	    {
	        // Port 0 lets the system choose any free port; if opening the socket fails, the UDP
	        // port from StartLocalSession is advertised instead.
	        ServerSocket socket = new ServerSocket(0);
	        iLocalPort = socket.getLocalPort();
	    } 
	    catch(IOException e) 
	    {
	    	e.printStackTrace();
	    }
        
        m_strPublishedName = a_strSelfName;
	    // For example, game ID "hero" gives the type "_hero._tcp.", which also filters discovered
	    // services.
	    m_strServiceType = "_" + a_strGameID + "._tcp.";
        
	    m_ServiceInfo = new NsdServiceInfo();
        m_ServiceInfo.setServiceName(m_strPublishedName);
        m_ServiceInfo.setServiceType(m_strServiceType);
        m_ServiceInfo.setPort(iLocalPort);
		
        m_NSDManager.registerService(m_ServiceInfo, NsdManager.PROTOCOL_DNS_SD, m_RegistrationListener );
        // Set before the callback arrives, so FinishEnumeration unregisters even if called before
        // onServiceRegistered.
        m_bServiceUnregistered = false;
	}
	
	public void 	FinishEnumeration()
	{
		if (!m_bServiceUnregistered)
		{
	        m_NSDManager.unregisterService(m_RegistrationListener);
	        m_bServiceUnregistered = true;
		}
		
		// Stops discovery only if one was started and has not been stopped since.
		if (!m_bServiceDiscoveryStopped)
		{
			m_NSDManager.stopServiceDiscovery(m_DiscoveryListener);
			m_bServiceDiscoveryStopped = true;
		}
	}	
	
	/**
	 * The peer ID is a service name reported by discovery; the first match is resolved, and an
	 * unknown name does nothing.
	 */
	public void 	ConnectToPeer(String a_strPeerID)
	{
	    NsdServiceInfo service = null;
	    
	    for (int n = 0; n < m_PlayerServices.size(); ++ n)
	    {
	    	NsdServiceInfo i = m_PlayerServices.get(n);
	    	if (i.getServiceName().equals(a_strPeerID))
	    	{
	    		service = i;
	    		break;
	    	}
	    }
	    
	    if (service != null)
	    {
	    	// A new resolve listener per call, since NsdManager rejects a listener still in use by
	    	// an earlier resolve.
	    	InitializeResolveListener();
	    	
            Log.d(TAG, "Resolving service " + service);
            m_NSDManager.resolveService(service, m_ResolveListener);
	    }
	}
	
	/**
	 * Each native call receives the handle set by StartLocalSession.
	 */
	private native void Connect(long pConnection, String strPeerHost, int uUDPPort);
	private native void AddPeer(long pConnection, String strPeerID);
	private native void RemovePeer(long pConnection, String strPeerID);
}
