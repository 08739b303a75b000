/* Stand-in for the mall server (the app's backend, which can't be had): the ecmobile endpoints and their rules, working on the in-memory Store. */
package mallserver;

import static mallserver.MallServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import mallserver.Store.*;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/** Called under the MallServer.class lock, one request at a time. */
final class Api {
	static final Set<String> SESSION_CALLS = Set.of("cart/create", "cart/list", "cart/update", "cart/delete", "flow/checkOrder",
			"flow/done", "order/list", "order/cancel", "order/affirmReceived", "address/list", "address/add", "address/update",
			"address/setDefault", "address/delete", "user/collect/create", "user/collect/list", "user/collect/delete", "user/info",
			"user/recharge", "activity/yaoyiyao", "activity/yaoyiyao_prize_list");
	static final Set<String> ARRAY_DATA = Set.of("home/data", "category", "home/category", "article/list", "search", "comments/list",
			"order/list", "user/collect/list", "address/list", "activity/yaoyiyao_prize_list");
	static final List<String> ORDER_STATES = List.of("await_pay", "await_ship", "shipped", "finished", "canceled");

	private static String url;
	private static Store s;

	private Api() {}

	static JsonObject call(String path, JsonObject p) {
		url = path;
		s = st();
		if (p.has("__bad_json")) return err("400", "请求数据格式错误。");
		User u = null;
		if (SESSION_CALLS.contains(path)) {
			JsonObject se = objOf(p, "session");
			String uid = str(se, "uid"), sid = str(se, "sid");
			if (uid != null && sid != null && uid.equals(s.sessions.get(sid))) u = s.userById(uid);
			if (u == null) return err("100", "请先登录");
		}
		switch (path) {
		case "home/data": return ok(GSON.toJsonTree(s.ads));
		case "category": return ok(GSON.toJsonTree(s.categories));
		case "home/category": return homeCategory();
		case "article/list": return ok(GSON.toJsonTree(s.articles));
		case "goods": return goods(p);
		case "goods/desc": return goodsDesc(p);
		case "search": return search(p);
		case "comments/list": return commentsList(p);
		case "comments/add": return commentsAdd(p);
		case "cart/create": return cartCreate(u, p);
		case "cart/list": return cartList(u);
		case "cart/update": return cartUpdate(u, p);
		case "cart/delete": return cartDelete(u, p);
		case "flow/checkOrder": return checkOrder(u, p);
		case "flow/done": return flowDone(u, p);
		case "order/list": return orderList(u, p);
		case "order/cancel": return orderMove(u, p, "await_pay", "canceled", "只有待付款的订单可以取消。");
		case "order/affirmReceived": return orderMove(u, p, "shipped", "finished", "该订单尚未发货，不能确认收货。");
		case "address/list": return addressList(u);
		case "address/add": return addressSave(u, p, null);
		case "address/update": return addressUpdate(u, p);
		case "address/setDefault": return addressDefaultOrDelete(u, p, false);
		case "address/delete": return addressDefaultOrDelete(u, p, true);
		case "region": return region(p);
		case "user/collect/create": return collectCreate(u, p);
		case "user/collect/list": return collectList(u, p);
		case "user/collect/delete": return collectDelete(u, p);
		case "user/info": return ok(userInfo(u));
		case "user/recharge": return recharge(u, p);
		case "user/recharge_card": return rechargeCard(p);
		case "user/signin": return signin(p);
		case "user/getsms": return getsms(p);
		case "user/signup": return signup(p);
		case "user/changepassword": return changePassword(p);
		case "activity/yaoyiyao": return shake(u, p);
		case "activity/yaoyiyao_prize_list": return prizeList(u, p);
		default: return err("404", "未知的接口：" + path);
		}
	}

	/** `data` of the type this endpoint's caller reads, for failures */
	static JsonElement emptyData() {
		if (ARRAY_DATA.contains(url)) return new JsonArray();
		switch (url) {
		case "user/signin": case "user/signup": return o("session", new JsonObject());
		case "region": return o("regions", new JsonArray());
		case "goods/desc": return new JsonPrimitive("");
		case "goods": return o("pictures", new JsonArray(), "properties", new JsonArray());
		case "cart/list": return o("goods_list", new JsonArray());
		case "user/recharge": return o("order_sn", "", "order_amount", "0.00");
		default: return new JsonObject();
		}
	}

