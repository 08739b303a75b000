/* Stand-in for the mall server (the app's backend, which can't be had): the whole server state, loaded from the seed file and then changed in memory only. */
package mallserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Everything the server holds. Seed fields come from mall-data.json; tests may read them (lock on MallServer.class for consistency). */
public class Store {
	public List<Category> categories = new ArrayList<>();
	public List<Goods> goods = new ArrayList<>();
	public List<Section> home_sections = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	public List<Article> articles = new ArrayList<>();
	public List<Ad> ads = new ArrayList<>();
	public List<Region> regions = new ArrayList<>();
	public List<Shipping> shipping = new ArrayList<>();
	public List<Payment> payments = new ArrayList<>();
	public List<Card> recharge_cards = new ArrayList<>();
	public List<Shake> shakes = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<Address> addresses = new ArrayList<>();
	public List<Favourite> favourites = new ArrayList<>();
	public List<CartLine> cart = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Recharge> recharges = new ArrayList<>();
	public List<PrizeRecord> prize_records = new ArrayList<>();
	/** draws used, key "uid/pid" */
	public Map<String, Integer> draws = new HashMap<>();
	/** runtime only: sid → uid, SMS codes by mobile, WeChat prepay requests ("order_no prepayid") */
	public transient Map<String, String> sessions = new HashMap<>();
	public transient Map<String, SmsCode> smsCodes = new HashMap<>();
	public transient List<String> prepays = new ArrayList<>();

	public static class Category { public String id, name, cat_ico; public List<Category> children = new ArrayList<>(); }
	public static class Goods {
		public String id, goods_sn, name, cat_id, market_price, shop_price, promote_price, desc;
		public int sales;
		public List<String> pictures = new ArrayList<>();
		public List<Prop> properties = new ArrayList<>();
	}
	public static class Prop { public String name, value; }
	public static class Section { public String id, name; public List<String> goods = new ArrayList<>(); }
	public static class Comment { public String id, goods_id, user_id, author, content, create; }
	public static class Article { public String id, title, short_title; }
	public static class Ad { public String ad_name, ad_img, ad_link; }
	public static class Region { public String id, parent_id, name; }
	public static class Shipping { public String shipping_id, shipping_code, shipping_name, fee; }
	public static class Payment { public String pay_id, pay_code, pay_name; }
	public static class Card { public String sn, value, used_by, used_at; }
	public static class Shake {
		public String pid, name;
		public int chances, lose_weight;
		public boolean first_draw_wins;
		public List<Prize> prizes = new ArrayList<>();
	}
	public static class Prize { public String prize_id, level_name, prize_name; public int weight, stock; }
	public static class User { public String user_id, name, mobile, password, user_money, reg_time; }
	public static class Address {
		public String id, user_id, consignee, email, country, province, city, district, address, tel, zipcode;
		public boolean is_default;
	}
	public static class Favourite { public String rec_id, user_id, goods_id, add_time; }
	public static class CartLine { public String rec_id, user_id, goods_id; public int number; }
	public static class Order {
		public String order_id, order_sn, user_id, state, order_time, shipping_id, shipping_fee, pay_code, subject, address_id;
		public List<OrderLine> lines = new ArrayList<>();
		/** goods total + shipping, plain "0.00" */
		public String total() {
			BigDecimal t = dec(shipping_fee);
			for (OrderLine l : lines) t = t.add(dec(l.price).multiply(BigDecimal.valueOf(l.number)));
			return money(t);
		}
	}
	public static class OrderLine { public String goods_id, name; public String price; public int number; }
	public static class Recharge { public String order_sn, user_id, amount, payment_id, time; public boolean paid; }
	public static class PrizeRecord { public String id, pid, user_id, user_name, prize_id, prize_name, level_name; public long dateline; }
	public static class SmsCode { public String code; public long time; }

	/** Fills in what the seed may leave out; called after loading. */
	void normalise() {
		for (Goods g : goods) {
			if (g.pictures == null) g.pictures = new ArrayList<>();
			if (g.properties == null) g.properties = new ArrayList<>();
			if (g.promote_price == null) g.promote_price = g.shop_price;
			if (g.desc == null) g.desc = "";
		}
		for (Category c : categories) if (c.children == null) c.children = new ArrayList<>();
		for (Order o : orders) if (o.lines == null) o.lines = new ArrayList<>();
		if (draws == null) draws = new HashMap<>();
		sessions = new HashMap<>();
		smsCodes = new HashMap<>();
		prepays = new ArrayList<>();
	}

	static BigDecimal dec(String s) {
		return s == null || s.isBlank() ? BigDecimal.ZERO : new BigDecimal(s.trim());
	}
	static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	// ---- look-ups ----
	public User userById(String id) {
		for (User u : users) if (u.user_id.equals(id)) return u;
		return null;
	}
	public User userByName(String name) {
		if (name == null) return null;
		for (User u : users) if (name.equals(u.name) || name.equals(u.mobile)) return u;
		return null;
	}
	public Goods goods(String id) {
		for (Goods g : goods) if (g.id.equals(id)) return g;
		return null;
	}
	public Region region(String id) {
		for (Region r : regions) if (r.id.equals(id)) return r;
		return null;
	}
	public String regionName(String id) {
		Region r = id == null ? null : region(id);
		return r == null ? "" : r.name;
	}
	/** the top category id and all its child ids, or just the id of a child */
	public List<String> categoryAndChildren(String id) {
		List<String> ids = new ArrayList<>();
		ids.add(id);
		for (Category c : categories) if (c.id.equals(id)) for (Category ch : c.children) ids.add(ch.id);
		return ids;
	}
	public Shake shake(String pid) {
		for (Shake s : shakes) if (s.pid.equals(pid)) return s;
		return null;
	}
	public Address defaultAddress(String uid) {
		for (Address a : addresses) if (a.user_id.equals(uid) && a.is_default) return a;
		return null;
	}
	/** the next free number over the given ids */
	static long nextId(List<String> ids, long floor) {
		long max = floor;
		for (String s : ids) try { max = Math.max(max, Long.parseLong(s)); } catch (Exception e) { /* non-numeric */ }
		return max + 1;
	}
}
