package com.valmetor.remotebutler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks a start with no files written by the test: the default first page, eight server slots and
 * 24 pages in the pager.
 */
public class StartTest extends AppTest {
	@Test
	public void startsWithDefaultPagesAndServers() {
		start();
		assertEquals("Fernseher", pageTitle());
		assertEquals("Power", slot(3).getText().toString());
		assertEquals(8, MainActivity.nServers);
		assertEquals(24, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
	}
}