	static JsonObject err(String code, String desc) { return fail(code, desc, emptyData()); }

	static String m(String price) { return Store.money(Store.dec(price)); }

	static boolean blank(String v) { return v == null || v.isEmpty(); }

	static int number(String v) {
		try { return Integer.parseInt(v); } catch (Exception e) { return -1; }
	}

	// ---------------- catalogue ----------------

	static JsonObject brief(Goods g) {
		String pic = g.pictures.isEmpty() ? "" : g.pictures.get(0);
		return o("goods_id", g.id, "id", g.id, "name", g.name, "goods_name", g.name, "market_price", m(g.market_price),
				"shop_price", m(g.shop_price), "promote_price", m(g.promote_price), "img", img(pic));
	}

	static JsonObject homeCategory() {
		JsonArray a = new JsonArray();
		for (Section sec : s.home_sections) {
			JsonArray gl = new JsonArray();
			for (String id : sec.goods) if (s.goods(id) != null) gl.add(brief(s.goods(id)));
			a.add(o("id", sec.id, "name", sec.name, "goods", gl));
		}
		return ok(a);
	}

	static JsonObject goods(JsonObject p) {
		Goods g = s.goods(String.valueOf(str(p, "goods_id")));
		if (g == null) return err("13", "该商品不存在。");
		JsonObject d = brief(g);
		JsonArray pics = new JsonArray(), props = new JsonArray();
		for (String u : g.pictures) pics.add(img(u));
		for (Prop pr : g.properties) props.add(o("name", pr.name, "value", pr.value));
		d.addProperty("goods_sn", g.goods_sn);
		d.addProperty("cat_id", g.cat_id);
		d.addProperty("sales_count", Integer.toString(g.sales));
		d.add("pictures", pics);
		d.add("properties", props);
		return ok(d);
	}

	static JsonObject goodsDesc(JsonObject p) {
		Goods g = s.goods(String.valueOf(str(p, "goods_id")));
		return g == null ? err("13", "该商品不存在。") : ok(new JsonPrimitive(g.desc));
	}

	static JsonObject search(JsonObject p) {
		JsonObject f = objOf(p, "filter");
		String kw = str(f, "keywords"), cat = str(f, "category_id"), sort = str(f, "sort_by");
		List<String> cats = blank(cat) || cat.equals("0") ? null : s.categoryAndChildren(cat);
		String[] words = blank(kw) ? new String[0] : kw.toLowerCase().split("\\s+");
		List<Goods> l = filter(s.goods, g -> {
			if (cats != null && !cats.contains(g.cat_id)) return false;
			for (String w : words) if (!g.name.toLowerCase().contains(w)) return false;
			return true;
		});
		Comparator<Goods> byId = Comparator.comparingLong(g -> Long.parseLong(g.id));
		Comparator<Goods> byPrice = Comparator.comparing(g -> Store.dec(g.shop_price));
		if ("price_asc".equals(sort)) l.sort(byPrice.thenComparing(byId));
		else if ("price_desc".equals(sort)) l.sort(byPrice.reversed().thenComparing(byId));
		else if ("is_hot".equals(sort)) l.sort(Comparator.comparingInt((Goods g) -> g.sales).reversed().thenComparing(byId));
		else l.sort(byId);
		JsonArray a = new JsonArray();
		for (Goods g : page(l, p, 10)) a.add(brief(g));
		return ok(a);
	}

	// ---------------- comments ----------------

	static JsonObject commentsList(JsonObject p) {
		String gid = String.valueOf(str(p, "goods_id"));
		if (s.goods(gid) == null) return err("13", "该商品不存在。");
		JsonArray a = new JsonArray();
		for (Comment c : page(newestFirst(filter(s.comments, c -> c.goods_id.equals(gid)), c -> c.id), p, 16))
			a.add(o("id", c.id, "author", c.author, "content", c.content, "create", c.create));
		return ok(a);
	}

