/*
 * Connects the soft keyboard to native text input. Initialize must run first: it caches the
 * activity and InputMethodManager and creates the Handler that ShowKeyboard and HideKeyboard post
 * to, so input method calls run on that handler's thread. Key events the activity passes to
 * ProcessKeyEvent edit a Java-side string buffer. Each change goes to native OnTextChange with the
 * pointer from RegisterCallback, and Back or Enter goes to OnKeyboardHide with the core pointer.
 * m_bKeyboardShown gates processing, so keys are ignored while the keyboard is marked hidden.
 */
package com.obdevo.footballheroespro2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class FBKeyboardInterface 
{
	private static final String TAG = "FBKeyboardInterface";
	
	/**
	 * handleMessage turns msg.arg1 into a constant by indexing values(), so each ID must equal its
	 * constant's ordinal, 0 and 1 here.
	 */
	public static enum eHandlerMsg
	{
		eHandlerMsg_ShowKeyboard	(0),
		eHandlerMsg_HideKeyboard	(1);
		
		private final int iID;

		eHandlerMsg( int a_iID )
		{
			iID = a_iID;
		}
		
		public int GetID()
		{
			return iID;
		}
	}

	
	/**
	 * Lookup table that handleMessage indexes with msg.arg1.
	 */
	public eHandlerMsg[] 		m_HandlerEnums = eHandlerMsg.values();
	
	private Handler 			m_msgHandler  = null;
	private Activity 			m_ActivityContext = null;
	private InputMethodManager 	m_imm = null;
	
	private String				m_strCurrentBuf = "";
	/**
	 * Native pointers are held as longs and stay 0 until RegisterCallback supplies them.
	 */
	private long				m_pTextChangeCallback = 0;
	private long				m_pFBCore = 0;
	
	private boolean				m_bKeyboardShown = false;
	
	private InputMethodInfo 	m_MethodInfo = null;
		
	// JNI
	private native void OnTextChange( long a_pTextChangeCallback, String a_strText );
	private native void OnKeyboardHide( long a_pFBCore );
		
	static
	{
		System.loadLibrary( "FootballHeroesPro2018" );
	}
	
	public FBKeyboardInterface()
	{}
	
	public void Initialize( Activity a_Context )
	{
		// Cache Android Context
		m_ActivityContext = a_Context;
				
		// Get Keyboard Manager
		m_imm = (InputMethodManager) m_ActivityContext.getSystemService(Context.INPUT_METHOD_SERVICE);		
		// Create Handler
		CreateHandler();
	}
	
	public void ShowKeyboard()
	{
		// The flag is set before the handler actually shows the keyboard, so key events are
		// accepted from this call onward.
		m_bKeyboardShown = true;
		Message msg = new Message();
		msg.obj = this;
		msg.arg1 = eHandlerMsg.eHandlerMsg_ShowKeyboard.GetID();
		m_msgHandler.sendMessage(msg);
	}

	public void HideKeyboard()
	{
		m_bKeyboardShown = false;
		Message msg = new Message();
		msg.arg1 = eHandlerMsg.eHandlerMsg_HideKeyboard.GetID();		
		m_msgHandler.sendMessage(msg);		
	}
			
	public String GetText()
	{
		return m_strCurrentBuf;
	}
	
	public void ClearText()
	{
		m_strCurrentBuf = "";
	}
	
	public void SetText( String a_strText )
	{
		m_strCurrentBuf = a_strText;
	}
	
	public void RegisterCallback( long a_pTextChangeCallback, long a_pFBCore )
	{
		m_pTextChangeCallback = a_pTextChangeCallback;
		m_pFBCore = a_pFBCore;
	}
	
	public void ProcessKeyEvent(KeyEvent a_keyEvent, int a_iMetaState)
	{
		if ( !m_bKeyboardShown )
			return;
		
		int iActionCode = a_keyEvent.getAction();
		if ( iActionCode == KeyEvent.ACTION_UP ) 
		{
			int iKeyCode = a_keyEvent.getKeyCode();
			char input = a_keyEvent.getDisplayLabel();
		    Log.d(TAG, "CharInput: " + input + " Value: " + (int)input + " KeyCode: " + iKeyCode + " ActionCode: " + iActionCode + " Time: " + a_keyEvent.getEventTime() );
		    
		    // Status
		    boolean bCapsLockOn = false;
		    boolean bShiftOn = false; 
		    // Caps Lock is read from the meta state passed in, not from the event itself.
		    if( ( a_iMetaState & KeyEvent.META_CAPS_LOCK_ON ) > 0 )
		    	bCapsLockOn = true;
		    // Either shift key counts; OR-ing the two masked bits gives a nonzero value if one or
		    // both are down.
		    if( ( ( a_iMetaState & KeyEvent.META_SHIFT_LEFT_ON  ) |  ( a_iMetaState & KeyEvent.META_SHIFT_RIGHT_ON  ) ) > 0 )
		    	bShiftOn = true;
		    
		    // Verify Key Type
	        switch ( iKeyCode )
	        {
	        	case KeyEvent.KEYCODE_DEL:
	        	{
	        		// Delete on an empty buffer leaves it empty but still fires the callback, so
	        		// native code receives "" again.
	        		if ( m_strCurrentBuf.length() > 0 )
	        		{
	        			m_strCurrentBuf = m_strCurrentBuf.substring(0, m_strCurrentBuf.length()-1);
	        		}
	        		// Callback
	        		OnTextChange( m_pTextChangeCallback, m_strCurrentBuf );
	        	}break;
	        	
	        	// Back and Enter both end input, and the buffer is kept. Hiding is left to native
	        	// code through OnKeyboardHide rather than done here.
	        	case KeyEvent.KEYCODE_BACK:
	        	case KeyEvent.KEYCODE_ENTER:
	        	{
	        		// Callback
	        		OnKeyboardHide( m_pFBCore );
	        	}
	        	break;
	        	
	        	default:
	        	{
	        		// KEYCODE_UNKNOWN is 0, the value getDisplayLabel returns for keys without a
	        		// label. Such keys are only logged and leave the buffer unchanged.
	        		if ( input == KeyEvent.KEYCODE_UNKNOWN )
	        		{
	        			char symbol = (char)a_keyEvent.getNumber();
	        			Log.d(TAG, "Unprintable Symbol detected: " + symbol + " value: " + (int)symbol);
	        		}
	        		else
	        		{	        			
	        			Log.d(TAG, "CapsLock: " + bCapsLockOn + " Shift Pressed: " + bShiftOn);
	        			// With no modifier, a label 'A' becomes "a". With Shift, with or without
	        			// Caps Lock, '1' becomes "!" through ApplyShift. With Caps Lock alone, the
	        			// label is appended as reported.
	        			if ( !bCapsLockOn && !bShiftOn )
	        				m_strCurrentBuf += Character.toLowerCase(input);
	        			else if ( bShiftOn )
	        				m_strCurrentBuf += ApplyShift(input);
	        			else
	        				m_strCurrentBuf += input;

		        		// Callback
		        		OnTextChange( m_pTextChangeCallback, m_strCurrentBuf );		        		
	        		}	        		
	        	}break;        
	        }				    
		    Log.d(TAG, "Current Buffer: " + m_strCurrentBuf );			    
		}
	}
	
	/**
	 * Letters become uppercase, and listed symbols map to their shifted counterpart on a US
	 * layout, e.g. '[' to "{". Any other character returns "", so nothing is appended for it.
	 */
	private String ApplyShift( char a_char )
	{
		String strDisplayLabel = "";
		
		if ( Character.isLetter(a_char) )
		{
			strDisplayLabel = Character.toString( Character.toUpperCase( a_char ) );
		}
		else
		{
			switch (a_char)
			{
				case '`'  :{strDisplayLabel = "~";	} break;
				case '1'  :{strDisplayLabel = "!";	} break;
				case '2'  :{strDisplayLabel = "@";	} break;
				case '3'  :{strDisplayLabel = "#";	} break;
				case '4'  :{strDisplayLabel = "$";	} break;
				case '5'  :{strDisplayLabel = "%";	} break;
				case '6'  :{strDisplayLabel = "^";	} break;
				case '7'  :{strDisplayLabel = "&";	} break;
				case '8'  :{strDisplayLabel = "*";	} break;
				case '9' :{strDisplayLabel = "(";	} break;
				case '0' :{strDisplayLabel = ")";	} break;
				case '-' :{strDisplayLabel = "_";	} break;
				case '=' :{strDisplayLabel = "+";	} break;
				case '[' :{strDisplayLabel = "{";	} break;
				case ']' :{strDisplayLabel = "}";	} break;
				case '\\':{strDisplayLabel = "|";	} break;
				case ';' :{strDisplayLabel = ":";	} break;
				case '\'':{strDisplayLabel = "\"";	} break;
				case ',' :{strDisplayLabel = "<";	} break;
				case '.' :{strDisplayLabel = ">";	} break;
				case '/' :{strDisplayLabel = "?";	} break;
			}
		}
		
		return strDisplayLabel;
	}
	
	/**
	 * Compares each enabled input method's id with the DEFAULT_INPUT_METHOD secure setting and
	 * returns the match, or null when none matches.
	 */
	public InputMethodInfo getCurrentImeInfo() 
	{
	    List<InputMethodInfo> mInputMethodProperties = m_imm.getEnabledInputMethodList();

	    InputMethodInfo returnInfo = null;
	    int n = mInputMethodProperties.size();
	    for (int i = 0; i < n; ++i) 
	    {
	        InputMethodInfo imi = mInputMethodProperties.get(i);
	        Log.d(TAG, "Keyboard "+imi.getId());
	        if (imi.getId().equals(android.provider.Settings.Secure.
	                getString(m_ActivityContext.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD))) 
	        {
	        	returnInfo = imi;
	        }
	    }
	    
	    return returnInfo;
	}
	
	private void CreateHandler()
	{
		 // Process messages
		 m_msgHandler = new Handler()
	        {
	            @Override
	            public void handleMessage(Message msg)
	            {   	            	
	            	eHandlerMsg HandlerMsg = m_HandlerEnums[ msg.arg1 ];
	            	
	            	switch ( HandlerMsg )
	            	{
	            		case eHandlerMsg_ShowKeyboard:
	            		{
		            		Log.d(TAG, "Showing Keyboard");
		            		m_MethodInfo = getCurrentImeInfo();
		            		// For one specific input method id, a dialog asks the user to switch
		            		// keyboards. Its button opens the input method picker and then asks
		            		// for the soft input again.
		            		if (m_MethodInfo.getId().equals("com.touchtype.swiftkey/com.touchtype.KeyboardService")) 
		            		{
		            			new AlertDialog.Builder(m_ActivityContext)
		            		    .setTitle("SwiftKey not supported")
		            		    .setMessage("Please select the default keyboard.")
		            		    .setPositiveButton(android.R.string.yes, new AlertDialog.OnClickListener() 
		            		    {
		            		        public void onClick(DialogInterface dialog, int which) 
		            		        {
		            		        	m_imm.showInputMethodPicker();
			            		        View l_nativeView = m_ActivityContext.getWindow().getDecorView();
			            		        m_imm.hideSoftInputFromWindow(l_nativeView.getWindowToken(), 0 );
			            		        m_imm.showSoftInput(l_nativeView, 0);
		            		        }
		            		     })
		            		    .setIcon(android.R.drawable.ic_dialog_alert)
		            		     .show();
		            		}
		            		else
		            		{
		            			// The decor view, the window's root view, gives the token used to
		            			// hide the keyboard and is the view passed to showSoftInput.
		            			View l_nativeView = m_ActivityContext.getWindow().getDecorView();
		            			m_imm.hideSoftInputFromWindow(l_nativeView.getWindowToken(), 0);
	        		            m_imm.showSoftInput(l_nativeView, 0);
		            		}
	            		} break;
	            		
	            		case eHandlerMsg_HideKeyboard:
	            		{
	            			View l_nativeView = m_ActivityContext.getWindow().getDecorView();
	            			Log.d(TAG, "Hiding Keyboard");
	            			m_imm.hideSoftInputFromWindow(l_nativeView.getWindowToken(), 0);
	            		} break;
	            	}	            	
	            }
	        };
	}
}
