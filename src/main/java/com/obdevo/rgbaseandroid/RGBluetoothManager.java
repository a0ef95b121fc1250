package com.obdevo.rgbaseandroid;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.obdevo.footballheroespro2018.PROActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Bridges RFCOMM discovery and connection to native callbacks, all keyed by m_pConnection. Both
 * peers use the same service UUID, so each side can act as client or server.
 */
public class RGBluetoothManager
{
  private static final  String  s_strGame = "FootballHeroesPro2018";
  /**
   * Shares its request code with the activity's other results, so onActivityResult can tell
   * Bluetooth requests apart.
   */
  private static final  int     RC_ENABLE_BT = PROActivity.eActivity.eActivity_Bluetooth.GetID();
  private static final  UUID    s_uuid = UUID.fromString("e10e966b-2f7f-4239-89a6-541be61706e7");

  private BluetoothSocket   m_ConnectedSocket = null;
  private BluetoothAdapter  m_BluetoothAdapter = null;

  private long              m_pConnection = 0;
  private ArrayList<BluetoothDevice> m_PlayerDevices = null;
  private PROActivity       m_ActivityContext = null;
  private ConnectedThread   m_ConnectedThread = null;
  private AcceptThread      m_AcceptThread = null;
  private static final  String  TAG = "RGBluetoothManager";

  // Create a BroadcastReceiver for ACTION_FOUND.
  private final BroadcastReceiver m_Receiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      Log.d(TAG, "BroadcastReceiver" + action);