	static JsonObject commentsAdd(JsonObject p) {
		User u = s.userById(String.valueOf(str(p, "uid")));
		if (u == null) return err("100", "请先登录");
		Goods g = s.goods(String.valueOf(str(p, "goods_id")));
		if (g == null) return err("13", "该商品不存在。");
		String content = str(p, "content");
		if (blank(content)) return err("101", "请填写评价内容。");
		Comment c = new Comment();
		c.id = nextId();
		c.goods_id = g.id;
		c.user_id = u.user_id;
		c.author = u.name;
		c.content = content;
		c.create = COMMENT_TIME.format(Instant.now());
		s.comments.add(c);
		return ok(o("comment_id", c.id));
	}

	// ---------------- cart and checkout ----------------

	static CartLine line(User u, String recId) {
		for (CartLine c : s.cart) if (c.user_id.equals(u.user_id) && c.rec_id.equals(recId)) return c;
		return null;
	}

	static JsonObject cartItem(CartLine c) {
		Goods g = s.goods(c.goods_id);
		String price = m(g.shop_price), sub = Store.money(Store.dec(price).multiply(BigDecimal.valueOf(c.number)));
		return o("rec_id", c.rec_id, "user_id", c.user_id, "goods_id", g.id, "goods_name", g.name, "goods_sn", g.goods_sn,
				"goods_number", Integer.toString(c.number), "market_price", m(g.market_price), "goods_price", price, "subtotal", sub,
				"is_real", "1", "is_shipping", "0", "parent_id", "0", "is_gift", "0", "formated_market_price", m(g.market_price),
				"formated_goods_price", price, "formated_subtotal", sub, "img", img(g.pictures.isEmpty() ? "" : g.pictures.get(0)));
	}

	static BigDecimal sum(List<CartLine> lines) {
		BigDecimal t = BigDecimal.ZERO;
		for (CartLine c : lines) t = t.add(Store.dec(s.goods(c.goods_id).shop_price).multiply(BigDecimal.valueOf(c.number)));
		return t;
	}

	static JsonObject cartCreate(User u, JsonObject p) {
		Goods g = s.goods(String.valueOf(str(p, "goods_id")));
		if (g == null) return err("13", "该商品不存在。");
		int n = blank(str(p, "number")) ? 1 : number(str(p, "number"));
		if (n < 1 || n > 999) return err("101", "购买数量不正确。");
		CartLine c = null;
		for (CartLine x : s.cart) if (x.user_id.equals(u.user_id) && x.goods_id.equals(g.id)) c = x;
		if (c == null) {
			c = new CartLine();
			c.rec_id = nextId();
			c.user_id = u.user_id;
			c.goods_id = g.id;
			s.cart.add(c);
		}
		c.number = Math.min(999, c.number + n);
		return ok(o("rec_id", c.rec_id, "goods_number", Integer.toString(c.number)));
	}

	static JsonObject cartList(User u) {
		List<CartLine> lines = filter(s.cart, c -> c.user_id.equals(u.user_id));
		JsonArray a = new JsonArray();
		BigDecimal market = BigDecimal.ZERO;
		for (CartLine c : lines) {
			a.add(cartItem(c));
			market = market.add(Store.dec(s.goods(c.goods_id).market_price).multiply(BigDecimal.valueOf(c.number)));
		}
		BigDecimal total = sum(lines);
		return ok(o("goods_list", a, "total", o("goods_price", Store.money(total), "market_price", Store.money(market), "saving",
				Store.money(market.subtract(total)), "real_goods_count", Integer.toString(lines.size()))));
	}

	static JsonObject cartUpdate(User u, JsonObject p) {
		CartLine c = line(u, String.valueOf(str(p, "rec_id")));
		if (c == null) return err("101", "购物车中没有这件商品。");
		int n = number(str(p, "new_number"));
		if (n < 1 || n > 999) return err("102", "购买数量不正确。");
		c.number = n;
		return ok(cartItem(c));
	}

