/*
 * Reports game controllers and remote-style input devices to a native input manager identified by
 * a long pointer. Devices present at Initialize are cached as IDs while that pointer is still 0.
 * Once SetNativeReference supplies the pointer, the cached IDs are replayed through
 * onInputDeviceAdded. After RegisterListener, the platform calls the same added, changed and
 * removed callbacks as devices come and go. Only the added path filters by device type; changed
 * and removed events are forwarded for every device ID.
 */
package com.obdevo.rgbaseandroid;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.ArrayList;

public class RGInputListener implements InputManager.InputDeviceListener
{
  private Activity                    m_ActivityContext = null;
  private InputManager                m_InputManager;
  private long                        m_pRGInputManager = 0;
  /**
   * Holds device IDs seen before the native pointer was set; they are replayed by
   * SetNativeReference but never cleared.
   */
  private ArrayList<Integer>          m_DevicesList = new ArrayList<Integer>();
  private static final String         TAG = "RGInputListener";

  public void Initialize(Activity a_Context)
  {
    Log.d(TAG, "Initializing");
    m_ActivityContext = a_Context;
    m_InputManager = (InputManager)m_ActivityContext.getSystemService(Context.INPUT_SERVICE);
    EnumerateDevices();
  }

  public void SetNativeReference(long a_pRGInputManager)
  {
    Log.d(TAG, "Native reference set!");
    m_pRGInputManager = a_pRGInputManager;
    if(!m_DevicesList.isEmpty())
    {
      Log.d(TAG, "Adding cached devices");
      for(int n = 0; n < m_DevicesList.size(); n++)
      {
        onInputDeviceAdded(m_DevicesList.get(n));
      }
    }
  }

  public void RegisterListener()
  {
    if(m_InputManager != null)
    {
      Log.d(TAG, "Registering input device listener");
      // A null Handler delivers the callbacks on the calling thread's Looper.
      m_InputManager.registerInputDeviceListener(this, null);
    }
  }

  public void UnregisterListener()
  {
    if(m_InputManager != null)
    {
      Log.d(TAG, "Unregistering input device listener");
      m_InputManager.unregisterInputDeviceListener(this);
    }
  }

  private void EnumerateDevices()
  {
    Log.d(TAG, "Enumerating devices");
    int[] deviceIds = InputDevice.getDeviceIds();
    // Zero means SetNativeReference has not run yet. The IDs are kept so they can be reported
    // later rather than being sent with a 0 pointer.
    if(m_pRGInputManager == 0)
    {
      Log.d(TAG, "Native reference not set yet, caching devices");
      for(int deviceId : deviceIds)
      {
        m_DevicesList.add(deviceId);
      }
    }
    else
    {
      for(int deviceId : deviceIds)
      {
        onInputDeviceAdded(deviceId);
      }
    }
  }

  public void onInputDeviceAdded(int a_iDeviceID)
  {
    boolean bController = false;
    boolean bRemote = false;
    InputDevice pDevice = InputDevice.getDevice(a_iDeviceID);
    // A cached device may have been removed in the meantime
    if(pDevice == null)
    {
      return;
    }
    int iSources = pDevice.getSources();
    // A controller must report both the gamepad and the joystick source; a device with only one of
    // the two bits, such as buttons without sticks, is not counted.
    int iGamepadFlags = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
    if((iSources & iGamepadFlags) == iGamepadFlags)
    {
      bController = true;
    }
    // A remote needs a D-pad source and a non-alphabetic keyboard type, which excludes full
    // keyboards that also report D-pad keys.
    if((iSources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD && pDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC)
    {
      bRemote = true;
    }
    Log.d(TAG, "Device " + a_iDeviceID + " source " + iSources + " is remote: " + bRemote + " is gamepad: " + bController);
    if(bController || bRemote)
    {
      // Remotes are sent 0. For controllers, the fuzz of the joystick X axis is sent as the flat
      // value, and it stays 0 when that axis has no range.
      float fFlat = 0.0f;
      if(bController)
      {
        InputDevice.MotionRange Range = pDevice.getMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK);
        Log.d(TAG, "Range " + Range);
        if(Range != null)
        {
          fFlat = Range.getFuzz();
        }
      }
      Log.d(TAG, "Device added " + a_iDeviceID + " controller: " + bController + " flat: " + fFlat);
      OnInputDeviceAdded(m_pRGInputManager, a_iDeviceID, bController, fFlat);
    }
  }

  public void onInputDeviceChanged(int a_iDeviceID)
  {
    Log.d(TAG, "Device changed " + a_iDeviceID);
    // Forwarded without any type check, so native code may receive IDs it was never told were
    // added.
    OnInputDeviceChanged(m_pRGInputManager, a_iDeviceID);
  }

  public void onInputDeviceRemoved(int a_iDeviceID)
  {
    Log.d(TAG, "Device removed " + a_iDeviceID);
    OnInputDeviceRemoved(m_pRGInputManager, a_iDeviceID);
  }

  private native void OnInputDeviceAdded(long a_pInputManager, int a_iDeviceID, boolean a_bController, float a_fFlatValue);
  private native void OnInputDeviceChanged(long a_pInputManager, int a_iDeviceID);
  private native void OnInputDeviceRemoved(long a_pInputManager, int a_iDeviceID);
}
