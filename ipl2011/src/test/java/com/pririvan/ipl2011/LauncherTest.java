/*
 * Checks under Robolectric that the launcher activity shows a Yes/No prompt with those two labels.
 * The device is online and TestSupport.unzipped is not called, so the cache holds no unzipped
 * resources when the activity is set up.
 */
package com.pririvan.ipl2011;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	@Test
	public void launcherShowsTheDownloadPromptWhenNothingIsUnzipped() throws Exception
	{
		TestSupport.servers();
		TestSupport.device(true);
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		Button yes = launcher.findViewById(R.id.Yes);
		Button no = launcher.findViewById(R.id.No);
		assertNotNull(yes);
		assertEquals("Yes", yes.getText().toString());
		assertEquals("No", no.getText().toString());
		System.out.println("IPL Cricket Fever 2011 shows: " + yes.getText() + " / " + no.getText());
	}
}
