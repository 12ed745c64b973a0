// Stands in for the app's server, which can't be had: the JSON API (api.htm), written from the
// requests that com.dalnovio.util.DataPreload sends.
package com.dalnovio.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * One handler per request name (req). Parameters come as the JSON object p; the reply is the
 * envelope {Code, CodeT, CodeMsg, list_total, list_count, List}: Code 1 and CodeMsg "ok" on
 * success, Code 0 with the error code in CodeT otherwise.
 */
class Api {

	static final Gson GSON = new Gson();
	private static final String DEFAULT_HEAD = "newImages/default_head.jpg";

	static JsonObject call(Store s, String req, String params) {
		JsonObject p = params == null ? new JsonObject() : JsonParser.parseString(params).getAsJsonObject();
		synchronized (s) {
			return switch (req) {
			case "MSUReg" -> register(s, p);
			case "MSULogin" -> login(s, p);
			case "MSUUserQId" -> member(s, s.find("members", num(p, "memId")), num(p, "uid"));
			case "MSUUserUpdate", "MSUUserPWDUpdate" -> update(s, p);
			case "MSUUserPWDGet" -> passwordMail(s, str(p, "email"));
			case "MSUUserQXY" -> nearMembers(s, p);
			case "MSUThirdBind", "MSUThirdUnBind" -> bind(s, p, req.equals("MSUThirdBind"));
			case "MSUFeedbackAdd" -> ok(s.add("feedback", p));
			case "MSAIMEIActivate" -> ok(first(s, "activations", o -> str(o, "imei").equals(str(p, "imei")))
					.orElseGet(() -> s.add("activations", p)));
			case "MSVVersionQ" -> ok(s.table("version").get(0));
			case "MSPPromotionListQ" -> ok(promotions(s, p));
			case "MSFFriendChange" -> follow(s, num(p, "uid"), num(p, "memId"));
			case "MSFFriendUQ" -> ok(rows(s, "follows", o -> num(o, "uid") == num(p, "uid"))
					.map(o -> admire(s, s.find("members", num(o, "memId")))));
			case "MSFFriendFQ" -> ok(rows(s, "follows", o -> num(o, "memId") == num(p, "uid"))
					.map(o -> admire(s, s.find("members", num(o, "uid")))));
			case "MSFFriendUNA" -> ok(page(rows(s, "members", o -> str(o, "memName").contains(str(p, "nickName")))
					.map(o -> admire(s, o)), p));
			case "MSMMicroTourListQ" -> ok(page(microTours(s, p), p));
			case "MSMMicroTourQId" -> found(s.find("microtours", num(p, "mtId")), o -> microTour(s, o), "-2", "微游已删除");
			case "MSMMicroTourAdd" -> addMicroTour(s, p);
			// the app deletes its own comments through this request too (ids are unique across tables)
			case "MSMMicroTourDel" -> s.table("microtours").removeIf(o -> num(o, "id") == num(p, "mtId")
					&& num(o, "memId") == num(p, "uid")) | s.table("comments").removeIf(o -> num(o, "id") == num(p, "mtId")
					&& num(o, "comMemId") == num(p, "uid")) ? ok(null) : fail("-1", "不能删除");
			case "MSCCommentAdd" -> addComment(s, p) == null ? fail("-1", "用户不存在") : ok(null);
			case "MSCCommentListQId" -> ok(page(rows(s, "comments", o -> num(o, "relid") == num(p, "relid")
					&& num(o, "type") == num(p, "type")), p));
			case "MSTTourLogListQ" -> ok(page(rows(s, "tourlogs", o -> num(o, num(p, "type") == 1 ? "sceId" : "memId")
					== num(p, "id")).map(o -> tourLog(s, o)), p));
			case "MSTTourLogQId" -> found(s.find("tourlogs", num(p, "tlId")), o -> tourLog(s, o), "-1", "游记不存在");
			case "MSTTravelListQ" -> ok(page(rows(s, "travels", o -> num(p, "memId") == 0 || num(o, "memId") == num(p, "memId"))
					.map(o -> travel(s, o)).sorted(Comparator.comparingLong(o -> num(p, "type") == 3 ? -num(o, "mtCount") : 0)), p));
			case "MSTTravelQId" -> found(s.find("travels", num(p, "tId")), o -> travel(s, o), "-1", "旅行不存在");
			case "MCMMsgListQId" -> ok(page(messages(s, p, o -> num(o, "memId") == num(p, "uid") && num(o, "msgType") == 5), p));
			case "MCMMsgSendListQId" -> ok(page(messages(s, p, o -> num(o, "msgMemId") == num(p, "uid") && num(o, "msgType") == 5), p));
			case "MCMSystemMsgListQId" -> ok(page(messages(s, p, o -> num(o, "memId") == num(p, "uid") && num(o, "msgType") != 5), p));
			case "MCMNoReadNumQId" -> noReadNum(s, num(p, "uid"));
			case "MCMReadOneMsg" -> {
				rows(s, "messages", o -> num(o, "id") == num(p, "mid")).forEach(o -> o.addProperty("isRead", true));
				yield ok(null);
			}
			case "MCMMsgDel" -> s.table("messages").removeIf(o -> num(o, "id") == num(p, "mid")
					&& (num(o, "memId") == num(p, "uid") || num(o, "msgMemId") == num(p, "uid"))) ? ok(null) : fail("-1", "不能删除");
			case "MCMMsgAdd" -> message(s, num(p, "toId"), 5, num(p, "uid"), num(p, "uid"), str(p, "content"), str(p, "content"));
			case "MSSCityListQ" -> ok(s.table("cities").stream().map(o -> {
				JsonObject city = o.deepCopy();
				JsonArray scenics = GSON.toJsonTree(rows(s, "scenics", c -> num(c, "cityId") == num(o, "id")).toList()).getAsJsonArray();
				city.addProperty("sceNumber", scenics.size());
				city.add("scenicList", scenics);
				return city;
			}));
			case "MSSScenicSimpleListQ" -> ok(s.table("scenics"));
			case "MSSScenicListQCityId" -> ok(rows(s, "scenics", o -> num(o, "cityId") == num(p, "cityId")));
			case "MSSScenicListQXY" -> ok(page(s.table("scenics").stream().map(o -> {
				JsonObject scenic = o.deepCopy();
				scenic.addProperty("distance", distance(o, p));
				return scenic;
			}).sorted(Comparator.comparingDouble(o -> o.get("distance").getAsDouble())), p));
			case "MSSFootPrintQId" -> ok(page(footPrint(s, num(p, "uid")), p));
			case "MSSScenicQId" -> found(s.find("scenics", num(p, "sceId")), o -> scenic(s, o), "-1", "景区不存在");
			case "MSSScenicPicQId" -> found(s.find("scenics", num(p, "sceId")), o -> o, "-1", "景区不存在");
			case "MSAAttractionQId" -> found(s.find("attractions", num(p, "attId")), o -> o, "-1", "景点不存在");
			case "MSTTopicsListQ" -> ok(s.table("topics"));
			case "MSTTopicsQId" -> found(s.find("topics", num(p, "topId")), o -> topic(s, o), "-1", "专题不存在");
			case "MSSFacilitiePicAdd" -> {
				JsonObject relation = new JsonObject();
				relation.addProperty("objId", num(p, "facId"));
				relation.addProperty("objType", 1);
				relation.addProperty("createId", num(p, "createId"));
				relation.addProperty("createNick", str(p, "createNick"));
				relation.addProperty("picUrl", str(p, "thumbnail"));
				relation.addProperty("bigPicUrl", str(p, "photoBig"));
				relation.addProperty("status", 1);
				s.add("relations", relation).addProperty("photoId", num(relation, "id"));
				yield ok(s.find("facilities", num(p, "facId")));
			}
			case "MSSFacilitieQId" -> found(s.find("facilities", num(p, "facId")), o -> o, "-1", "设施不存在");
			case "MSSFacilitiePicQId" -> {
				JsonObject pic = new JsonObject();
				JsonArray list = GSON.toJsonTree(relations(s, num(p, "facId"), 1)).getAsJsonArray();
				pic.addProperty("pic_count", list.size());
				pic.add("picurllist", list);
				yield ok(pic);
			}
			case "MSSRelationListQId" -> ok(relations(s, num(p, "objId"), num(p, "objType")));
			default -> fail("-9", "未知的请求 " + req);
			};
		}
	}

