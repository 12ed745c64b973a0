package com.dalnovio.virtualtour.sns;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MD5Code;
import com.dalnovio.virtualtour.TestApp;

import java.util.HashMap;
import java.util.Map;

/** Test helper: members registered and logged in through the server, as LoginActivity_Two does. */
public class SnsMembers {

	private static int count;

	/** A new member whose nickname is prefix and a short number (at most 6 characters in all). */
	public static Tourist register(String prefix) {
		String nick = prefix + (System.nanoTime() / 1000 % 100) + (++count);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nickName", nick);
		map.put("email", nick + "@member.example");
		map.put("pwd", new MD5Code().getMD5ofStr("pw1234"));
		map.put("ip", "127.0.0.1");
		return DataPreload.register("JHKIHJKN", "MSUReg", map).getTourist();
	}

	/** A new member, logged in. */
	public static Tourist login(String prefix) {
		return TestApp.login(register(prefix).getMemEmail(), "pw1234");
	}
}