      // When discovery finds a device
      if(action.equals(BluetoothDevice.ACTION_FOUND))
      {
        // Get the BluetoothDevice object from the Intent
        BluetoothDevice pDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String strPeerID = pDevice.getName() + "\n" + pDevice.getAddress();
        Log.d(TAG, "Found discovered device " + strPeerID);

        // Discovered devices are appended to the same list as the paired ones, so
        // ConnectToBluetoothServer can pick from either set.
        m_PlayerDevices.add(pDevice);
        FoundBluetoothDevice(m_pConnection, strPeerID);
        return;
      }
      else if(action.equals("android.bluetooth.device.action.UUID"))
      {

      }
    }
  };

  /**
   * A discoverable request returns the discoverable duration in seconds as its result code, rather
   * than RESULT_OK. That is why any value other than RESULT_CANCELED is logged as a duration.
   */
  public void onActivityResult(int a_iRequestCode, int a_iResultCode)
  {
    Log.d(TAG, "onActivityResult RequestCode " + a_iRequestCode);
    if(a_iRequestCode == RC_ENABLE_BT)
    {
      if(a_iResultCode == Activity.RESULT_OK)
      {
        Log.d(TAG, "Bluetooth enabled");
      }
      else if(a_iResultCode != Activity.RESULT_CANCELED)
      {
        Log.d(TAG, "Bluetooth enabled discoverable for " + a_iResultCode + " seconds");
      }
      else if(a_iResultCode == Activity.RESULT_CANCELED)
      {
        Log.d(TAG, "Bluetooth not enabled");
      }
    }
  }

  /**
   * Must run before DiscoverDevices or ConnectToBluetoothServer, which use the adapter and device
   * list set here. The receiver registered here is released by UnregisterListener.
   */
  public void Initialize(Activity a_Context)
  {
    m_ActivityContext = (PROActivity)a_Context;
    m_BluetoothAdapter = m_ActivityContext.GetBluetoothAdapter();
    m_PlayerDevices = new ArrayList<BluetoothDevice>();
    // Register the BroadcastReceiver for ACTION_FOUND broadcasts.
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    m_ActivityContext.registerReceiver(m_Receiver, filter);
  }

  public void EnableBluetooth(long a_pFBBluetoothConnection)
  {
    if(m_ActivityContext.GetBluetoothAdapter() != null)
    {
      Log.d(TAG, "EnableBluetooth");
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
      m_ActivityContext.startActivityForResult(enableBtIntent, RC_ENABLE_BT);
    }
    // The connection pointer is stored even when there is no adapter. Every later native callback
    // passes it.
    m_pConnection = a_pFBBluetoothConnection;
  }

  public void UnregisterListener()
  {
    m_ActivityContext.unregisterReceiver(m_Receiver);
  }

  public void StartBluetoothServer()
  {
    // An earlier server stops listening, so one accept thread at most is left
    if(m_AcceptThread != null)
      m_AcceptThread.cancel();
    m_AcceptThread = new AcceptThread();
    m_AcceptThread.start();
  }

  /**
   * Clears earlier results, reports bonded devices at once, starts an asynchronous scan, and also
   * opens a listening server. This way whichever peer connects first wins.
   */
  public void DiscoverDevices()
  {
    m_PlayerDevices.clear();
    Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();
    if(pairedDevices.size() > 0)
    {
      for(BluetoothDevice pDevice : pairedDevices)
      {
        String strPeerID = pDevice.getName() + "\n" + pDevice.getAddress();
        Log.d(TAG, "Found paired device " + strPeerID);
        m_PlayerDevices.add(pDevice);
        FoundBluetoothDevice(m_pConnection, strPeerID);
      }
    }

    boolean bSuccess = m_BluetoothAdapter.startDiscovery();
    Log.d(TAG, "Start discovery success " + bSuccess);

    StartBluetoothServer();
  }

  public void FinishDiscovery()
  {
    m_BluetoothAdapter.cancelDiscovery();
  }

  /**
   * Matches by device name only. The first device with an equal name is used, and a name that is
   * not found does nothing.
   */
  public void ConnectToBluetoothServer(String a_strPeerID)
  {
    BluetoothDevice pDevice = null;
    for(int n = 0; n < m_PlayerDevices.size(); n++)
    {
      BluetoothDevice pIterDevice = m_PlayerDevices.get(n);
      String strDeviceName = pIterDevice.getName();
      // Devices without a name are skipped
      if(strDeviceName != null && strDeviceName.equals(a_strPeerID))
      {
        pDevice = pIterDevice;
        break;
      }
    }

    if(pDevice != null)
    {
      Log.d(TAG, "ConnectToBluetoothServer with address " + pDevice.getAddress());

      ConnectThread connectThread = new ConnectThread(pDevice);
      connectThread.start();
    }
  }

  /**
   * Writes are dropped silently until a connection exists.
   */
  public void BluetoothWrite(byte[] a_pBytes, int a_iNumBytes)
  {
    if(m_ConnectedThread != null)
    {
      m_ConnectedThread.write(a_pBytes, a_iNumBytes);
    }
  }

  public void Disconnect()
  {
    if((m_ConnectedThread != null) && (m_ConnectedThread.isAlive()))
    {
      m_ConnectedThread.cancel();
    }
  }

  private native void FoundBluetoothDevice(long a_pConnection, String a_strPeerID);
  private native void OnConnect(long a_pConnection);
  private native void BytesRead(long a_pConnection, byte[] a_pBytes, int a_iNumBytes);
  private native void OnDisconnect(long a_pConnection);

  private class ConnectedThread extends Thread
  {
    private final InputStream   mmInStream;
    private final OutputStream  mmOutStream;

    /**
     * Setting the shared socket here lets Disconnect close whichever socket, client or server,
     * became the connection.
     */
    public ConnectedThread(BluetoothSocket a_pSocket)
    {
      m_ConnectedSocket = a_pSocket;
      InputStream tmpIn = null;
      OutputStream tmpOut = null;

      // Get the input and output streams, using temp objects
      // because member streams are final
      try
      {
        tmpIn = a_pSocket.getInputStream();
        tmpOut = a_pSocket.getOutputStream();
      }
      catch(IOException e)
      {}

      mmInStream = tmpIn;
      mmOutStream = tmpOut;
    }

    public void run()
    {
      Log.d(TAG, "Connected thread starting");
      // A single read delivers at most 10240 bytes. Message boundaries are not preserved, so
      // native code receives arbitrary chunks.
      byte[] pBuffer = new byte[10240];  // pBuffer store for the stream
      int iBytes; // bytes returned from read()

      // Keep listening to the InputStream until an exception occurs
      while(true)
      {
        try
        {
          // Read from the InputStream
          iBytes = mmInStream.read(pBuffer);
          Log.d(TAG, "Read " + iBytes + " bytes!");
          // The same buffer is reused by the next read, so native code must consume or copy the
          // bytes during this call.
          BytesRead(m_pConnection, pBuffer, iBytes);
        }
        catch(IOException e)
        {
          // Closing the socket through cancel makes the blocking read throw, which ends the loop
          // and reports OnDisconnect.
          OnDisconnect(m_pConnection);
          break;
        }
      }
    }

    /* Sends data to the remote device */
    public void write(byte[] a_pBytes, int a_iNumBytes)
    {
      try
      {
        Log.d(TAG, "Writing " + a_iNumBytes + " bytes!");
        mmOutStream.write(a_pBytes, 0, a_iNumBytes);
      }
      catch(IOException e)
      {}
    }

    /* Shuts down the connection */
    public void cancel()
    {
      try
      {
        m_ConnectedSocket.close();
      }
      catch(IOException e)
      {}
    }
  }

  private class ConnectThread extends Thread
  {
    private final BluetoothSocket mmSocket;
    private final BluetoothDevice mmDevice;

    public ConnectThread(BluetoothDevice a_pDevice)
    {
      // Use a temporary object that is later assigned to mmSocket,
      // because mmSocket is final
      BluetoothSocket tmp = null;
      mmDevice = a_pDevice;

      // Get a BluetoothSocket to connect with the given BluetoothDevice
      try
      {
        // s_uuid is the app's UUID, also used by the server code
        tmp = a_pDevice.createRfcommSocketToServiceRecord(s_uuid);
      }
      catch(IOException e)
      {}
      mmSocket = tmp;
    }

    public void run()
    {
      // Cancel discovery because it will slow down the connection
      m_BluetoothAdapter.cancelDiscovery();

      try
      {
        // Connect the device through the socket. This will block until it succeeds or throws an exception
        mmSocket.connect();
      }
      catch(IOException connectException)
      {
        // Unable to connect; close the socket and get out
        try
        {
          mmSocket.close();
        }
        catch(IOException closeException)
        {}
        // A failed connection is not reported to native code. OnConnect is simply never called.
        return;
      }

      // The outbound link is the connection, so the server stops listening
      if(m_AcceptThread != null)
        m_AcceptThread.cancel();
      // The connected thread is started before OnConnect, so writes made from the callback already
      // have a stream.
      m_ConnectedThread = new ConnectedThread(mmSocket);
      m_ConnectedThread.start();
      OnConnect(m_pConnection);
    }

    /** Will cancel an in-progress connection, and close the socket */
    public void cancel()
    {
      try
      {
        mmSocket.close();
      }
      catch(IOException e)
      {}
    }
  }

  private class AcceptThread extends Thread
  {
    private final BluetoothServerSocket mmServerSocket;

    public AcceptThread()
    {
      // Use a temporary object that is later assigned to mmServerSocket,
      // because mmServerSocket is final
      BluetoothServerSocket tmp = null;
      try
      {
        // s_uuid is the app's UUID, also used by the client code
        tmp = m_BluetoothAdapter.listenUsingRfcommWithServiceRecord(s_strGame, s_uuid);
      }
      catch(IOException e)
      {}
      mmServerSocket = tmp;
    }

    public void run()
    {
      BluetoothSocket pSocket = null;
      // Listening fails with Bluetooth off, and then there is nothing to accept on
      while(mmServerSocket != null)
      {
        try
        {
          pSocket = mmServerSocket.accept();
        }
        catch(IOException e)
        {
          break;
        }
        // If a connection was accepted
        if(pSocket != null)
        {
          Log.d(TAG, "Bluetooth server socket accepted connection");
          // Do work to manage the connection (in a separate thread)
          FinishDiscovery();
          m_ConnectedThread = new ConnectedThread(pSocket);
          m_ConnectedThread.start();
          OnConnect(m_pConnection);

          try
          {
            mmServerSocket.close();
          }
          catch(IOException e)
          {}
          break;
        }
      }
    }

    /** Will cancel the listening socket, and cause the thread to finish */
    public void cancel()
    {
      try
      {
        if(mmServerSocket != null)
          mmServerSocket.close();
      }
      catch(IOException e)
      {}
    }
  }
}