	static JsonObject cartDelete(User u, JsonObject p) {
		CartLine c = line(u, String.valueOf(str(p, "rec_id")));
		if (c == null) return err("101", "购物车中没有这件商品。");
		s.cart.remove(c);
		return ok(new JsonObject());
	}

	static List<CartLine> chosen(User u, JsonObject p) {
		Set<String> ids = idSet(str(p, "goods_ids"));
		return filter(s.cart, c -> c.user_id.equals(u.user_id) && ids.contains(c.goods_id));
	}

	static JsonObject shippingItem(Shipping sh) {
		return o("shipping_id", sh.shipping_id, "shipping_code", sh.shipping_code, "shipping_name", sh.shipping_name, "insure", "0",
				"support_cod", "0", "format_shipping_fee", m(sh.fee), "shipping_fee", m(sh.fee), "free_money", "0.00", "insure_formated",
				"0.00");
	}

	static JsonObject checkOrder(User u, JsonObject p) {
		List<CartLine> lines = chosen(u, p);
		if (lines.isEmpty()) return err("10002", "请选择要结算的商品。");
		Address a = s.defaultAddress(u.user_id);
		if (a == null) return err("10001", "请先设置收货地址。");
		JsonArray gl = new JsonArray(), sl = new JsonArray(), pl = new JsonArray();
		for (CartLine c : lines) gl.add(cartItem(c));
		for (Shipping sh : s.shipping) sl.add(shippingItem(sh));
		for (Payment pm : s.payments)
			pl.add(o("pay_id", pm.pay_id, "pay_code", pm.pay_code, "pay_name", pm.pay_name, "pay_fee", "0.00", "is_cod", "0", "format_pay_fee", "0.00"));
		String fee = s.shipping.isEmpty() ? "0.00" : m(s.shipping.get(0).fee);
		return ok(o("goods_list", gl, "consignee", addressItem(a), "shipping_list", sl, "payment_list", pl, "total",
				o("goods_price", Store.money(sum(lines)), "shipping_fee", fee, "amount", Store.money(sum(lines).add(Store.dec(fee))),
						"user_money", u.user_money)));
	}

	static JsonObject flowDone(User u, JsonObject p) {
		List<CartLine> lines = chosen(u, p);
		if (lines.isEmpty()) return err("10002", "请选择要结算的商品。");
		Address a = s.defaultAddress(u.user_id);
		if (a == null) return err("10001", "请先设置收货地址。");
		Shipping sh = null;
		for (Shipping x : s.shipping) if (x.shipping_id.equals(str(p, "shipping_id"))) sh = x;
		if (sh == null) return err("101", "请选择配送方式。");
		Payment pm = null;
		for (Payment x : s.payments) if (x.pay_id.equals(str(p, "pay_id"))) pm = x;
		if (pm == null) return err("102", "请选择支付方式。");
		BigDecimal total = sum(lines).add(Store.dec(sh.fee));
		boolean balance = "balance".equals(pm.pay_code);
		if (balance && Store.dec(u.user_money).compareTo(total) < 0)
			return err("103", "余额不足，请先充值或选择其他支付方式。");
		Order o = new Order();
		o.order_id = nextId();
		o.order_sn = nextSn();
		o.user_id = u.user_id;
		o.state = balance ? "await_ship" : "await_pay";
		o.order_time = now();
		o.shipping_id = sh.shipping_id;
		o.shipping_fee = m(sh.fee);
		o.pay_code = pm.pay_code;
		o.address_id = a.id;
		for (CartLine c : lines) {
			Goods g = s.goods(c.goods_id);
			OrderLine l = new OrderLine();
			l.goods_id = g.id;
			l.name = g.name;
			l.price = m(g.shop_price);
			l.number = c.number;
			o.lines.add(l);
			g.sales += c.number;
		}
		o.subject = lines.size() > 1 ? o.lines.get(0).name + " 等" + lines.size() + "件商品" : o.lines.get(0).name;
		s.cart.removeAll(lines);
		s.orders.add(o);
		if (balance) u.user_money = Store.money(Store.dec(u.user_money).subtract(total));
		return ok(o("order_sn", o.order_sn, "order_id", o.order_id, "order_amount", o.total(), "pay_code", o.pay_code));
	}

