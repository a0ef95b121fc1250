package com.obdevo.footballheroespro2018;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: PROActivity launched as Android does, and the engine stand-in's log. */
final class Engine
{
	private Engine() {}

	static Intent launcherIntent()
	{
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Android starts PROActivity from the launcher: create, start, resume. */
	static ActivityController<PROActivity> launch()
	{
		// setup runs create, start, postCreate, resume and makes the window visible.
		return Robolectric.buildActivity(PROActivity.class, launcherIntent()).setup();
	}

	/** Runs what is posted to the main looper. */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The calls that reached the engine, in order, as "Method(arg, ...)". */
	static List<String> calls()
	{
		// Engine calls are logged under the tag Engine.
		return messages("Engine");
	}

	static List<String> messages(String a_strTag)
	{
		List<String> messages = new ArrayList<String>();
		// Only the message is kept, in the order it was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(a_strTag))
			messages.add(item.msg);
		return messages;
	}
}
