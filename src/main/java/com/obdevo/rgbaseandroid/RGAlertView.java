/*
 * Builds and drives a non-cancelable alert dialog for native code, and routes every dialog
 * operation through one shared static Handler. Initialize, ShowAlertView, HideAlertView and
 * DismissAlertView only post Messages. In each Message, arg1 selects the action and obj is the
 * instance; handleMessage then builds, shows or dismisses the dialog on the Handler's thread.
 * InitHandler must run before any of them. Because the Handler processes messages in order, a
 * Create posted before a Show from the same thread is handled first. Button presses reach native
 * code through OnButtonPressed with the stored native pointer, whether they come from a click or
 * from DismissAlertView.
 */
package com.obdevo.rgbaseandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class RGAlertView implements DialogInterface.OnClickListener
{
  /**
   * Message kinds carried in Message.arg1. handleMessage looks them up in HandlerEnums by index,
   * so each ID must equal its declaration position.
   */
  public enum eHandlerMsg
  {
    eHandlerMsg_Create(0),
    eHandlerMsg_Show(1),
    eHandlerMsg_Dismiss(2),
    eHandlerMsg_Hide(3);

    private final int m_iID;

    private eHandlerMsg(int a_iID)
    {
      m_iID = a_iID;
    }

    public int GetID()
    {
      return m_iID;
    }
  };

  /**
   * Button IDs double as indexes into the label array in CreateAlertView and are the values passed
   * to OnButtonPressed.
   */
  public enum eButton
  {
    eButton_Confirm(0),
    eButton_Cancel(1),
    eButton_Neutral(2);

    private final int m_iID;

    private eButton(int a_iID)
    {
      m_iID = a_iID;
    }

    public int GetID()
    {
      return m_iID;
    }
  };
  public static eButton[] ButtonEnums = eButton.values();
  public static eHandlerMsg[] HandlerEnums = eHandlerMsg.values();

  public static final String KEY_TITLE = "title";
  public static final String KEY_MESSAGE = "msg";
  public static final String KEY_LABELS = "labels";

  private Context m_uiContext = null;
  private AlertDialog m_pAlertDialog = null;
  private long m_pNativeClass = 0;
  /**
   * Shared by all instances; it is created by InitHandler and is null until that runs.
   */
  private static Handler s_dialogHandler = null;

  public static void InitHandler()
  {
    // The no-argument Handler binds to the Looper of the thread calling InitHandler, so dialogs
    // are created, shown and dismissed on that thread.
    s_dialogHandler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        RGAlertView pAlertView = (RGAlertView)msg.obj;
        eHandlerMsg HandlerMsg = HandlerEnums[msg.arg1];
        switch(HandlerMsg)
        {
          case eHandlerMsg_Create:
          {
            Bundle messageData = msg.peekData();
            pAlertView.CreateAlertView(messageData.getCharSequence(KEY_TITLE), messageData.getCharSequence(KEY_MESSAGE),
              messageData.getCharSequenceArray(KEY_LABELS));
            break;
          }
          case eHandlerMsg_Show:
            pAlertView.GetAlertDialog().show();
            break;
          case eHandlerMsg_Dismiss:
          {
            pAlertView.GetAlertDialog().dismiss();
            // The dialog is closed before native code learns of the press; arg2 carries the button
            // ID given to DismissAlertView.
            pAlertView.OnButtonPressed(pAlertView.GetNativeClassPtr(), msg.arg2);
            break;
          }
          case eHandlerMsg_Hide:
            // Closes the dialog like Dismiss but sends no native callback.
            pAlertView.GetAlertDialog().dismiss();
            break;
          default:
            break;
        }
      }
    };
  }

  /**
   * Only stores state and posts the Create message, so the dialog exists only once the handler has
   * run it; the result is true in every case.
   */
  public boolean Initialize(long a_pNativeClass, Context context, String a_strTitle, String a_strMessage, String[] a_pStrButtonLabels)
  {
    m_pNativeClass = a_pNativeClass;
    m_uiContext = context;

    Message msg = new Message();
    msg.obj = this;
    msg.arg1 = eHandlerMsg.eHandlerMsg_Create.GetID();

    Bundle msgData = new Bundle();
    msgData.putCharSequence(KEY_TITLE, a_strTitle);
    msgData.putCharSequence(KEY_MESSAGE, a_strMessage);
    msgData.putCharSequenceArray(KEY_LABELS, a_pStrButtonLabels);
    msg.setData(msgData);

    s_dialogHandler.sendMessage(msg);
    return true;
  }

  public void CreateAlertView(CharSequence a_strTitle, CharSequence a_strMessage, CharSequence[] a_pStrButtonLabels)
  {
    m_pAlertDialog = new AlertDialog.Builder(m_uiContext).create();
    m_pAlertDialog.setTitle(a_strTitle);
    m_pAlertDialog.setMessage(a_strMessage);
    // Neither the back key nor outside touches close the dialog, so it ends only through a button
    // or a Hide or Dismiss message.
    m_pAlertDialog.setCancelable(false);
    m_pAlertDialog.setCanceledOnTouchOutside(false);

    for(eButton button: ButtonEnums)
    {
      int iButtonID = button.GetID();
      // The labels array needs at least three entries: 0 confirm, 1 cancel, 2 neutral. A label
      // equal to the empty string leaves that button out, so labels "OK", "", "Later" give only a
      // positive and a neutral button.
      String strLabel = a_pStrButtonLabels[iButtonID].toString();
      if(!strLabel.equalsIgnoreCase(""))
      {
        int iButtonType = 0;
        switch(button)
        {
          case eButton_Confirm:
            iButtonType = DialogInterface.BUTTON_POSITIVE;
            break;
          case eButton_Cancel:
            iButtonType = DialogInterface.BUTTON_NEGATIVE;
            break;
          case eButton_Neutral:
            iButtonType = DialogInterface.BUTTON_NEUTRAL;
            break;
          default:
            break;
        }
        // This instance is the click listener, so onClick handles every button that is added.
        m_pAlertDialog.setButton(iButtonType, strLabel, this);
      }
    }
  }

  public void ShowAlertView()
  {
    Message msg = new Message();
    msg.obj = this;
    msg.arg1 = eHandlerMsg.eHandlerMsg_Show.GetID();
    s_dialogHandler.sendMessage(msg);
  }

  public void HideAlertView()
  {
    Message msg = new Message();
    msg.obj = this;
    msg.arg1 = eHandlerMsg.eHandlerMsg_Hide.GetID();
    s_dialogHandler.sendMessage(msg);
  }

  /**
   * Lets native code close the dialog as if a button had been pressed; a_iButtonPressedID comes
   * back unchanged through OnButtonPressed.
   */
  public void DismissAlertView(int a_iButtonPressedID)
  {
    Message msg = new Message();
    msg.obj = this;
    msg.arg1 = eHandlerMsg.eHandlerMsg_Dismiss.GetID();
    msg.arg2 = a_iButtonPressedID;
    s_dialogHandler.sendMessage(msg);
  }

  public Context GetUIContext()
  {
    return m_uiContext;
  }

  public AlertDialog GetAlertDialog()
  {
    return m_pAlertDialog;
  }

  public long GetNativeClassPtr()
  {
    return m_pNativeClass;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Any unexpected which value falls back to the neutral button.
    eButton clickedButton = eButton.eButton_Neutral;
    switch(which)
    {
      case DialogInterface.BUTTON_POSITIVE:
        clickedButton = eButton.eButton_Confirm;
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        clickedButton = eButton.eButton_Cancel;
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        clickedButton = eButton.eButton_Neutral;
        break;
    }
    dialog.dismiss();
    OnButtonPressed(m_pNativeClass, clickedButton.GetID());
  }

  public native void OnButtonPressed(long a_pNativeClass, int a_iButtonID);

  /**
   * Loads the native library that supplies OnButtonPressed when the class is initialized.
   */
  static
  {
    System.loadLibrary("FootballHeroesPro2018");
  }
}