	// ---------------- orders ----------------

	static JsonObject orderList(User u, JsonObject p) {
		String type = str(p, "type");
		if (!ORDER_STATES.contains(type)) return err("101", "订单类型不正确。");
		JsonArray a = new JsonArray();
		for (Order o : page(newestFirst(filter(s.orders, o -> o.user_id.equals(u.user_id) && o.state.equals(type)), o -> o.order_id), p, 10)) {
			JsonArray gl = new JsonArray();
			BigDecimal goodsAmount = BigDecimal.ZERO;
			for (OrderLine l : o.lines) {
				Goods g = s.goods(l.goods_id);
				BigDecimal sub = Store.dec(l.price).multiply(BigDecimal.valueOf(l.number));
				goodsAmount = goodsAmount.add(sub);
				gl.add(o("goods_id", l.goods_id, "name", l.name, "goods_number", Integer.toString(l.number), "subtotal", Store.money(sub),
						"formated_shop_price", m(l.price), "shop_price", m(l.price), "img", img(g == null || g.pictures.isEmpty() ? "" : g.pictures.get(0))));
			}
			a.add(o("order_id", o.order_id, "order_sn", o.order_sn, "order_time", o.order_time, "order_status_id",
					Integer.toString(ORDER_STATES.indexOf(o.state)), "order_status", o.state, "total_fee", o.total(), "goods_amount",
					Store.money(goodsAmount), "shipping_fee", m(o.shipping_fee), "formated_shipping_fee", m(o.shipping_fee), "pay_code",
					o.pay_code, "goods_list", gl, "order_info", o("subject", o.subject, "order_sn", o.order_sn, "order_id", o.order_id,
							"order_amount", o.total(), "pay_code", o.pay_code, "desc", o.subject)));
		}
		return ok(a);
	}

	static JsonObject orderMove(User u, JsonObject p, String from, String to, String refusal) {
		String id = String.valueOf(str(p, "order_id"));
		Order o = null;
		for (Order x : s.orders) if (x.user_id.equals(u.user_id) && x.order_id.equals(id)) o = x;
		if (o == null) return err("101", "订单不存在。");
		if (!o.state.equals(from)) return err("102", refusal);
		o.state = to;
		return ok(o("order_id", o.order_id, "order_status", o.state));
	}

	// ---------------- addresses and regions ----------------

	static JsonObject addressItem(Address a) {
		return o("id", a.id, "consignee", a.consignee, "email", a.email, "country", a.country, "province", a.province, "city", a.city,
				"district", a.district, "address", a.address, "tel", a.tel, "mobile", a.tel, "zipcode", a.zipcode, "country_name",
				s.regionName(a.country), "province_name", s.regionName(a.province), "city_name", s.regionName(a.city), "district_name",
				s.regionName(a.district), "default_address", a.is_default ? "1" : "0");
	}

	static JsonObject addressList(User u) {
		JsonArray a = new JsonArray();
		for (Address x : s.addresses) if (x.user_id.equals(u.user_id)) a.add(addressItem(x));
		return ok(a);
	}

	static boolean childOf(String id, String parent) {
		Region r = id == null ? null : s.region(id);
		return r != null && r.parent_id.equals(parent);
	}

