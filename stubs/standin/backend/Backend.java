// Stand-in for the app's backend (the JSON API at URLs.HOST), its push sender, the APK host and the
// object store's download host. State lives in memory; public methods play the people on the far side.
package standin.backend;

import com.alibaba.sdk.android.oss.OSSService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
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

		@Override
		public String toString() {
			return "Push[" + alias + ", " + message + ", " + extras + "]";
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
		int id, userID, status = 0;
		String fileGUID, result = "";
		long created;
		int[] score = new int[6], type = new int[6];
	}

	private static class Supply {
		int id, replyID;
		String content, voiceUrl, attachment, replyContent = "";
		long created, replyTime;
	}

	private static class Question {
		int id, uid, cid = 0, sex, age, replyID = 0;
		String title, content, voiceUrl, attachment, uname;
		String replyContent = "", docName = "", docLevel = "", docHospital = "", docPic = "";
		long created, replyTime;
		List<Supply> supplies = new ArrayList<Supply>();
	}

	/** A refused request: resultCode + resultInfo. */
	private static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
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

	private final int requestedPort;
	private HttpServer server;
	private ExecutorService executor;

	/** Listens on a free port. */
	public Backend() {
		this(0);
	}

	public Backend(int port) {
		this.requestedPort = port;
	}

	/** Starts listening on 127.0.0.1 and points OSSService's URLs at this server. */
	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-standin");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		OSSService.setBaseUrl(url() + "oss/");
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public synchronized int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>/", the value for URLs.HOST. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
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
		pushReply(q);
	}

	/** A doctor answers a follow-up; the asker's account gets push type 5. */
	public synchronized void replySupply(int questionSupplyID, String replyContent) {
		for (Question q : questions.values()) {
			for (Supply s : q.supplies) {
				if (s.id == questionSupplyID) {
					s.replyContent = replyContent;
					s.replyTime = System.currentTimeMillis() / 1000;
					pushReply(q);
					return;
				}
			}
		}
		throw new IllegalArgumentException("no supply " + questionSupplyID);
	}

	/** An analyst's result for a record (status 4); the owner gets push type 4. */
	public synchronized void analyseRecord(int recordID, String result, int[] scores, int[] types) {
		Record r = records.get(recordID);
		r.result = result;
		r.score = scores.clone();
		r.type = types.clone();
		r.status = 4;
		push(members.get(r.userID).accountID, "您的听诊结果已出", new JSONObject(Map.of("type", 4, "userID", r.userID, "recordID", r.id)));
	}

	public synchronized void setVersion(String version, int upgradeStatus, String upgradeInfo, byte[] apkBytes) {
		this.version = version;
		this.upgradeStatus = upgradeStatus;
		this.upgradeInfo = upgradeInfo;
		this.apk = apkBytes.clone();
	}

	/** Every push sent so far, oldest first. */
	public synchronized List<Push> pushes() {
		return new ArrayList<Push>(pushes);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = readAll(ex.getRequestBody());
		int status = 200;
		String type = "application/octet-stream";
		byte[] out;
		if (path.startsWith("/p") && path.indexOf('/', 1) < 0) {
			type = "application/json; charset=UTF-8";
			out = api(path.substring(1), body).toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/apk/")) {
			synchronized (this) {
				out = apk;
			}
		} else {
			File f = path.startsWith("/oss/") ? new File(OSSService.getRoot(), path.substring(5)) : null;
			if (f != null && f.isFile()) {
				out = Files.readAllBytes(f.toPath());
			} else {
				status = 404;
				out = new byte[0];
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject api(String name, byte[] body) {
		JSONObject reply = new JSONObject();
		try {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			JSONObject req = new JSONObject(text.isEmpty() ? "{}" : text);
			Object data;
			synchronized (this) {
				data = handle(name, req);
			}
			reply.put("resultCode", "0");
			reply.put("resultInfo", "成功");
			if (data != null) {
				reply.put(name.equals("pGetAccount") ? "data1" : "data", data);
			}
		} catch (Fail f) {
			put(reply, "resultCode", f.code);
			put(reply, "resultInfo", f.getMessage());
		} catch (JSONException e) {
			put(reply, "resultCode", "1");
			put(reply, "resultInfo", "请求格式错误");
		} catch (RuntimeException e) {
			e.printStackTrace();
			put(reply, "resultCode", "1");
			put(reply, "resultInfo", "服务器错误");
		}
		return reply;
	}

	private Object handle(String name, JSONObject req) throws Fail, JSONException {
		Account a;
		switch (name) {
		case "pSendVerifyCode": {
			String phone = req.optString("phoneNum");
			if (phone.isEmpty()) {
				throw new Fail("1", "手机号不能为空");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			verifyCodes.put(phone, code);
			System.out.println("[backend] verify code for " + phone + ": " + code);
			return null;
		}
		case "pCreateAccount": {
			String phone = req.optString("phoneNum");
			String code = verifyCodes.get(phone);
			if (code == null || !code.equals(req.optString("verifyCode"))) {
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
			return new JSONObject().put("accountID", a.id).put("token", a.token);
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
			if (req.optString("wechatID").isEmpty() || byWechat(req.optString("wechatID")) != null) {
				throw new Fail("1", "该微信号已注册");
			}
			a = newAccount();
			a.wechatID = req.optString("wechatID");
			a.token = newToken();
			return accountJson(a);
		case "pEditAccount":
			a = auth(req, "token");
			a.phone = req.optString("phoneNum", a.phone);
			a.password = req.optString("password", a.password);
			a.wechatID = req.optString("wechatID", a.wechatID);
			return accountJson(a);
		case "pChangePassword":
			a = auth(req, "token");
			if (!a.password.equals(req.optString("password"))) {
				throw new Fail("1", "原密码错误");
			}
			a.password = req.optString("passwordNew");
			return null;
		case "pResetPassword": {
			String code = req.optString("verifyCode");
			for (Iterator<Map.Entry<String, String>> it = verifyCodes.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> e = it.next();
				a = byPhone(e.getKey());
				if (e.getValue().equals(code) && a != null) {
					it.remove();
					a.password = req.optString("passwordNew");
					return null;
				}
			}
			throw new Fail("1", "验证码错误");
		}
		case "pLogout":
			for (Account x : accounts.values()) {
				if (x.token != null && x.token.equals(req.optString("_token"))) {
					x.token = null;
				}
			}
			return null;
		case "pGetAccount": {
			a = auth(req, "token");
			JSONArray arr = new JSONArray();
			for (long[] b : bindings) {
				if (b[0] == a.id || b[1] == a.id) {
					arr.put(accounts.get(b[0] == a.id ? b[1] : b[0]).phone);
				}
			}
			return arr;
		}
		case "pBindAccount": {
			a = auth(req, "token");
			Account to = byPhone(req.optString("bindID"));
			if (to == null || to == a) {
				throw new Fail("1", "该账号不存在");
			}
			if (bound(a.id, to.id)) {
				throw new Fail("1", "已绑定该账号");
			}
			if (findRequest(a.id, to.id) == null) {
				bindRequests.add(new long[] { a.id, to.id });
			}
			push(to.id, a.phone + "请求与您绑定账号", new JSONObject(Map.of("type", 1, "askAccountID", a.id, "phoneNum", a.phone)));
			return null;
		}
		case "pConfirmBindAccount":
		case "pCancelBindAccount": {
			a = auth(req, "token");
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
					new JSONObject(Map.of("type", agree ? 2 : 3, "phoneNum", a.phone)));
			return null;
		}
		case "pUnbindAccount": {
			final long id = auth(req, "token").id;
			bindings.removeIf(b -> b[0] == id || b[1] == id);
			bindRequests.removeIf(b -> b[0] == id || b[1] == id);
			return null;
		}
		case "pGetUsers": {
			a = auth(req, "token");
			JSONArray arr = new JSONArray();
			for (Member m : members.values()) {
				if (m.accountID == a.id) {
					arr.put(memberJson(m));
				}
			}
			return arr;
		}
		case "pCreateUser":
		case "pEditUser": {
			a = auth(req, "token");
			Member m;
			if (name.equals("pCreateUser")) {
				m = new Member();
				m.id = nextUserID++;
				m.accountID = a.id;
				members.put(m.id, m);
			} else {
				m = member(a, req.optInt("userID"));
			}
			m.name = req.optString("name");
			m.birthday = req.optString("birthday");
			m.height = req.optInt("height");
			m.weight = req.optInt("weight");
			m.sex = req.optString("sex");
			m.pic = req.optString("pic");
			return memberJson(m).put("token", a.token);
		}
		case "pDelUser": {
			final int uid = member(auth(req, "token"), req.optInt("userID")).id;
			members.remove(uid);
			records.values().removeIf(r -> r.userID == uid);
			questions.values().removeIf(q -> q.uid == uid);
			return null;
		}
		case "pCreateRecord": {
			Record r = new Record();
			r.id = nextRecordID++;
			r.userID = member(auth(req, "token"), req.optInt("userID")).id;
			r.fileGUID = UUID.randomUUID().toString().replace("-", "");
			r.created = System.currentTimeMillis();
			records.put(r.id, r);
			return recordJson(r);
		}
		case "pEditRecord": {
			Record r = record(auth(req, "token"), req.optInt("recordID"));
			r.status = req.optInt("status");
			return recordJson(r);
		}
		case "pDelRecord":
			records.remove(record(auth(req, "token"), req.optInt("recordID")).id);
			return null;
		case "pGetRecords": {
			int uid = member(auth(req, "token"), req.optInt("userID")).id;
			JSONArray arr = new JSONArray();
			for (Record r : records.values()) {
				if (r.userID == uid) {
					arr.put(recordJson(r));
				}
			}
			return arr;
		}
		case "pGetRecord":
			return recordJson(record(auth(req, "token"), req.optInt("recordID")));
		case "pQuestion": {
			Member m = member(auth(req, "token"), req.optInt("userID"));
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
			Question q = question(auth(req, "token"), req.optInt("questionID"));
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
			int uid = member(auth(req, "token"), req.optInt("userID")).id;
			JSONArray arr = new JSONArray();
			for (Question q : questions.values()) {
				if (q.uid == uid) {
					arr.put(questionJson(q));
				}
			}
			return arr;
		}
		case "pGetQuestion":
			return questionJson(question(auth(req, "token"), req.optInt("questionID")));
		case "pGetVersion":
			return version;
		case "pGetVersionData":
			return new JSONObject().put("version", version).put("downloadUrl", url() + "apk/LBStethoscope.apk")
					.put("md5", md5(apk)).put("upgradeInfo", upgradeInfo).put("upgradeStatus", upgradeStatus)
					.put("size", (long) apk.length);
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

	private Account byPhone(String phone) {
		for (Account a : accounts.values()) {
			if (!phone.isEmpty() && a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	private Account byWechat(String wechatID) {
		for (Account a : accounts.values()) {
			if (!wechatID.isEmpty() && a.wechatID.equals(wechatID)) {
				return a;
			}
		}
		return null;
	}

	private Account auth(JSONObject req, String key) throws Fail {
		String token = req.optString(key);
		for (Account a : accounts.values()) {
			if (a.token != null && a.token.equals(token)) {
				return a;
			}
		}
		throw new Fail("3", "登录已失效，请重新登录");
	}

	private Member member(Account a, int userID) throws Fail {
		Member m = members.get(userID);
		if (m == null || m.accountID != a.id) {
			throw new Fail("1", "成员不存在");
		}
		return m;
	}

	private Record record(Account a, int recordID) throws Fail {
		Record r = records.get(recordID);
		if (r == null || members.get(r.userID).accountID != a.id) {
			throw new Fail("1", "记录不存在");
		}
		return r;
	}

	private Question question(Account a, int questionID) throws Fail {
		Question q = questions.get(questionID);
		if (q == null || members.get(q.uid).accountID != a.id) {
			throw new Fail("1", "问题不存在");
		}
		return q;
	}

	private long[] findRequest(long from, long to) {
		for (long[] r : bindRequests) {
			if (r[0] == from && r[1] == to) {
				return r;
			}
		}
		return null;
	}

	private boolean bound(long x, long y) {
		for (long[] b : bindings) {
			if ((b[0] == x && b[1] == y) || (b[0] == y && b[1] == x)) {
				return true;
			}
		}
		return false;
	}

	private void pushReply(Question q) {
		push(members.get(q.uid).accountID, "医生回复了您的问题", new JSONObject(Map.of("type", 5, "questionUserID", q.uid, "questionID", q.id)));
	}

	private void push(long accountID, String message, JSONObject extras) {
		pushes.add(new Push(String.valueOf(accountID), message, extras.toString()));
	}

	// ---- JSON forms ----

	private static JSONObject accountJson(Account a) throws JSONException {
		return new JSONObject().put("accountID", a.id).put("token", a.token).put("phoneNum", a.phone).put("wechatID", a.wechatID);
	}

	private static JSONObject memberJson(Member m) throws JSONException {
		return new JSONObject().put("userID", m.id).put("name", m.name).put("birthday", m.birthday).put("height", m.height)
				.put("weight", m.weight).put("sex", m.sex).put("pic", m.pic);
	}

	private static JSONObject recordJson(Record r) throws JSONException {
		JSONObject o = new JSONObject().put("recordID", r.id).put("userID", r.userID).put("fileGUID", r.fileGUID)
				.put("result", r.result).put("status", r.status).put("recordCreateDate", r.created);
		for (int i = 0; i < 6; i++) {
			o.put("score" + i, r.score[i]).put("type" + i, r.type[i]);
		}
		return o;
	}

	private static JSONObject questionJson(Question q) throws JSONException {
		JSONArray supplies = new JSONArray();
		for (Supply s : q.supplies) {
			supplies.put(supplyJson(s));
		}
		return new JSONObject().put("questionID", q.id).put("title", q.title).put("content", q.content)
				.put("voiceUrl", audioForm(q.voiceUrl)).put("cid", q.cid).put("uid", q.uid).put("uname", q.uname)
				.put("questionCreateTime", q.created).put("attachment", q.attachment).put("sex", q.sex).put("age", q.age)
				.put("questionReplyTime", q.replyTime).put("replyContent", q.replyContent).put("docName", q.docName)
				.put("docLevel", q.docLevel).put("docHospital", q.docHospital).put("docPic", q.docPic)
				.put("replyID", q.replyID).put("questionSupplyList", supplies);
	}

	private static JSONObject supplyJson(Supply s) throws JSONException {
		return new JSONObject().put("questionSupplyID", s.id).put("content", s.content).put("voiceUrl", audioForm(s.voiceUrl))
				.put("replyID", s.replyID).put("questionSupplyCreateTime", s.created)
				.put("questionSupplyReplyTime", s.replyTime).put("replyContent", s.replyContent).put("attachment", s.attachment);
	}

	/** Voice entries are returned as "audio=<fileGUID>", "|"-joined. */
	private static String audioForm(String voiceUrl) {
		StringBuilder sb = new StringBuilder();
		for (String guid : voiceUrl.split("\\|")) {
			if (!guid.isEmpty()) {
				sb.append(sb.length() == 0 ? "" : "|").append(guid.contains("audio=") ? guid : "audio=" + guid);
			}
		}
		return sb.toString();
	}

	// ---- small utilities ----

	private static void put(JSONObject o, String key, String value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		return bos.toByteArray();
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}
