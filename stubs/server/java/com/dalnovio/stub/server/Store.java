// Stands in for the app's server, which can't be had: its data, held in memory.
package com.dalnovio.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's tables: each is a list of JSON records with the field names of the app's classes.
 * Operator content is loaded from data/&lt;table&gt;.json (cities, scenics, attractions, facilities,
 * topics, tourlogs, travels, microtours, members, broadcasts, version, promotions); what users send goes into
 * the same or new tables (members, microtours, comments, messages, follows, feedback, activations,
 * bindings, relations, favorites, pwdmails). Uploaded pictures are kept by path in uploads.
 */
public class Store {

	public final File dataDir;
	public final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	private long lastId = 10000; // ids of what users send start above the operator content

	Store(File dataDir) throws IOException {
		this.dataDir = dataDir;
		for (File f : dataDir.listFiles((dir, name) -> name.endsWith(".json"))) {
			List<JsonObject> table = table(f.getName().replace(".json", ""));
			for (JsonElement e : JsonParser.parseString(Files.readString(f.toPath())).getAsJsonArray()) {
				table.add(e.getAsJsonObject());
			}
		}
	}

	/** The table of that name, made empty when first asked for. */
	public synchronized List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public synchronized JsonObject find(String table, long id) {
		return table(table).stream().filter(o -> o.get("id").getAsLong() == id).findFirst().orElse(null);
	}

	/** Gives the record a new id and its creation time, and adds it. */
	synchronized JsonObject add(String table, JsonObject record) {
		record.addProperty("id", ++lastId);
		record.addProperty("createTime", now());
		record.addProperty("strTime", now());
		table(table).add(record);
		return record;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