	/** add (old == null) or update: fields sent replace the old ones, the rest stay */
	static JsonObject addressSave(User u, JsonObject p, Address old) {
		JsonObject f = objOf(p, "address");
		if (f == null) return err("101", "请填写收货地址。");
		Address a = new Address();
		if (old != null) a = GSON.fromJson(GSON.toJson(old), Address.class);
		else { a.country = "1"; a.email = ""; a.zipcode = ""; }
		String v;
		if (!blank(v = str(f, "consignee"))) a.consignee = v;
		if (!blank(v = str(f, "country"))) a.country = v;
		if (!blank(v = str(f, "province"))) a.province = v;
		if (!blank(v = str(f, "city"))) a.city = v;
		if (!blank(v = str(f, "district"))) a.district = v;
		if (!blank(v = str(f, "address"))) a.address = v;
		if (!blank(v = str(f, "tel"))) a.tel = v;
		if ((v = str(f, "email")) != null) a.email = v;
		if ((v = str(f, "zipcode")) != null) a.zipcode = v;
		if (blank(a.consignee)) return err("102", "请填写收货人姓名。");
		if (blank(a.tel) || !a.tel.matches("[0-9+\\- ]{7,20}")) return err("103", "请填写正确的联系电话。");
		if (!childOf(a.province, a.country) || !childOf(a.city, a.province) || !childOf(a.district, a.city))
			return err("104", "请选择所在地区。");
		if (blank(a.address)) return err("105", "请填写详细地址。");
		if (old == null) {
			a.id = nextId();
			a.user_id = u.user_id;
			a.is_default = s.defaultAddress(u.user_id) == null;
			s.addresses.add(a);
		} else {
			s.addresses.set(s.addresses.indexOf(old), a);
		}
		if ("1".equals(str(f, "default_address"))) makeDefault(a);
		return ok(o("address_id", a.id));
	}

	static void makeDefault(Address a) {
		for (Address x : s.addresses) if (x.user_id.equals(a.user_id)) x.is_default = x == a;
	}

	static Address address(User u, JsonObject p) {
		String id = str(p, "address_id");
		if (blank(id)) id = str(objOf(p, "address"), "id");
		for (Address a : s.addresses) if (a.user_id.equals(u.user_id) && a.id.equals(id)) return a;
		return null;
	}

	static JsonObject addressUpdate(User u, JsonObject p) {
		Address old = address(u, p);
		return old == null ? err("101", "收货地址不存在。") : addressSave(u, p, old);
	}

	static JsonObject addressDefaultOrDelete(User u, JsonObject p, boolean delete) {
		Address a = address(u, p);
		if (a == null) return err("101", "收货地址不存在。");
		if (!delete) makeDefault(a);
		else {
			s.addresses.remove(a);
			if (a.is_default) for (Address x : s.addresses) if (x.user_id.equals(u.user_id)) { x.is_default = true; break; }
		}
		return ok(new JsonObject());
	}

	static JsonObject region(JsonObject p) {
		String parent = blank(str(p, "parent_id")) ? "1" : str(p, "parent_id");
		JsonArray a = new JsonArray();
		for (Region r : s.regions) if (parent.equals(r.parent_id)) a.add(o("id", r.id, "name", r.name, "parent_id", r.parent_id));
		return ok(o("regions", a));
	}

	// ---------------- favourites ----------------

	static JsonObject collectCreate(User u, JsonObject p) {
		Goods g = s.goods(String.valueOf(str(p, "goods_id")));
		if (g == null) return err("13", "该商品不存在。");
		for (Favourite f : s.favourites) if (f.user_id.equals(u.user_id) && f.goods_id.equals(g.id)) return err("101", "您已经收藏过这件商品了。");
		Favourite f = new Favourite();
		f.rec_id = nextId();
		f.user_id = u.user_id;
		f.goods_id = g.id;
		f.add_time = now();
		s.favourites.add(f);
		return ok(o("rec_id", f.rec_id));
	}

	static JsonObject collectList(User u, JsonObject p) {
		JsonArray a = new JsonArray();
		for (Favourite f : page(newestFirst(filter(s.favourites, f -> f.user_id.equals(u.user_id)), f -> f.rec_id), p, 5)) {
			JsonObject item = brief(s.goods(f.goods_id));
			item.addProperty("rec_id", f.rec_id);
			a.add(item);
		}
		return ok(a);
	}

	static JsonObject collectDelete(User u, JsonObject p) {
		String id = String.valueOf(str(p, "rec_id"));
		boolean gone = s.favourites.removeIf(f -> f.user_id.equals(u.user_id) && f.rec_id.equals(id));
		return gone ? ok(new JsonObject()) : err("101", "收藏不存在。");
	}

