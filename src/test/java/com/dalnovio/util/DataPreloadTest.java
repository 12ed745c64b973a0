/*
 * Checks how DataPreload turns server replies into results: an error code, an empty message list
 * and a failed connection each come back as values rather than as exceptions.
 */
package com.dalnovio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalnovio.datastruct.result.MessageListResult;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.result.TouristR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataPreload's reading of the server's reply envelope {Code, CodeT, CodeMsg, List}. */
@RunWith(RobolectricTestRunner.class)
public class DataPreloadTest {

	@Before
	public void setUp() {
		TestApp.start();
	}

	@Test
	public void errorCodeAndEmptyListAreTold() {
		TouristR wrong = DataPreload.login("editor@tour.example", "WRONG", "127.0.0.1");
		assertEquals("0", wrong.getCode());
		assertNull(wrong.getTourist());
		// A member id with no messages gives the empty marker and a null list, not an empty list.
		MessageListResult none = DataPreload.getMessageListResultNoRead(99999L, 5, 10, 1, "", "MCMMsgListQId");
		assertEquals(ConstantUtil.ERROR_EMPTY_REAL, none.getErrorCode());
		assertNull(none.getMessageList());
	}

	@Test
	public void networkFailureIsTheNetworkError() {
		String port = System.getProperty("http.proxyPort");
		// Points the HTTP proxy port at 1 so that requests fail to connect; the calls below each
		// report that failure in their own way.
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals("timeout", DataPreload.addFeedback(1L, "", "x"));
			assertNull(DataPreload.getVersion("0.0", "0.0"));
			MessageListResult r = DataPreload.getMessageListResultNoRead(1L, 5, 10, 1, "", "MCMMsgListQId");
			assertEquals(ConstantUtil.ERROR_NET, r.getErrorCode());
			assertEquals("timeout", DataPreload.getTouristById(0L, 1L).getCodeMsg());
		} finally {
			// Restores the previous port even when an assertion fails, because later tests share
			// the JVM's properties.
			System.setProperty("http.proxyPort", port);
		}
	}
}