	/*************************** envelope ***************************/

	/** Code 1 with List (a record, a list or a stream of records, or none). */
	static JsonObject ok(Object list) {
		JsonElement l = GSON.toJsonTree(list instanceof Stream<?> stream ? stream.toList() : list);
		int count = l.isJsonArray() ? l.getAsJsonArray().size() : l.isJsonNull() ? 0 : 1;
		JsonObject reply = envelope(1, "", "ok");
		reply.addProperty("list_total", count);
		reply.addProperty("list_count", count);
		reply.add("List", l);
		return reply;
	}

	/** ok with the record as view shows it, or the error codeT when there is no record. */
	private static JsonObject found(JsonObject record, UnaryOperator<JsonObject> view, String codeT, String codeMsg) {
		return record == null ? fail(codeT, codeMsg) : ok(view.apply(record));
	}

	static JsonObject fail(String codeT, String codeMsg) {
		return envelope(0, codeT, codeMsg);
	}

	private static JsonObject envelope(int code, String codeT, String codeMsg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("Code", code);
		reply.addProperty("CodeT", codeT);
		reply.addProperty("CodeMsg", codeMsg);
		return reply;
	}

	/*************************** members and follows ***************************/

	private static JsonObject register(Store s, JsonObject p) {
		if (first(s, "members", o -> str(o, "memName").equals(str(p, "nickName"))).isPresent()) {
			return fail("-1", "用户名已存在");
		}
		if (first(s, "members", o -> str(o, "memEmail").equalsIgnoreCase(str(p, "email"))).isPresent()) {
			return fail("-2", "邮箱已注册");
		}
		JsonObject m = new JsonObject();
		m.addProperty("memName", str(p, "nickName"));
		m.addProperty("memEmail", str(p, "email"));
		m.addProperty("memPassword", str(p, "pwd"));
		m.addProperty("memRegisterIP", str(p, "ip"));
		m.addProperty("memPic", DEFAULT_HEAD);
		m.addProperty("memSex", 1);
		return member(s, s.add("members", m), num(m, "id"));
	}