	// ---------------- wallet ----------------

	static JsonObject userInfo(User u) {
		JsonObject n = new JsonObject();
		for (String st : ORDER_STATES)
			n.addProperty(st, Long.toString(s.orders.stream().filter(o -> o.user_id.equals(u.user_id) && o.state.equals(st)).count()));
		long fav = s.favourites.stream().filter(f -> f.user_id.equals(u.user_id)).count();
		return o("id", u.user_id, "user_id", u.user_id, "name", u.name, "user_name", u.name, "mobile", u.mobile, "user_money",
				m(u.user_money), "reg_time", u.reg_time, "order_num", n, "collection_num", Long.toString(fav));
	}

	static JsonObject recharge(User u, JsonObject p) {
		String pid = str(p, "payment_id");
		if (!"4".equals(pid) && !"6".equals(pid)) return err("101", "请选择支付方式。");
		BigDecimal amount;
		try {
			amount = new BigDecimal(String.valueOf(str(p, "amount")));
		} catch (NumberFormatException e) {
			return err("102", "请输入正确的充值金额。");
		}
		if (amount.signum() <= 0 || amount.compareTo(new BigDecimal("50000")) > 0 || amount.scale() > 2)
			return err("102", "请输入正确的充值金额。");
		Recharge r = new Recharge();
		r.order_sn = nextSn();
		r.user_id = u.user_id;
		r.amount = Store.money(amount);
		r.payment_id = pid;
		r.time = now();
		s.recharges.add(r);
		return ok(o("order_sn", r.order_sn, "order_amount", r.amount, "payment_id", pid, "user_money", m(u.user_money)));
	}

	static JsonObject rechargeCard(JsonObject p) {
		User u = s.userById(String.valueOf(str(p, "uid")));
		if (u == null) return err("100", "请先登录");
		String sn = str(p, "recharge_card_sn");
		if (blank(sn)) return err("101", "请输入充值卡号。");
		Card c = null;
		for (Card x : s.recharge_cards) if (x.sn.equalsIgnoreCase(sn)) c = x;
		if (c == null) return err("102", "充值卡号不存在。");
		if (c.used_by != null) return err("103", "该充值卡已被使用。");
		c.used_by = u.user_id;
		c.used_at = now();
		u.user_money = Store.money(Store.dec(u.user_money).add(Store.dec(c.value)));
		return ok(o("recharge_num", m(c.value), "user_money", u.user_money));
	}

	// ---------------- account ----------------

	static JsonObject session(User u) {
		String sid = randomHex(32);
		s.sessions.put(sid, u.user_id);
		return o("session", o("uid", u.user_id, "sid", sid), "user", userInfo(u));
	}

	static JsonObject signin(JsonObject p) {
		User u = s.userByName(str(p, "name"));
		String pw = str(p, "password");
		if (u == null || pw == null || !pw.equals(u.password)) return err("101", "账号或密码错误。");
		return ok(session(u));
	}

	static JsonObject getsms(JsonObject p) {
		String mobile = str(p, "mobile");
		if (mobile == null || !mobile.matches(MOBILE)) return err("101", "请输入正确的手机号。");
		Store.SmsCode c = new Store.SmsCode();
		c.code = randomDigits(6);
		c.time = System.currentTimeMillis();
		s.smsCodes.put(mobile, c);
		log("SMS to " + mobile + ": " + c.code);
		return ok(new JsonObject());
	}

	/** the newest unexpired code sent to that mobile; consumed when it matches */
	static boolean takeCode(String mobile, String code, boolean universal) {
		if (blank(code)) return false;
		Store.SmsCode c = s.smsCodes.get(mobile);
		if (c != null && c.code.equals(code) && System.currentTimeMillis() - c.time <= SMS_VALID_MS) {
			s.smsCodes.remove(mobile);
			return true;
		}
		return universal && UNIVERSAL_CODE.equals(code);
	}

