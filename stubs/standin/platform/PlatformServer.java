/*
 * Stand-in for the game platform's server: the one server the SDK (com.pt.gamesdk) talks to. It is
 * a game's server and is not rebuilt here. This plain HTTP server on 127.0.0.1:18080 answers each
 * form POST by its t with the JSON that the SDK's parser for that t reads. Every answer is
 * computed from the request and from what it holds in memory. Billing answers unpaid: every
 * balance starts at 0 and no order becomes paid. The one exception is paying with platform
 * currency (PTPAY) from a balance that a test has set.
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer implements HttpHandler {

	public static final int PORT = 18080;
	public static final String HOST = "http://127.0.0.1:" + PORT;
	/** 正式地址（pt_http_url），也是 t=0 设置里的 dns */
	public static final String RELEASE_URL = HOST + "/sdk/api";

	// One HTTP server per JVM. It answers through the instance of the class loader that called
	// start() last, because every Robolectric sandbox loads this class again. System properties
	// are the place that all class loaders share.
	private static final String HANDLER_KEY = "standin.platform.handler";
	private static final String RUNNING_KEY = "standin.platform.running";
	private static PlatformServer instance;

	/**
	 * Starts the server, or reuses the one already running in this JVM, and returns this class
	 * loader's instance. Its public fields are the in-memory state.
	 */
	public static synchronized PlatformServer start() {
		if (instance == null) {
			instance = new PlatformServer();
		}
		Properties sys = System.getProperties();
		synchronized (sys) {
			sys.put(HANDLER_KEY, instance);
			if (sys.getProperty(RUNNING_KEY) == null) {
				try {
					HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
					http.createContext("/", ex -> ((HttpHandler) System.getProperties().get(HANDLER_KEY)).handle(ex));
					http.start();
				} catch (IOException e) {
					// 端口已被另一个进程里的替身占用：当作已在运行
					System.err.println("PlatformServer: port " + PORT + " in use, taken as running: " + e);
				}
				sys.setProperty(RUNNING_KEY, "true");
			}
		}
		return instance;
	}

	/** 账号 */
	public static class Account {
		public String name;
		/** 密码的 MD5（小写十六进制） */
		public String pwdMd5;
		public String uid;
		public String sign;
		/** 最近一次登录的会话ID */
		public String sid;
		public String nickname;
		/** 绑定的手机号，没有时为 null */
		public String phone;
		/** 等待验证码确认的手机号（t=18） */
		public String pendingPhone;
		/** 余额，单位为分：余额/10 为葡萄数，余额/100 为元 */
		public int balance;
		public int level = 1;
	}

	/** 订单（t=7、t=12） */
	public static class Order {
		public String orderid;
		public String uid;
		public String paytype;
		/** 支付金额（元），按发来的原样 */
		public String money;
		public String cporderid;
		/** yyyy-MM-dd HH:mm:ss */
		public String time;
		/** t=8 的 checkpay.type：-9 处理中（未付），1 已付；测试可改成 0 或其他值 */
		public String status = "-9";
		public String alipayContent;
		public String alipaySign;
		/** 下单请求的全部参数 */
		public Map<String, String> params;
	}

	/** 礼包（t=14、t=15） */
	public static class Gift {
		public String typeid, typename, giftid, giftname, starttime, endtime, code, content, condition, help;
		/** 剩余数量 */
		public int numbers;
		/** 已兑换的用户ID */
		public final Set<String> exchangedBy = Collections.synchronizedSet(new HashSet<String>());

		Gift(String typeid, String typename, String giftid, String giftname, String starttime,
				String endtime, int numbers, String code, String content, String condition, String help) {
			this.typeid = typeid;
			this.typename = typename;
			this.giftid = giftid;
			this.giftname = giftname;
			this.starttime = starttime;
			this.endtime = endtime;
			this.numbers = numbers;
			this.code = code;
			this.content = content;
			this.condition = condition;
			this.help = help;
		}
	}

	// ---- 内存中的状态，测试可直接读写 ----
	/** t=1 见过的设备（mid） */
	public final Set<String> devices = Collections.synchronizedSet(new HashSet<String>());
	public final List<Account> accounts = new CopyOnWriteArrayList<Account>();
	/** 发出的验证码：手机号 -> 最近一次的验证码 */
	public final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
	/** 一个手机号一天最多发几条绑定验证码（t=18、t=27），超过时答 type 5；替身不换日 */
	public volatile int codesPerDay = 10;
	/** 每个手机号已发的绑定验证码条数 */
	private final Map<String, Integer> bindCodesSent = Collections.synchronizedMap(new HashMap<String, Integer>());
	public final List<Order> orders = new CopyOnWriteArrayList<Order>();
	/** t=10 的角色信息，每条为请求的参数 */
	public final List<Map<String, String>> roleReports = new CopyOnWriteArrayList<Map<String, String>>();
	/** t=32 存的用户数据：uid + "/" + dataver -> userdata */
	public final Map<String, String> userData = Collections.synchronizedMap(new HashMap<String, String>());
	/** t=24 的留言，每条为请求的参数 */
	public final List<Map<String, String>> suggestions = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Gift> gifts = new CopyOnWriteArrayList<Gift>();
	/** t=23 每个帮助条目被读的次数 */
	public final Map<String, Integer> helpViews = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** 游戏的设置，t=0 原样答出 */
	public final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** 收到的每个请求：其参数，另加 "path" */
	public final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();
	/** 百度广告监测的每次请求（查询串） */
	public final List<String> adPings = new CopyOnWriteArrayList<String>();
	/** 开屏图片的版本标记（pt_screen_update_url 的 update） */
	public volatile String screenVersion;

	/** help.json 的帮助类别 */
	private final List<JSONObject> helpData = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private int orderSeq;

	private PlatformServer() {
		try {
			InputStream in = PlatformServer.class.getResourceAsStream("help.json");
			JSONArray classes = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
					.getJSONArray("classes");
			in.close();
			for (int i = 0; i < classes.length(); i++) {
				helpData.add(classes.getJSONObject(i));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("help.json", e);
		}
		reset();
	}

	/** 清空状态，回到刚启动时 */
	public synchronized void reset() {
		devices.clear();
		accounts.clear();
		codes.clear();
		codesPerDay = 10;
		bindCodesSent.clear();
		orders.clear();
		roleReports.clear();
		userData.clear();
		suggestions.clear();
		helpViews.clear();
		requests.clear();
		adPings.clear();
		screenVersion = "1";
		settings.clear();
		settings.put("payswitch", "1");
		settings.put("name", "AwesomeGame");
		settings.put("tel", "4000000000");
		settings.put("email", "service@example.com");
		settings.put("qq", "10000");
		// "2" 让 SDK 初始化时做百度广告监测；登录界面的 WiseMedia 要 "1"
		settings.put("adswitch", "2");
		settings.put("discount", "0.9");
		settings.put("direction", "0");
		settings.put("ptpay", "1");
		settings.put("dnsswitch", "0");
		settings.put("dns", RELEASE_URL);
		settings.put("type", "1");
		gifts.clear();
		gifts.add(new Gift("1", "新手礼包", "1001", "新手礼包", "2013-06-01", "2099-12-31", 100,
				"NEW2013", "金币1000，体力药水5瓶", "新注册账号", "在游戏设置里输入兑换码"));
		gifts.add(new Gift("2", "活动礼包", "2001", "周末礼包", "2013-06-01", "2099-12-31", 10,
				"WEEKEND", "钻石50", "周末登录", "在游戏设置里输入兑换码"));
	}

	/** 新建账号，密码为明文 */
	public synchronized Account newAccount(String name, String password) {
		Account a = new Account();
		a.name = name;
		a.pwdMd5 = md5(password);
		a.uid = String.valueOf(10001 + accounts.size());
		a.sign = md5(a.uid + name + System.nanoTime());
		a.nickname = name;
		accounts.add(a);
		return a;
	}

	public Account account(String name) {
		for (Account a : accounts) {
			if (a.name.equals(name)) {
				return a;
			}
		}
		return null;
	}

	public Account accountByUid(String uid) {
		for (Account a : accounts) {
			if (a.uid.equals(uid)) {
				return a;
			}
		}
		return null;
	}

	public Account accountByPhone(String phone) {
		for (Account a : accounts) {
			if (phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	public Order order(String orderid) {
		for (Order o : orders) {
			if (o.orderid.equals(orderid)) {
				return o;
			}
		}
		return null;
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String type = "application/json; charset=UTF-8";
			byte[] body = null;
			synchronized (this) {
				Map<String, String> logged = new LinkedHashMap<String, String>(p);
				logged.put("path", path);
				requests.add(logged);
				if ("/adv/baidu".equals(path)) {
					adPings.add(String.valueOf(ex.getRequestURI().getRawQuery()));
					body = "ok".getBytes(StandardCharsets.UTF_8);
					type = "text/plain; charset=UTF-8";
				} else if ("/sdk/screen".equals(path)) {
					body = utf8(obj("update", screenVersion, "url", HOST + "/sdk/screen/image.png?orientation=" + v(p, "orientation")));
				} else if ("/sdk/screen/image.png".equals(path)) {
					body = png("land".equals(p.get("orientation")));
					type = "image/png";
				} else {
					JSONObject answer = command(path, p);
					body = answer == null ? null : utf8(answer);
				}
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** 按 t 分派；/sdk/order(test) 是订单服务器，只有 t=1001 */
	private JSONObject command(String path, Map<String, String> p) {
		String t = v(p, "t");
		if ("/sdk/order".equals(path) || "/sdk/ordertest".equals(path)) {
			return "1001".equals(t) ? cpOrder(p) : null;
		}
		if (!"/sdk/api".equals(path) && !"/sdk/test".equals(path)) {
			return null;
		}
		String posturl = HOST + path;
		switch (t) {
		case "0": return obj("fast", new JSONObject(settings));
		case "1": return obj("activation", obj("type", devices.add(v(p, "mid")) ? "1" : "0"));
		case "2": return register(p, posturl);
		case "3": return fastRegister(posturl);
		case "4": return login(p, posturl);
		case "5": return modifyPassword(p, posturl);
		case "7":
		case "12": return pay(p, "/sdk/test".equals(path));
		case "8": return checkPay(p);
		case "9": return payList();
		case "10": return roleReport(p);
		case "11": return checkSign(p);
		case "13": return profile(p);
		case "14": return giftList(p);
		case "15": return exchangeGift(p);
		case "16": return nickname(p);
		case "17": return payRecords(p);
		case "18": return bindPhone(p);
		case "19": return verifyCode(p);
		case "20": return helpClasses();
		case "21": return helpItemsOfClass(p);
		case "22": return helpItemsByKeyword(p);
		case "23": return helpItemContent(p);
		case "24": return suggestion(p);
		case "25": return getBack(p);
		case "26": return resetPassword(p);
		case "27": return resendCode(p);
		case "29": return charts(p);
		case "32": return storeUserData(p);
		case "33": return obj("servertime", String.valueOf(System.currentTimeMillis()));
		default: return null;
		}
	}

	// ---- 账号 ----

	/** t=2：注册，名字和密码按发来的原样 */
	private JSONObject register(Map<String, String> p, String posturl) {
		String name = v(p, "n");
		String pwd = v(p, "p");
		if (name.isEmpty() || pwd.isEmpty()) {
			return registered(null, pwd, "用户名和密码不能为空", posturl);
		}
		if (account(name) != null) {
			return registered(null, pwd, "用户名已被注册", posturl);
		}
		return registered(newAccount(name, pwd), pwd, "注册成功", posturl);
	}

	/** t=3：快速注册，名字和密码由这里生成 */
	private JSONObject fastRegister(String posturl) {
		String name;
		do {
			name = "pt" + (100000 + random.nextInt(900000));
		} while (account(name) != null);
		String pwd = randomText(8);
		return registered(newAccount(name, pwd), pwd, "注册成功", posturl);
	}

	private JSONObject registered(Account a, String pwd, String info, String posturl) {
		boolean ok = a != null;
		return obj("register", obj("isLogin", ok ? "1" : "0", "info", info,
				"username", ok ? a.name : "", "password", ok ? pwd : "", "uid", ok ? a.uid : "",
				"sign", ok ? a.sign : "", "posturl", ok ? posturl : ""));
	}

	/** t=4：登录，p 为密码的 MD5 */
	private JSONObject login(Map<String, String> p, String posturl) {
		Account a = account(v(p, "n"));
		if (a == null || !a.pwdMd5.equalsIgnoreCase(v(p, "p"))) {
			return obj("login", obj("isLogin", "0", "info", a == null ? "用户名不存在" : "密码错误",
					"sign", "", "posturl", "", "sid", "", "uid", ""));
		}
		a.sid = md5(a.sign + System.nanoTime());
		return obj("login", obj("isLogin", "1", "info", "登录成功", "sign", a.sign,
				"posturl", posturl, "sid", a.sid, "uid", a.uid));
	}

	/** t=5：改密码，oldpwd 和 pwd 为 MD5 */
	private JSONObject modifyPassword(Map<String, String> p, String posturl) {
		Account a = accountByUid(v(p, "u"));
		if (a == null || !a.pwdMd5.equalsIgnoreCase(v(p, "oldpwd"))) {
			return obj("modify", obj("isLogin", "0", "info", a == null ? "用户不存在" : "原密码错误",
					"sign", "", "posturl", ""));
		}
		a.pwdMd5 = v(p, "pwd").toLowerCase();
		return obj("modify", obj("isLogin", "1", "info", "密码修改成功", "sign", a.sign, "posturl", posturl));
	}

	/** t=13：个人资料，name 为昵称，phone 未绑定时为 "-1"，balance 单位为分 */
	private JSONObject profile(Map<String, String> p) {
		Account a = accountByUid(v(p, "u"));
		if (a == null) {
			return obj("ptinfo", new JSONObject());
		}
		return obj("ptinfo", obj("name", a.nickname, "phone", a.phone == null ? "-1" : a.phone,
				"level", String.valueOf(a.level), "balance", String.valueOf(a.balance), "login", "1"));
	}

	/** t=16：改昵称 */
	private JSONObject nickname(Map<String, String> p) {
		Account a = accountByUid(v(p, "u"));
		String nick = v(p, "nickname");
		if (a == null || nick.isEmpty()) {
			return obj("modify", obj("type", "0"));
		}
		a.nickname = nick;
		return obj("modify", obj("type", "1"));
	}

	/** t=18：绑定手机；手机已绑在别的账号上时为 2，bindflag=1 时照样绑定；当天验证码发满时为 5 */
	private JSONObject bindPhone(Map<String, String> p) {
		Account a = accountByUid(v(p, "u"));
		String phone = v(p, "phone");
		if (a == null || phone.isEmpty()) {
			return obj("bind", obj("type", "0", "duration", "0"));
		}
		Account owner = accountByPhone(phone);
		if (owner != null && owner != a && !"1".equals(v(p, "bindflag"))) {
			return obj("bind", obj("type", "2", "duration", "0"));
		}
		if (overDailyLimit(phone)) {
			return obj("bind", obj("type", "5", "duration", "0"));
		}
		a.pendingPhone = phone;
		sendCode(phone);
		return obj("bind", obj("type", "1", "duration", "60"));
	}

	/** t=27：重发绑定验证码 */
	private JSONObject resendCode(Map<String, String> p) {
		Account a = accountByUid(v(p, "u"));
		String phone = v(p, "phone");
		if (a == null || phone.isEmpty()) {
			return obj("bind", obj("type", "0", "duration", "0"));
		}
		if (overDailyLimit(phone)) {
			return obj("bind", obj("type", "5", "duration", "0"));
		}
		a.pendingPhone = phone;
		sendCode(phone);
		return obj("bind", obj("type", "1", "duration", "60"));
	}

	/** 这个手机号今天的绑定验证码是否已发满；没满时记下这一条 */
	private boolean overDailyLimit(String phone) {
		Integer sent = bindCodesSent.get(phone);
		if (sent != null && sent >= codesPerDay) {
			return true;
		}
		bindCodesSent.put(phone, sent == null ? 1 : sent + 1);
		return false;
	}

	/** t=19：验证码对了就绑定手机（从原来的账号上解绑） */
	private JSONObject verifyCode(Map<String, String> p) {
		Account a = accountByUid(v(p, "u"));
		if (a == null || a.pendingPhone == null || !v(p, "verifycode").equals(codes.get(a.pendingPhone))) {
			return obj("verify", obj("type", "0"));
		}
		Account owner = accountByPhone(a.pendingPhone);
		if (owner != null) {
			owner.phone = null;
		}
		a.phone = a.pendingPhone;
		a.pendingPhone = null;
		codes.remove(a.phone);
		return obj("verify", obj("type", "1"));
	}

	/** t=25：按手机号找账号，并发重设密码的验证码 */
	private JSONObject getBack(Map<String, String> p) {
		Account a = accountByPhone(v(p, "phone"));
		if (a == null) {
			return obj("getback", obj("type", "0", "times", "0", "uname", "", "uid", ""));
		}
		sendCode(a.phone);
		return obj("getback", obj("type", "1", "times", "60", "uname", a.name, "uid", a.uid));
	}

	/** t=26：用 t=25 发的验证码重设密码，pwd 为明文 */
	private JSONObject resetPassword(Map<String, String> p) {
		Account a = accountByUid(v(p, "u"));
		String pwd = v(p, "pwd");
		if (a == null || a.phone == null || pwd.isEmpty() || !v(p, "verifycode").equals(codes.get(a.phone))) {
			return obj("reset", obj("type", "0"));
		}
		a.pwdMd5 = md5(pwd);
		codes.remove(a.phone);
		return obj("reset", obj("type", "1"));
	}

	/** 发验证码：只记下来，测试从 codes 读 */
	private void sendCode(String phone) {
		codes.put(phone, String.format("%06d", random.nextInt(1000000)));
	}

	// ---- 支付 ----

	/** t=9 的支付方式：paytype, payid, payName（payid 5 在 SDK 里是信用卡，不用） */
	private static final String[][] PAY_METHODS = {
			{ "ZFB", "1", "支付宝" }, { "YLZF", "2", "银联卡" }, { "SZX", "3", "移动充值卡" },
			{ "UNICOM", "4", "联通充值卡" }, { "TELECOM", "6", "电信充值卡" } };

	/** t=17 记录里的 paytype 代码（UserPayRecordAdapter 的对照表） */
	private static final Map<String, String> PAY_CODES = Map.of("SZX", "0", "UNICOM", "1",
			"TELECOM", "2", "ZFB", "3", "YLZF", "5", "PTPAY", "8");

	private JSONObject payList() {
		JSONArray list = new JSONArray();
		for (String[] m : PAY_METHODS) {
			list.put(obj("paytype", m[0], "payid", m[1], "sale", "1", "payName", m[2]));
		}
		return obj("list", obj("paylist", list));
	}

	/** t=7、t=12：下单。PTPAY 用余额付，余额不够就拒绝 */
	private JSONObject pay(Map<String, String> p, boolean debug) {
		Account a = accountByUid(v(p, "u"));
		if (a == null) {
			return obj("pay", obj("type", "0", "msg", "用户不存在", "orderid", ""));
		}
		Order o = new Order();
		o.uid = a.uid;
		o.paytype = v(p, "paytype");
		o.money = v(p, "money");
		o.cporderid = v(p, "cporderid");
		o.params = new LinkedHashMap<String, String>(p);
		if ("PTPAY".equals(o.paytype)) {
			long cost;
			try {
				cost = Math.round(Double.parseDouble(o.money) * 100);
			} catch (NumberFormatException e) {
				return obj("pay", obj("type", "0", "msg", "金额错误", "orderid", ""));
			}
			if (a.balance < cost) {
				return obj("pay", obj("type", "0", "msg", "余额不足", "orderid", ""));
			}
			a.balance -= cost;
			o.status = "1";
		}
		Date now = new Date();
		o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		o.orderid = "PT" + new SimpleDateFormat("yyyyMMddHHmmss").format(now)
				+ String.format("%04d", ++orderSeq);
		orders.add(o);
		JSONObject pay = obj("type", "1", "msg", statusText(o.status), "orderid", o.orderid);
		if ("ZFB".equals(o.paytype)) {
			o.alipayContent = "out_trade_no=\"" + o.orderid + "\"&subject=\"" + v(p, "subject")
					+ "\"&total_fee=\"" + o.money + "\"";
			o.alipaySign = md5(o.alipayContent);
			put(pay, "alipay_sign", obj("alipaycontent", o.alipayContent, "alipysign", o.alipaySign));
		}
		if ("YLZF".equals(o.paytype)) {
			// 银联交易流水号；mode 00 为正式环境，01 为测试环境
			put(pay, "extra_orderid", o.orderid.substring(2), "mode", debug ? "01" : "00");
		}
		return obj("pay", pay);
	}

	/** t=8：订单状态 */
	private JSONObject checkPay(Map<String, String> p) {
		Order o = order(v(p, "orderid"));
		if (o == null) {
			return obj("checkpay", obj("type", "0", "msg", "订单不存在", "ptb", "0"));
		}
		Account a = accountByUid(o.uid);
		return obj("checkpay", obj("type", o.status, "msg", statusText(o.status),
				"ptb", a == null ? "0" : String.valueOf(a.balance)));
	}

	/** checkpay.type 1 到 4 为已付 */
	private static boolean paid(String status) {
		return "1".equals(status) || "2".equals(status) || "3".equals(status) || "4".equals(status);
	}

	private static String statusText(String status) {
		if (paid(status)) {
			return "支付成功";
		}
		return "-9".equals(status) ? "订单已提交，正在处理" : "0".equals(status) ? "支付失败" : "订单状态异常";
	}

	/** t=11：支付宝结果的签名是否是这张订单发出的那个 */
	private JSONObject checkSign(Map<String, String> p) {
		Order o = order(v(p, "ordid"));
		boolean ok = o != null && o.alipaySign != null && o.alipaySign.equals(v(p, "sign"))
				&& v(p, "content").startsWith(o.alipayContent);
		return obj("checksign", obj("type", ok ? "1" : "0", "msg", ok ? "签名正确" : "签名错误"));
	}

	/** t=17：这个账号在 starttime 到 endtime（yyyy-MM-dd，含两端）之间的订单 */
	private JSONObject payRecords(Map<String, String> p) {
		String from = v(p, "starttime");
		String to = v(p, "endtime");
		JSONArray records = new JSONArray();
		for (Order o : orders) {
			String day = o.time.substring(0, 10);
			if (o.uid.equals(v(p, "u")) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
				records.put(obj("date", o.time, "amount", o.money,
						"paytype", PAY_CODES.getOrDefault(o.paytype, o.paytype), "status", o.status));
			}
		}
		return obj("records", records);
	}

	/** t=1001（订单服务器）：CP 订单的状态，找不到为 -100 */
	private JSONObject cpOrder(Map<String, String> p) {
		String cporderid = v(p, "cporderid");
		String status = "-100";
		for (Order o : orders) {
			if (o.cporderid.equals(cporderid)) {
				status = paid(o.status) ? "1" : "-9";
			}
		}
		return obj("cporder", obj("cporderid", cporderid, "status", status));
	}

	// ---- 游戏数据 ----

	/** t=10：存下角色信息 */
	private JSONObject roleReport(Map<String, String> p) {
		roleReports.add(new LinkedHashMap<String, String>(p));
		return obj("loginfo", obj("type", "1"));
	}

	/**
	 * t=29：这个游戏每个角色（u、serverid、gamerole）最近一次的信息，按积分从高到低，分页（npage
	 * 从 1 起，pages 为每页条数）。积分为 gamescore，没有时为 rolelevel。
	 */
	private JSONObject charts(Map<String, String> p) {
		Map<String, Map<String, String>> latest = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> r : roleReports) {
			if (v(r, "gameid").equals(v(p, "gameid"))) {
				latest.put(v(r, "u") + "/" + v(r, "serverid") + "/" + v(r, "gamerole"), r);
			}
		}
		List<Map<String, String>> ranked = new ArrayList<Map<String, String>>(latest.values());
		ranked.sort(Comparator.comparingLong(PlatformServer::points).reversed());
		int size = number(v(p, "pages"), 10);
		int first = Math.max(0, (number(v(p, "npage"), 1) - 1) * size);
		JSONArray list = new JSONArray();
		for (int i = first; i < ranked.size() && i < first + size; i++) {
			Map<String, String> r = ranked.get(i);
			Account a = accountByUid(v(r, "u"));
			list.put(obj("name", v(r, "gamerole"), "nickname", a == null ? "" : a.nickname,
					"points", String.valueOf(points(r)), "ranking", String.valueOf(i + 1)));
		}
		return obj("userlist", obj("list", list));
	}

	private static long points(Map<String, String> r) {
		return number(r.containsKey("gamescore") ? v(r, "gamescore") : v(r, "rolelevel"), 0);
	}

	/** t=32：有 userdata 时按 uid 和 dataver 存下，答出存着的 */
	private JSONObject storeUserData(Map<String, String> p) {
		String key = v(p, "u") + "/" + v(p, "dataver");
		if (!v(p, "userdata").isEmpty()) {
			userData.put(key, v(p, "userdata"));
		}
		String stored = userData.get(key);
		return obj("userdata", obj("uid", v(p, "u"), "dataver", v(p, "dataver"),
				"userdata", stored == null ? "" : stored));
	}

	/** t=14：礼包按类别列出；exchange 为这个用户是否已兑换 */
	private JSONObject giftList(Map<String, String> p) {
		Map<String, JSONObject> types = new LinkedHashMap<String, JSONObject>();
		for (Gift g : gifts) {
			if (!types.containsKey(g.typeid)) {
				types.put(g.typeid, obj("typeid", g.typeid, "typename", g.typename, "info", new JSONArray()));
			}
			types.get(g.typeid).optJSONArray("info").put(obj("giftid", g.giftid, "giftname", g.giftname,
					"starttime", g.starttime, "endtime", g.endtime,
					"exchange", g.exchangedBy.contains(v(p, "u")) ? "1" : "0",
					"numbers", String.valueOf(g.numbers), "code", g.code, "content", g.content,
					"condition", g.condition, "help", g.help));
		}
		return obj("gift", new JSONArray(types.values()));
	}

	/** t=15：兑换礼包。1 成功，0 礼包或兑换码不对，2 已兑换过，3 已兑完 */
	private JSONObject exchangeGift(Map<String, String> p) {
		String u = v(p, "u");
		String type = "0";
		for (Gift g : gifts) {
			if (g.giftid.equals(v(p, "giftid")) && g.code.equals(v(p, "giftcode"))) {
				type = g.exchangedBy.contains(u) ? "2" : g.numbers <= 0 ? "3" : "1";
				if ("1".equals(type)) {
					g.numbers--;
					g.exchangedBy.add(u);
				}
			}
		}
		return obj("exchange", obj("type", type));
	}

	// ---- 帮助（help.json） ----

	/** t=20：全部类别 */
	private JSONObject helpClasses() {
		JSONArray help = new JSONArray();
		for (JSONObject c : helpData) {
			help.put(helpClass(c));
		}
		return obj("help", help);
	}

	/** t=21：一个类别的条目（热门问题的 issueid 也是类别ID） */
	private JSONObject helpItemsOfClass(Map<String, String> p) {
		for (JSONObject c : helpData) {
			if (c.optString("helpid").equals(v(p, "helpid"))) {
				return obj("help", helpClass(c));
			}
		}
		return obj("help", new JSONObject());
	}

	/** t=22：标题或内容含关键字的条目 */
	private JSONObject helpItemsByKeyword(Map<String, String> p) {
		JSONArray info = new JSONArray();
		for (JSONObject c : helpData) {
			JSONArray items = items(c);
			for (int i = 0; i < items.length(); i++) {
				JSONObject it = items.optJSONObject(i);
				if (it.optString("itemtitle").contains(v(p, "keyword"))
						|| it.optString("content").contains(v(p, "keyword"))) {
					info.put(helpItem(it));
				}
			}
		}
		return obj("helpitem", obj("info", info));
	}

	/** t=23：一个条目的内容；每读一次 count 加一 */
	private JSONObject helpItemContent(Map<String, String> p) {
		JSONObject it = findHelpItem(v(p, "itemid"));
		if (it == null) {
			return obj("itemcontent", new JSONObject());
		}
		helpViews.merge(it.optString("itemid"), 1, Integer::sum);
		return obj("itemcontent", put(helpItem(it), "content", it.optString("content")));
	}

	/** t=24：存下留言 */
	private JSONObject suggestion(Map<String, String> p) {
		if (v(p, "content").isEmpty()) {
			return obj("result", obj("type", "0"));
		}
		Map<String, String> s = new LinkedHashMap<String, String>(p);
		s.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		suggestions.add(s);
		return obj("result", obj("type", "1"));
	}

	/**
	 * 一个类别：helpid, helptitle, isdetail，info 为它的条目的数组。热门问题类别（hot）的每条另带
	 * issueid（条目所在类别）、issuetitle 和 hot（名次）。
	 */
	private JSONObject helpClass(JSONObject c) {
		JSONArray info = new JSONArray();
		JSONArray items = items(c);
		for (int i = 0; i < items.length(); i++) {
			info.put(helpItem(items.optJSONObject(i)));
		}
		JSONArray hot = c.optJSONArray("hot");
		for (int i = 0; hot != null && i < hot.length(); i++) {
			JSONObject it = findHelpItem(hot.optString(i));
			info.put(put(helpItem(it), "issueid", classOf(it).optString("helpid"),
					"issuetitle", it.optString("itemtitle"), "hot", String.valueOf(i + 1)));
		}
		return obj("helpid", c.optString("helpid"), "helptitle", c.optString("helptitle"),
				"isdetail", c.optString("isdetail"), "info", info);
	}

	/** 列表里的条目：itemid, itemtitle, count（被读次数）, reply, asktime, replytime */
	private JSONObject helpItem(JSONObject it) {
		Integer views = helpViews.get(it.optString("itemid"));
		return obj("itemid", it.optString("itemid"), "itemtitle", it.optString("itemtitle"),
				"count", String.valueOf(views == null ? 0 : views), "reply", "1",
				"asktime", it.optString("time"), "replytime", it.optString("time"));
	}

	private static JSONArray items(JSONObject c) {
		JSONArray items = c.optJSONArray("items");
		return items == null ? new JSONArray() : items;
	}

	private JSONObject findHelpItem(String itemid) {
		for (JSONObject c : helpData) {
			JSONArray items = items(c);
			for (int i = 0; i < items.length(); i++) {
				if (items.optJSONObject(i).optString("itemid").equals(itemid)) {
					return items.optJSONObject(i);
				}
			}
		}
		return null;
	}

	private JSONObject classOf(JSONObject item) {
		for (JSONObject c : helpData) {
			JSONArray items = items(c);
			for (int i = 0; i < items.length(); i++) {
				if (items.optJSONObject(i) == item) {
					return c;
				}
			}
		}
		return null;
	}

	// ---- 工具 ----

	/** 表单或查询串：k=v&k=v，值按 UTF-8 做 URL 解码 */
	private static Map<String, String> form(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			map.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// 调用方没有编码、含有 "%" 的原文
			return s;
		}
	}

	/** 参数值，没有时为 "" */
	private static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s;
	}

	private static int number(String s, int orElse) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return orElse;
		}
	}

	/** {"k1":v1,"k2":v2,...} */
	private static JSONObject obj(Object... kv) {
		return put(new JSONObject(), kv);
	}

	private static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static byte[] utf8(JSONObject o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String randomText(int length) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 开屏图片：一块纯色的 PNG，横屏（land）80x48，否则竖屏 48x80 */
	private static byte[] png(boolean land) {
		BufferedImage img = new BufferedImage(land ? 80 : 48, land ? 48 : 80, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, 0x2E7D32);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
