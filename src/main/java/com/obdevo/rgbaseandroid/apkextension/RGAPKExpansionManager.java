package com.obdevo.rgbaseandroid.apkextension;

import android.app.Activity;
import android.util.Log;

import java.io.File;

/**
 * Locates the APK expansion files: main.<version>.<package>.obb, and patch.<version>.<package>.obb
 * when the patch version is not 0, in the app's OBB folder, and logs whether each is there.
 */
public class RGAPKExpansionManager
{
	private static final String TAG = "RGAPKExpansionManager";

	public void Initialize(Activity a_Context, int a_iMainVersion, int a_iPatchVersion)
	{
		LocateFile(a_Context, "main", a_iMainVersion);
		// Patch version 0 means there is no patch file, so only the main file is looked for.
		if (a_iPatchVersion != 0)
			LocateFile(a_Context, "patch", a_iPatchVersion);
	}

	private void LocateFile(Activity a_Context, String a_strType, int a_iVersion)
	{
		// For version 1 of com.obdevo.footballheroespro2018 this gives
		// main.1.com.obdevo.footballheroespro2018.obb.
		File file = new File(a_Context.getObbDir(), a_strType + "." + a_iVersion + "." + a_Context.getPackageName() + ".obb");
		// A missing file is only logged; nothing fails here.
		Log.d(TAG, "Expansion file " + file.getPath() + (file.exists() ? " found" : " missing"));
	}
}