	static JsonObject signup(JsonObject p) {
		String mobile = str(p, "mobile"), code = str(p, "sms_code"), pw = str(p, "password");
		if (mobile == null || !mobile.matches(MOBILE)) return err("101", "请输入正确的手机号。");
		if (pw == null || !pw.matches(PASSWORD)) return err("102", "请输入正确的密码格式。");
		if (s.userByName(mobile) != null) return err("103", "该手机号已经注册过了。");
		if (!takeCode(mobile, code, true)) return err("104", "验证码错误或已过期。");
		User u = new User();
		u.user_id = nextId();
		u.name = mobile;
		u.mobile = mobile;
		u.password = pw;
		u.user_money = "0.00";
		u.reg_time = now();
		s.users.add(u);
		return ok(session(u));
	}

	static JsonObject changePassword(JsonObject p) {
		String mobile = str(p, "mobile"), code = str(p, "sms_code"), pw = str(p, "password");
		if (mobile == null || !mobile.matches(MOBILE)) return err("101", "请输入正确的手机号。");
		User u = s.userByName(mobile);
		if (u == null) return err("102", "该手机号还没有注册。");
		if (pw == null || !pw.matches(PASSWORD)) return err("103", "请输入正确的密码格式。");
		if (!takeCode(mobile, code, false)) return err("104", "验证码错误或已过期。");
		u.password = pw;
		return ok(new JsonObject());
	}

	// ---------------- the shake ----------------

	static JsonObject shake(User u, JsonObject p) {
		Shake sh = s.shake(blank(str(p, "pid")) ? "1" : str(p, "pid"));
		if (sh == null) return err("101", "活动不存在。");
		String key = u.user_id + "/" + sh.pid;
		int used = s.draws.getOrDefault(key, 0);
		if (used >= sh.chances) return ok(o("status", "-3", "msg", "您的" + sh.chances + "次摇奖机会已经用完了，下次再来吧！", "chances", "0"));
		s.draws.put(key, used + 1);
		String left = Integer.toString(sh.chances - used - 1);
		List<Prize> avail = filter(sh.prizes, x -> x.stock > 0);
		int total = avail.stream().mapToInt(x -> x.weight).sum();
		int lose = used == 0 && sh.first_draw_wins ? 0 : sh.lose_weight;
		if (total + lose <= 0) return ok(o("status", "-2", "msg", "奖品已经抽完了，谢谢参与！", "chances", left));
		int r = shakeRandom().nextInt(total + lose);
		for (Prize x : avail) {
			if (r < x.weight) {
				x.stock--;
				PrizeRecord rec = new PrizeRecord();
				rec.id = nextId();
				rec.pid = sh.pid;
				rec.user_id = u.user_id;
				rec.user_name = u.name;
				rec.prize_id = x.prize_id;
				rec.prize_name = x.prize_name;
				rec.level_name = x.level_name;
				rec.dateline = Instant.now().getEpochSecond();
				s.prize_records.add(rec);
				return ok(o("status", "1", "level_name", x.level_name, "prize_name", x.prize_name, "msg",
						"恭喜您摇中" + x.level_name + "：" + x.prize_name + "！", "chances", left));
			}
			r -= x.weight;
		}
		return ok(o("status", "-2", "msg", "很遗憾，这次没有摇中，再试试吧！", "chances", left));
	}

	static JsonObject prizeList(User u, JsonObject p) {
		String pid = str(p, "pid");
		JsonArray a = new JsonArray();
		List<PrizeRecord> l = new ArrayList<>(s.prize_records);
		l.sort(Comparator.comparingLong((PrizeRecord r) -> r.dateline).thenComparingLong(r -> Long.parseLong(r.id)));
		for (PrizeRecord r : l)
			if (r.user_id.equals(u.user_id) && (blank(pid) || pid.equals(r.pid)))
				a.add(o("id", r.id, "pid", r.pid, "user_id", r.user_id, "user_name", r.user_name, "prize_id", r.prize_id, "prize_name",
						r.prize_name, "level_name", r.level_name, "register", "0", "dateline", Long.toString(r.dateline), "format_date",
						TIME.format(Instant.ofEpochSecond(r.dateline))));
		return ok(a);
	}
}
