// Stand-in for the host's native loader (stubs/): a Robolectric shadow of NativeActivity.
package com.obdevo.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Under Robolectric NativeActivity.onCreate fails, since it casts the class loader to dalvik's to
 * find the engine library. This shadow runs Activity.onCreate in its place; the engine library is
 * loaded by the classes' own System.loadLibrary calls. Registered in robolectric.properties.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
	@RealObject
	private NativeActivity m_RealActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState)
	{
		// Unlike NativeActivity, this skips the surface and input queue hookup and the native
		// load.
		reflector(ActivityReflector.class, m_RealActivity).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector
	{
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