	private static JsonObject login(Store s, JsonObject p) {
		JsonObject m = first(s, "members", o -> str(o, "memEmail").equalsIgnoreCase(str(p, "email"))
				&& str(o, "memPassword").equals(str(p, "pwd"))).orElse(null);
		if (m == null) {
			return fail("0", "用户名或密码错误");
		}
		m.addProperty("memLastLngIP", str(p, "ip"));
		m.addProperty("memLngCount", num(m, "memLngCount") + 1);
		return member(s, m, num(m, "id"));
	}

	/** Sets what p carries (signature is memSignature, pwd is memPassword) on member uid. */
	private static JsonObject update(Store s, JsonObject p) {
		JsonObject m = s.find("members", num(p, "uid"));
		if (m == null) {
			return fail("-1", "用户不存在");
		}
		p.entrySet().stream().filter(e -> !e.getKey().equals("uid")).forEach(e -> m.add(
				e.getKey().equals("signature") ? "memSignature" : e.getKey().equals("pwd") ? "memPassword" : e.getKey(), e.getValue()));
		return member(s, m, num(m, "id"));
	}

	/** Records the password mail to send; CodeT -2 empty, -3 not a mail address, -4 not registered. */
	private static JsonObject passwordMail(Store s, String email) {
		if (email.isEmpty()) {
			return fail("-2", "邮箱为空");
		}
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return fail("-3", "邮箱格式不合法");
		}
		JsonObject m = first(s, "members", o -> str(o, "memEmail").equalsIgnoreCase(email)).orElse(null);
		if (m == null) {
			return fail("-4", "该邮箱未被注册");
		}
		JsonObject mail = new JsonObject();
		mail.addProperty("email", email);
		mail.addProperty("memId", num(m, "id"));
		return ok(s.add("pwdmails", mail));
	}

	/** Keeps uid's position and lists the other members with a position, nearest first. */
	private static JsonObject nearMembers(Store s, JsonObject p) {
		JsonObject me = s.find("members", num(p, "uid"));
		if (me != null) {
			me.add("memLatitude", p.get("latitude"));
			me.add("memLongitude", p.get("longitude"));
		}
		return ok(rows(s, "members", o -> o.has("memLatitude") && o != me)
				.sorted(Comparator.comparingDouble(o -> Math.hypot(dbl(o, "memLatitude") - dbl(p, "latitude"),
						dbl(o, "memLongitude") - dbl(p, "longitude"))))
				.map(o -> member(s, o, num(p, "uid")).get("List")));
	}

	/** Binds or unbinds a weibo account of uid; the member's thirdbind lists the bound types. */
	private static JsonObject bind(Store s, JsonObject p, boolean bind) {
		JsonObject m = s.find("members", num(p, "uid"));
		if (m == null) {
			return fail("-1", "用户不存在");
		}
		s.table("bindings").removeIf(o -> num(o, "uid") == num(p, "uid") && str(o, "type").equals(str(p, "type")));
		if (bind) {
			s.add("bindings", p);
		}
		m.addProperty("thirdbind", rows(s, "bindings", o -> num(o, "uid") == num(p, "uid")).map(o -> str(o, "type"))
				.collect(Collectors.joining(",")));
		return ok(null);
	}

	/** The member as the app's Tourist: counts, whether viewer follows them; the password only to the member. */
	private static JsonObject member(Store s, JsonObject m, long viewer) {
		if (m == null) {
			return fail("-1", "用户不存在");
		}
		long id = num(m, "id");
		JsonObject v = m.deepCopy();
		if (viewer != id) {
			v.remove("memPassword");
		}
		v.addProperty("memAttentionsCount", rows(s, "follows", o -> num(o, "uid") == id).count());
		v.addProperty("memFansCount", rows(s, "follows", o -> num(o, "memId") == id).count());
		v.addProperty("memMicroTourCount", rows(s, "microtours", o -> num(o, "memId") == id).count());
		v.addProperty("memTourLogCount", rows(s, "tourlogs", o -> num(o, "memId") == id).count());
		v.addProperty("memMyTravelCount", rows(s, "travels", o -> num(o, "memId") == id).count());
		v.addProperty("footPtintNum", footPrint(s, id).count());
		v.addProperty("fried", first(s, "follows", o -> num(o, "uid") == viewer && num(o, "memId") == id).isPresent());
		return ok(v);
	}

	/** Follows or unfollows; a new follower is told with a type 1 message. */
	private static JsonObject follow(Store s, long uid, long memId) {
		if (uid == memId || s.find("members", memId) == null) {
			return fail("-1", "不能关注");
		}
		if (!s.table("follows").removeIf(o -> num(o, "uid") == uid && num(o, "memId") == memId)) {
			JsonObject f = new JsonObject();
			f.addProperty("uid", uid);
			f.addProperty("memId", memId);
			s.add("follows", f);
			String name = str(s.find("members", uid), "memName");
			message(s, memId, 1, uid, uid, name + "关注了你", name + "关注了你");
		}
		return ok(null);
	}

	/** A member as the app's AdmireRemote: nickname, face and the titles of their latest posts. */
	private static JsonObject admire(Store s, JsonObject m) {
		long id = num(m, "id");
		JsonObject a = new JsonObject();
		a.addProperty("id", id);
		a.addProperty("nickName", str(m, "memName"));
		a.addProperty("face", str(m, "memPic"));
		a.addProperty("tlTitle", rows(s, "tourlogs", o -> num(o, "memId") == id).map(o -> str(o, "tlTitle")).findFirst().orElse(""));
		a.addProperty("mtTitle", rows(s, "microtours", o -> num(o, "memId") == id).map(o -> str(o, "mtName")).findFirst().orElse(""));
		return a;
	}

	/*************************** microtours, comments, messages ***************************/

	/** type 1 of scenic id, 2 of member id, 3 all, 4 of the members that id follows; before lastId or up to time. */
	private static Stream<JsonObject> microTours(Store s, JsonObject p) {
		long type = num(p, "type"), id = num(p, "id"), lastId = num(p, "lastId");
		return rows(s, "microtours", o -> (type == 1 ? num(o, "sceId") == id : type == 2 ? num(o, "memId") == id
				: type != 4 || first(s, "follows", f -> num(f, "uid") == id && num(f, "memId") == num(o, "memId")).isPresent())
				&& (lastId <= 0 || num(o, "id") < lastId) && (str(p, "time").isEmpty() || str(o, "createTime").compareTo(str(p, "time")) <= 0))
				.map(o -> microTour(s, o))
				// the hall's list (type 3) gives its refresh time to the millisecond
				.peek(o -> o.addProperty("refreshTime", str(o, "refreshTime") + (type == 3 ? ".000" : "")));
	}

	private static JsonObject microTour(Store s, JsonObject t) {
		JsonObject v = t.deepCopy();
		v.addProperty("commentCount", rows(s, "comments", o -> num(o, "type") == 2 && num(o, "relid") == num(t, "id")).count());
		return v;
	}

	private static JsonObject addMicroTour(Store s, JsonObject p) {
		JsonObject m = s.find("members", num(p, "uid"));
		if (m == null) {
			return fail("-1", "用户不存在");
		}
		JsonObject scenic = s.find("scenics", num(p, "attrId"));
		JsonObject t = new JsonObject();
		t.addProperty("memId", num(m, "id"));
		t.addProperty("memName", str(m, "memName"));
		t.addProperty("memFace", str(m, "memPic"));
		t.addProperty("memSex", num(m, "memSex"));
		t.addProperty("sceId", scenic == null ? 1 : num(scenic, "id"));
		t.addProperty("sceName", scenic == null ? "" : str(scenic, "sceName"));
		t.addProperty("mtName", str(p, "title"));
		t.addProperty("mtContent", str(p, "Content"));
		t.add("latitude", p.get("latitude"));
		t.add("longitude", p.get("longitude"));
		t.addProperty("addressLines", str(p, "addressLines"));
		// the city of the scenic area nearest to the post
		t.addProperty("addressStr", rows(s, "scenics", o -> true).min(Comparator.comparingDouble(o -> distance(o, p)))
				.map(o -> str(o, "cityName")).orElse(""));
		t.addProperty("mtLink", str(p, "pic"));
		t.addProperty("mtImgLink", str(p, "pic"));
		t.addProperty("mtLinkW", num(p, "bigWidth"));
		t.addProperty("mtLinkH", num(p, "bigHeight"));
		t.addProperty("mtType", str(p, "pic").isEmpty() ? 2 : 1);
		t.addProperty("mtClient", "android");
		t.addProperty("tId", num(p, "tId"));
		s.add("microtours", t).addProperty("refreshTime", str(t, "createTime"));
		return ok(microTour(s, t));
	}

	/**
	 * Adds a comment of member uid on relid of the type (1 tour log, 2 microtour, 3 attraction, 4
	 * facility, 5 scenic); the microtour's author is told (type 3 message) and so is the member
	 * replied to, cMemId (type 6). Null when uid is no member.
	 */
	static JsonObject addComment(Store s, JsonObject p) {
		JsonObject m = s.find("members", num(p, "uid"));
		if (m == null) {
			return null;
		}
		String name = str(m, "memName");
		JsonObject c = new JsonObject();
		c.addProperty("relid", num(p, "relid"));
		c.addProperty("type", num(p, "type"));
		c.addProperty("comMemId", num(m, "id"));
		c.addProperty("comMemName", name);
		c.addProperty("memName", name);
		c.addProperty("memPic", str(m, "memPic"));
		c.addProperty("comContent", str(p, "content"));
		c.addProperty("cMemId", num(p, "cMemId"));
		s.add("comments", c);
		JsonObject t = num(p, "type") == 2 ? s.find("microtours", num(p, "relid")) : null;
		if (t != null && num(t, "memId") != num(m, "id")) {
			message(s, num(t, "memId"), 3, num(t, "id"), num(m, "id"), name + "评论了你的微游", str(p, "content"));
		}
		if (t != null && num(p, "cMemId") > 0 && num(p, "cMemId") != num(m, "id")) {
			message(s, num(p, "cMemId"), 6, num(t, "id"), num(m, "id"), name + "回复了你的评论", str(p, "content"));
		}
		return c;
	}

	/** A message to memId from member from: type 1 follow, 3 comment, 5 private message, 6 reply. */
	private static JsonObject message(Store s, long memId, int type, long targetId, long from, String title, String content) {
		JsonObject sender = s.find("members", from);
		if (sender == null || s.find("members", memId) == null) {
			return fail("-1", "用户不存在");
		}
		JsonObject msg = new JsonObject();
		msg.addProperty("memId", memId);
		msg.addProperty("msgType", type);
		msg.addProperty("msgTargetId", targetId);
		msg.addProperty("msgMemId", from);
		msg.addProperty("msgMemName", str(sender, "memName"));
		msg.addProperty("msgMemPic", str(sender, "memPic"));
		msg.addProperty("msgTitle", title);
		msg.addProperty("msgContent", content);
		msg.addProperty("isRead", false);
		return ok(s.add("messages", msg));
	}

	private static Stream<JsonObject> messages(Store s, JsonObject p, Predicate<JsonObject> which) {
		return rows(s, "messages", o -> which.test(o) && str(o, "createTime").compareTo(str(p, "time")) <= 0);
	}

	private static JsonObject noReadNum(Store s, long uid) {
		long privateMsg = rows(s, "messages", o -> num(o, "memId") == uid && !o.get("isRead").getAsBoolean() && num(o, "msgType") == 5).count();
		long systemMsg = rows(s, "messages", o -> num(o, "memId") == uid && !o.get("isRead").getAsBoolean() && num(o, "msgType") != 5).count();
		JsonObject n = new JsonObject();
		n.addProperty("privateMsgNoReadNumber", privateMsg);
		n.addProperty("systemMsgNoReadNumber", systemMsg);
		n.addProperty("totalNoRead", privateMsg + systemMsg);
		return ok(n);
	}

	/*************************** operator content ***************************/

	private static JsonObject tourLog(Store s, JsonObject l) {
		JsonObject v = l.deepCopy();
		v.addProperty("tlCommentCount", rows(s, "comments", o -> num(o, "type") == 1 && num(o, "relid") == num(l, "id")).count());
		return v;
	}

	/** The travel with its microtours (newest first), their counts and the latest one. */
	private static JsonObject travel(Store s, JsonObject t) {
		List<JsonObject> mts = rows(s, "microtours", o -> num(o, "tId") == num(t, "id")).map(o -> microTour(s, o)).toList();
		JsonObject v = t.deepCopy();
		v.add("mtList", GSON.toJsonTree(mts));
		v.addProperty("mtCount", mts.size());
		v.addProperty("mtPicCount", mts.stream().filter(o -> !str(o, "mtLink").isEmpty()).count());
		v.addProperty("mtCommCount", mts.stream().mapToLong(o -> num(o, "commentCount")).sum());
		if (!mts.isEmpty()) {
			v.addProperty("newMTid", num(mts.get(0), "id"));
			v.addProperty("newMTSceName", str(mts.get(0), "sceName"));
			v.addProperty("newMTPic", str(mts.get(0), "mtLink"));
			v.addProperty("newMTContent", str(mts.get(0), "mtContent"));
			v.addProperty("newMTComCount", num(mts.get(0), "commentCount"));
		}
		return v;
	}

	/** The scenic areas where the member posted microtours. */
	private static Stream<JsonObject> footPrint(Store s, long uid) {
		return rows(s, "microtours", o -> num(o, "memId") == uid).map(o -> s.find("scenics", num(o, "sceId")))
				.filter(Objects::nonNull).distinct();
	}

	/** The scenic area with its attractions. */
	private static JsonObject scenic(Store s, JsonObject scenic) {
		JsonObject v = scenic.deepCopy();
		v.add("attrList", GSON.toJsonTree(rows(s, "attractions", o -> num(o, "sceId") == num(scenic, "id")).toList()));
		return v;
	}

	/** The topic with its scenic areas (sceIds). */
	private static JsonObject topic(Store s, JsonObject topic) {
		JsonObject v = topic.deepCopy();
		List<JsonObject> scenics = v.getAsJsonArray("sceIds").asList().stream().map(e -> s.find("scenics", e.getAsLong()))
				.filter(Objects::nonNull).toList();
		v.add("sceList", GSON.toJsonTree(scenics));
		v.addProperty("sce_count", scenics.size());
		v.addProperty("sce_total", scenics.size());
		return v;
	}

	/** The promotions that the app lacks or holds in another version (promotionList: id, version), with their scenic areas (sceIds). */
	private static Stream<JsonObject> promotions(Store s, JsonObject p) {
		List<JsonElement> held = p.has("promotionList") ? p.getAsJsonArray("promotionList").asList() : List.of();
		return rows(s, "promotions", o -> held.stream().map(JsonElement::getAsJsonObject)
				.noneMatch(h -> num(h, "id") == num(o, "id") && num(h, "version") == num(o, "version"))).map(o -> {
			JsonObject v = o.deepCopy();
			v.add("scenicList", GSON.toJsonTree(v.getAsJsonArray("sceIds").asList().stream()
					.map(e -> s.find("scenics", e.getAsLong())).filter(Objects::nonNull).toList()));
			return v;
		});
	}

	private static List<JsonObject> relations(Store s, long objId, long objType) {
		return rows(s, "relations", o -> num(o, "objId") == objId && num(o, "objType") == objType).toList();
	}

	/** Kilometres from p's latitude/longitude. */
	private static double distance(JsonObject o, JsonObject p) {
		double lat = Math.toRadians(dbl(o, "latitude")), lat2 = Math.toRadians(dbl(p, "latitude"));
		double dLng = Math.toRadians(dbl(o, "longitude") - dbl(p, "longitude"));
		return Math.round(6371 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(lat2)
				+ Math.cos(lat) * Math.cos(lat2) * Math.cos(dLng))) * 10) / 10.0;
	}

	/*************************** helpers ***************************/

	/** The table's records that match, newest (largest id) first. */
	private static Stream<JsonObject> rows(Store s, String table, Predicate<JsonObject> which) {
		return s.table(table).stream().filter(which).sorted(Comparator.comparingLong(o -> -num(o, "id")));
	}

	private static Optional<JsonObject> first(Store s, String table, Predicate<JsonObject> which) {
		return s.table(table).stream().filter(which).findFirst();
	}

	/** count per page; the page-th page (from 1) or from start. */
	private static List<JsonObject> page(Stream<JsonObject> rows, JsonObject p) {
		long count = num(p, "count");
		long start = num(p, "page") > 0 ? (num(p, "page") - 1) * count : num(p, "start");
		return rows.skip(start).limit(count > 0 ? count : Long.MAX_VALUE).toList();
	}

	static long num(JsonObject o, String key) {
		return (long) dbl(o, key);
	}

	private static double dbl(JsonObject o, String key) {
		return str(o, key).isEmpty() ? 0 : Double.parseDouble(str(o, key));
	}

	static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}
}
