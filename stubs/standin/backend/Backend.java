// Stand-in for the app's backend (the JSON API at URLs.HOST), its push sender, the APK host and the
// object store's download host. State lives in memory; public methods play the people on the far side.
package standin.backend;

import com.alibaba.sdk.android.oss.OSSService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

	/** A push the server sends: alias = target AccountID, extras = the JSON the receiver reads. */
	public static class Push {
		public final String alias;
		public final String message;
		public final String extras;

		Push(String alias, String message, String extras) {
			this.alias = alias;
			this.message = message;
			this.extras = extras;
		}
	}

	private static class Account {
		long id;
		String phone = "", password = "", wechatID = "", token;
	}

	private static class Member {
		int id, height, weight;
		long accountID;
		String name, birthday, sex, pic;
	}

	private static class Record {
		int id, userID, status;
		String fileGUID, result = "";
		long created;
		int[] score = new int[6], type = new int[6];
	}

	private static class Supply {
		int id, replyID;
		String content, voiceUrl, attachment;
		long created;
	}

	private static class Question {
		int id, uid, sex, age, replyID;
		String title, content, voiceUrl, attachment, uname;
		String replyContent = "", docName = "", docLevel = "", docHospital = "", docPic = "";
		long created, replyTime;
		List<Supply> supplies = new ArrayList<Supply>();
	}

	/** A refused request: resultCode + resultInfo. */
	private static class Fail extends Exception {
		final String code;

		Fail(String code, String info) {
			super(info);
			this.code = code;
		}
	}

	private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	private final Map<String, String> verifyCodes = new LinkedHashMap<String, String>(); // phone -> code
	private final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	private final Map<Integer, Record> records = new LinkedHashMap<Integer, Record>();
	private final Map<Integer, Question> questions = new LinkedHashMap<Integer, Question>();
	private final List<long[]> bindRequests = new ArrayList<long[]>(); // {from, to}
	private final List<long[]> bindings = new ArrayList<long[]>(); // {a, b}
	private final List<Push> pushes = new ArrayList<Push>();
	private long nextAccountID = 10001;
	private int nextUserID = 1, nextRecordID = 1, nextQuestionID = 1, nextSupplyID = 1, nextReplyID = 1;
	private String version = "1.0";
	private int upgradeStatus = 1;
	private String upgradeInfo = "";
	private byte[] apk = new byte[0];
	private final Random random = new Random();
	private HttpServer server;

	/** Starts listening on a free port of 127.0.0.1 and points OSSService's URLs at this server. */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				serve(ex);
			} catch (Exception e) {
				throw new IOException(e);
			}
		});
		server.start();
		OSSService.setBaseUrl(url() + "oss/");
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** "http://127.0.0.1:<port>/", the value for URLs.HOST. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	// ---- the far side ----

	public synchronized long addAccount(String phone, String password) {
		Account a = newAccount();
		a.phone = phone;
		a.password = password;
		return a.id;
	}

	/** The code last sent to this phone and not yet used, or null. */
	public synchronized String lastVerifyCode(String phone) {
		return verifyCodes.get(phone);
	}

	/** A doctor answers a question; the asker's account gets push type 5. */
	public synchronized void replyQuestion(int questionID, String replyContent, String docName, String docLevel,
			String docHospital, String docPic) {
		Question q = questions.get(questionID);
		q.replyContent = replyContent;
		q.docName = docName;
		q.docLevel = docLevel;
		q.docHospital = docHospital;
		q.docPic = docPic;
		q.replyID = nextReplyID++;
		q.replyTime = System.currentTimeMillis() / 1000;
		push(members.get(q.uid).accountID, "医生回复了您的问题", Map.of("type", 5, "questionUserID", q.uid, "questionID", q.id));
	}

	/** An analyst's result for a record (status 4); the owner gets push type 4. */
	public synchronized void analyseRecord(int recordID, String result, int[] scores, int[] types) {
		Record r = records.get(recordID);
		r.result = result;
		r.score = scores;
		r.type = types;
		r.status = 4;
		push(members.get(r.userID).accountID, "您的听诊结果已出", Map.of("type", 4, "userID", r.userID, "recordID", r.id));
	}

	public synchronized void setVersion(String version, int upgradeStatus, String upgradeInfo, byte[] apkBytes) {
		this.version = version;
		this.upgradeStatus = upgradeStatus;
		this.upgradeInfo = upgradeInfo;
		this.apk = apkBytes;
	}

	/** Every push sent so far, oldest first. */
	public synchronized List<Push> pushes() {
		return new ArrayList<Push>(pushes);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		if (path.startsWith("/apk/")) {
			out = apk;
		} else if (path.startsWith("/oss/")) {
			File f = new File(OSSService.getRoot(), path.substring(5));
			out = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} else {
			out = api(path.substring(1), new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
					.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
	}

	private synchronized JSONObject api(String name, JSONObject req) throws Exception {
		Map<String, Object> reply = map("resultCode", "0", "resultInfo", "成功");
		try {
			Object data = handle(name, req);
			if (data != null) {
				reply.put(name.equals("pGetAccount") ? "data1" : "data", data);
			}
		} catch (Fail f) {
			reply = map("resultCode", f.code, "resultInfo", f.getMessage());
		}
		return new JSONObject(reply);
	}

	private Object handle(String name, JSONObject req) throws Exception {
		Account a;
		switch (name) {
		case "pSendVerifyCode": {
			// the SMS: the code goes to the phone's owner, who reads it here
			String code = String.format("%06d", random.nextInt(1000000));
			verifyCodes.put(req.optString("phoneNum"), code);
			System.out.println("[backend] verify code for " + req.optString("phoneNum") + ": " + code);
			return null;
		}
		case "pCreateAccount": {
			String phone = req.optString("phoneNum");
			if (!req.optString("verifyCode").equals(verifyCodes.get(phone))) {
				throw new Fail("1", "验证码错误");
			}
			if (byPhone(phone) != null) {
				throw new Fail("1", "该手机号已注册");
			}
			verifyCodes.remove(phone);
			a = newAccount();
			a.phone = phone;
			a.password = req.optString("password");
			a.token = newToken();
			return json("accountID", a.id, "token", a.token);
		}
		case "pLogin":
			a = byPhone(req.optString("phoneNum"));
			if (a == null || !a.password.equals(req.optString("password"))) {
				throw new Fail("1", "手机号或密码错误");
			}
			a.token = newToken();
			return accountJson(a);
		case "pLoginFromWechatID":
			a = byWechat(req.optString("wechatID"));
			if (a == null) {
				throw new Fail("1", "该微信号未注册");
			}
			a.token = newToken();
			return accountJson(a);
		case "pCreateWechatIDAccount":
			if (byWechat(req.optString("wechatID")) != null) {
				throw new Fail("1", "该微信号已注册");
			}
			a = newAccount();
			a.wechatID = req.optString("wechatID");
			a.token = newToken();
			return accountJson(a);
		case "pEditAccount":
			a = auth(req);
			a.phone = req.optString("phoneNum", a.phone);
			a.password = req.optString("password", a.password);
			a.wechatID = req.optString("wechatID", a.wechatID);
			return accountJson(a);
		case "pChangePassword":
			a = auth(req);
			if (!a.password.equals(req.optString("password"))) {
				throw new Fail("1", "原密码错误");
			}
			a.password = req.optString("passwordNew");
			return null;
		case "pResetPassword":
			for (Map.Entry<String, String> e : verifyCodes.entrySet()) {
				a = byPhone(e.getKey());
				if (e.getValue().equals(req.optString("verifyCode")) && a != null) {
					verifyCodes.remove(e.getKey());
					a.password = req.optString("passwordNew");
					return null;
				}
			}
			throw new Fail("1", "验证码错误");
		case "pLogout":
			a = byToken(req.optString("_token"));
			if (a != null) {
				a.token = null;
			}
			return null;
		case "pGetAccount": {
			long id = auth(req).id;
			return array(bindings, b -> b[0] == id || b[1] == id, b -> accounts.get(b[0] == id ? b[1] : b[0]).phone);
		}
		case "pBindAccount": {
			a = auth(req);
			Account to = byPhone(req.optString("bindID"));
			if (to == null || to == a) {
				throw new Fail("1", "该账号不存在");
			}
			long from = a.id;
			if (bindings.stream().anyMatch(b -> (b[0] == from && b[1] == to.id) || (b[0] == to.id && b[1] == from))) {
				throw new Fail("1", "已绑定该账号");
			}
			if (findRequest(a.id, to.id) == null) {
				bindRequests.add(new long[] { a.id, to.id });
			}
			push(to.id, a.phone + "请求与您绑定账号", Map.of("type", 1, "askAccountID", a.id, "phoneNum", a.phone));
			return null;
		}
		case "pConfirmBindAccount":
		case "pCancelBindAccount": {
			a = auth(req);
			long askID = req.optLong("askID");
			long[] r = findRequest(askID, a.id);
			if (r == null) {
				throw new Fail("1", "绑定请求不存在");
			}
			bindRequests.remove(r);
			boolean agree = name.equals("pConfirmBindAccount");
			if (agree) {
				bindings.add(new long[] { askID, a.id });
			}
			push(askID, a.phone + (agree ? "同意了您的绑定请求" : "拒绝了您的绑定请求"),
					Map.of("type", agree ? 2 : 3, "phoneNum", a.phone));
			return null;
		}
		case "pUnbindAccount": {
			long id = auth(req).id;
			bindings.removeIf(b -> b[0] == id || b[1] == id);
			bindRequests.removeIf(b -> b[0] == id || b[1] == id);
			return null;
		}
		case "pGetUsers": {
			long id = auth(req).id;
			return array(members.values(), m -> m.accountID == id, Backend::memberJson);
		}
		case "pCreateUser":
		case "pEditUser": {
			a = auth(req);
			Member m;
			if (name.equals("pCreateUser")) {
				m = new Member();
				m.id = nextUserID++;
				m.accountID = a.id;
				members.put(m.id, m);
			} else {
				m = member(req);
			}
			m.name = req.optString("name");
			m.birthday = req.optString("birthday");
			m.height = req.optInt("height");
			m.weight = req.optInt("weight");
			m.sex = req.optString("sex");
			m.pic = req.optString("pic");
			return memberJson(m);
		}
		case "pDelUser": {
			int uid = member(req).id;
			members.remove(uid);
			records.values().removeIf(r -> r.userID == uid);
			questions.values().removeIf(q -> q.uid == uid);
			return null;
		}
		case "pCreateRecord": {
			Record r = new Record();
			r.id = nextRecordID++;
			r.userID = member(req).id;
			r.fileGUID = newToken();
			r.created = System.currentTimeMillis();
			records.put(r.id, r);
			return recordJson(r);
		}
		case "pEditRecord": {
			Record r = record(req);
			r.status = req.optInt("status");
			return recordJson(r);
		}
		case "pDelRecord":
			records.remove(record(req).id);
			return null;
		case "pGetRecords": {
			int uid = member(req).id;
			return array(records.values(), r -> r.userID == uid, Backend::recordJson);
		}
		case "pGetRecord":
			return recordJson(record(req));
		case "pQuestion": {
			Member m = member(req);
			Question q = new Question();
			q.id = nextQuestionID++;
			q.uid = m.id;
			q.uname = m.name;
			q.title = req.optString("title");
			q.content = req.optString("content");
			q.voiceUrl = req.optString("voiceUrl");
			q.attachment = req.optString("attachment");
			q.sex = req.optInt("sexInt");
			q.age = req.optInt("age");
			q.created = System.currentTimeMillis();
			questions.put(q.id, q);
			return questionJson(q);
		}
		case "pQuestionSupply": {
			Question q = question(req);
			Supply s = new Supply();
			s.id = nextSupplyID++;
			s.replyID = req.optInt("replyID");
			s.content = req.optString("content");
			s.voiceUrl = req.optString("voiceUrl");
			s.attachment = req.optString("attachment");
			s.created = System.currentTimeMillis();
			q.supplies.add(s);
			return supplyJson(s);
		}
		case "pGetQuestions": {
			int uid = member(req).id;
			return array(questions.values(), q -> q.uid == uid, Backend::questionJson);
		}
		case "pGetQuestion":
			return questionJson(question(req));
		case "pGetVersion":
			return version;
		case "pGetVersionData":
			return json("version", version, "downloadUrl", url() + "apk/LBStethoscope.apk",
					"md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))),
					"upgradeInfo", upgradeInfo, "upgradeStatus", upgradeStatus, "size", (long) apk.length);
		default:
			throw new Fail("1", "未知接口 " + name);
		}
	}

	// ---- state helpers ----

	private Account newAccount() {
		Account a = new Account();
		a.id = nextAccountID++;
		accounts.put(a.id, a);
		return a;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private Account find(Predicate<Account> p) {
		return accounts.values().stream().filter(p).findFirst().orElse(null);
	}

	private Account byPhone(String phone) {
		return find(a -> !phone.isEmpty() && a.phone.equals(phone));
	}

	private Account byWechat(String wechatID) {
		return find(a -> !wechatID.isEmpty() && a.wechatID.equals(wechatID));
	}

	private Account byToken(String token) {
		return find(a -> token.equals(a.token));
	}

	private Account auth(JSONObject req) throws Fail {
		Account a = byToken(req.optString("token"));
		if (a == null) {
			throw new Fail("3", "登录已失效，请重新登录");
		}
		return a;
	}

	/** The request's userID, a member of the signed-in account. */
	private Member member(JSONObject req) throws Fail {
		long id = auth(req).id;
		Member m = members.get(req.optInt("userID"));
		if (m == null || m.accountID != id) {
			throw new Fail("1", "成员不存在");
		}
		return m;
	}

	private Record record(JSONObject req) throws Fail {
		long id = auth(req).id;
		Record r = records.get(req.optInt("recordID"));
		if (r == null || members.get(r.userID).accountID != id) {
			throw new Fail("1", "记录不存在");
		}
		return r;
	}

	private Question question(JSONObject req) throws Fail {
		long id = auth(req).id;
		Question q = questions.get(req.optInt("questionID"));
		if (q == null || members.get(q.uid).accountID != id) {
			throw new Fail("1", "问题不存在");
		}
		return q;
	}

	private long[] findRequest(long from, long to) {
		return bindRequests.stream().filter(r -> r[0] == from && r[1] == to).findFirst().orElse(null);
	}

	/**
	 * Pushes are only appended to the list that pushes() returns, and no device is told of them,
	 * so whatever plays the push service must read them from there and hand each one's extras to
	 * the app's receiver itself.
	 */
	private void push(long accountID, String message, Map<String, Object> extras) {
		pushes.add(new Push(String.valueOf(accountID), message, new JSONObject(extras).toString()));
	}

	// ---- JSON forms ----

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private static JSONObject json(Object... keysAndValues) {
		return new JSONObject(map(keysAndValues));
	}

	private static <T> JSONArray array(Collection<T> items, Predicate<T> keep, Function<T, Object> form) {
		return new JSONArray(items.stream().filter(keep).map(form).collect(Collectors.toList()));
	}

	private static JSONObject accountJson(Account a) {
		return json("accountID", a.id, "token", a.token, "phoneNum", a.phone, "wechatID", a.wechatID);
	}

	private static JSONObject memberJson(Member m) {
		return json("userID", m.id, "name", m.name, "birthday", m.birthday, "height", m.height, "weight", m.weight,
				"sex", m.sex, "pic", m.pic);
	}

	private static JSONObject recordJson(Record r) {
		Map<String, Object> m = map("recordID", r.id, "userID", r.userID, "fileGUID", r.fileGUID, "result", r.result,
				"status", r.status, "recordCreateDate", r.created);
		for (int i = 0; i < 6; i++) {
			m.put("score" + i, r.score[i]);
			m.put("type" + i, r.type[i]);
		}
		return new JSONObject(m);
	}

	private static JSONObject questionJson(Question q) {
		return json("questionID", q.id, "title", q.title, "content", q.content, "voiceUrl", audioForm(q.voiceUrl),
				"cid", 0, "uid", q.uid, "uname", q.uname, "questionCreateTime", q.created, "attachment", q.attachment,
				"sex", q.sex, "age", q.age, "questionReplyTime", q.replyTime, "replyContent", q.replyContent,
				"docName", q.docName, "docLevel", q.docLevel, "docHospital", q.docHospital, "docPic", q.docPic,
				"replyID", q.replyID, "questionSupplyList", array(q.supplies, s -> true, Backend::supplyJson));
	}

	private static JSONObject supplyJson(Supply s) {
		return json("questionSupplyID", s.id, "content", s.content, "voiceUrl", audioForm(s.voiceUrl),
				"replyID", s.replyID, "questionSupplyCreateTime", s.created, "questionSupplyReplyTime", 0, "replyContent", "",
				"attachment", s.attachment);
	}

	/** Voice entries are returned as "audio=<fileGUID>", "|"-joined. */
	private static String audioForm(String voiceUrl) {
		return Arrays.stream(voiceUrl.split("\\|")).filter(g -> !g.isEmpty())
				.map(g -> g.contains("audio=") ? g : "audio=" + g).collect(Collectors.joining("|"));
	}
}
