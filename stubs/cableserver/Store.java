// Stand-in for the cable maker's backend: the in-memory store of the replacement server, loaded from
// seed.json (on the class path) at start. Every handler works on it while holding its lock.
package cableserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class Store {

    static class Account {
        int id;
        String phone = "", password = "", createTime = "";
    }

    static class Member extends Account {
        int memberNum;
        String nickname = "", realName = "", idCard = "", province = "", city = "", area = "", memberAddress = "";
        boolean cancelled;
    }

    static class Dealer extends Account {
        int uuid, supId, accountNum, sumIntegral, surplusIntegral;
        String name = "", clerkname = "", address = "", areaOneName = "", areaTwoName = "", areaThreeName = "";
    }

    static class Child extends Account {
        int agencyId;
        String enabled = "1";
    }

    static class Inspector extends Account {
        int counterfeitNum;
        String name = "", department = "";
    }

    /** A member's standing at one dealer; isSpecial "0" none, "1" pending, "2" special, "3" refused. */
    static class Binding {
        int memberId, agencyId, integral, obTotalIntegral, conTotalIntegral;
        String isSpecial = "0", realName = "", idCard = "";
    }

    static class Examine {
        int examineId, agencyId, memberId;
        String realName = "", idCard = "", examineState = "1", createTime = "";
    }

    /** A member's points record at a dealer: kind "obtain" or "consume"; consumeVariety "1" = exchange with loops. */
    static class Record {
        int id, agencyId, memberId, consumeIntegral, memberAvailableIntegral, memberSumIntegral;
        String kind = "obtain", consumeVariety = "0", remarks = "", createTime = "";
        List<String> loops = new ArrayList<>();
    }

    /** A first-level dealer's deduction of a second-level dealer's points. */
    static class Exchange {
        int id, firstId, secondId, integral, sumAfter, availableAfter;
        String remark = "", createTime = "";
    }

    /** A second-level dealer's points gain, with the loops it came from. */
    static class Gain {
        int id, agencyId, consumeIntegral;
        String name = "", createTime = "";
        List<String> loops = new ArrayList<>();
    }

    /** A production batch (wlid/wlph); agencyId = the dealer it was shipped to (khName). */
    static class Product {
        int id, agencyId, creditCount;
        String wlid = "", wlph = "", wlModel = "", wlFormat = "", productName = "", bachNum = "", actLength = "",
                batch = "", extruderJobNo = "", circleJobNo = "", inspectorJobNo = "", createTime = "", sothSjrq = "",
                sothThdid = "";
    }

    static class Box {
        int id, productId, sweepNum;
        String value = "", showValue = "";
    }

    /** A loop code; holderId = the dealer holding it in stock (0: none), creditedTo = member credited (0: none). */
    static class Loop {
        int id, productId, sweepNum, holderId, creditedTo;
        String value = "", showValue = "", proNum = "", box = "", lzymId = "";
    }

    /** sellType "0" retail (buyerId = a member's id), "1" wholesale (buyerId = a dealer's id). */
    static class Order {
        int id, sellerId, buyerId;
        String sellType = "0", createTime = "";
        List<String> loops = new ArrayList<>();
    }

    static class Scan {
        int id;
        String code = "", kind = "loop", telephone = "", address = "", userType = "", createTime = "";
    }

    /** An inspector's counterfeit-check log entry. */
    static class Check {
        int id, counterfeitId;
        String code = "", kind = "loop", sweepTime = "", agencyName = "", countfeitRes = "", addr = "", pro = "";
    }

    static class Notice {
        String userType = "", sendTime = "", content = "";
    }

    static class Version {
        String system = "Android", version = "", catalog = "", content = "";
    }

    int nextId = 2000;
    List<Member> members = new ArrayList<>();
    List<Dealer> dealers = new ArrayList<>();
    List<Child> children = new ArrayList<>();
    List<Inspector> inspectors = new ArrayList<>();
    List<Binding> bindings = new ArrayList<>();
    List<Examine> examines = new ArrayList<>();
    List<Record> records = new ArrayList<>();
    List<Exchange> exchanges = new ArrayList<>();
    List<Gain> gains = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<Box> boxes = new ArrayList<>();
    List<Loop> loops = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Scan> scans = new ArrayList<>();
    List<Check> checks = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Version> versions = new ArrayList<>();

    /** phone -> {code, issue millis}; a code is used once and lasts 10 minutes. */
    transient Map<String, String[]> sms = new HashMap<>();
    transient Map<String, String> lastSms = new HashMap<>();
    /** image code key (time) -> text */
    transient Map<String, String> images = new HashMap<>();
    transient String lastImage;
    transient Random random = new Random();

    static Store load() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Store.class);
        } catch (Exception e) {
            throw new IllegalStateException("cableserver/seed.json not readable", e);
        }
    }

    int nextId() {
        return nextId++;
    }

    // ---- look-ups (null when absent) ----

    Member member(int id) {
        for (Member m : members) if (m.id == id) return m;
        return null;
    }

    Member memberByPhone(String phone) {
        for (Member m : members) if (!m.cancelled && m.phone.equals(phone)) return m;
        return null;
    }

    Member memberByNum(int num) {
        for (Member m : members) if (!m.cancelled && m.memberNum == num) return m;
        return null;
    }

    Dealer dealer(int id) {
        for (Dealer d : dealers) if (d.id == id) return d;
        return null;
    }

    Dealer dealerByUuid(int uuid) {
        for (Dealer d : dealers) if (d.uuid == uuid) return d;
        return null;
    }

    Inspector inspector(int id) {
        for (Inspector i : inspectors) if (i.id == id) return i;
        return null;
    }

    /** The account that logs in with this phone: a member, dealer, child account or inspector. */
    Account account(String phone) {
        Account a = memberByPhone(phone);
        if (a != null) return a;
        List<Account> all = new ArrayList<>();
        all.addAll(dealers);
        all.addAll(children);
        all.addAll(inspectors);
        for (Account x : all) if (x.phone.equals(phone)) return x;
        return null;
    }

    Binding binding(int memberId, int agencyId, boolean create) {
        for (Binding b : bindings) if (b.memberId == memberId && b.agencyId == agencyId) return b;
        if (!create) return null;
        Binding b = new Binding();
        b.memberId = memberId;
        b.agencyId = agencyId;
        Member m = member(memberId);
        b.realName = m.realName;
        b.idCard = m.idCard;
        bindings.add(b);
        return b;
    }

    Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    Loop loop(String value) {
        for (Loop l : loops) if (l.value.equals(value)) return l;
        return null;
    }

    Loop loopByLzym(String lzymId) {
        for (Loop l : loops) if (l.lzymId.equals(lzymId)) return l;
        return null;
    }

    Box box(String value) {
        for (Box b : boxes) if (b.value.equals(value)) return b;
        return null;
    }

    List<Loop> loopsOf(String boxValue) {
        List<Loop> list = new ArrayList<>();
        for (Loop l : loops) if (l.box.equals(boxValue)) list.add(l);
        return list;
    }

    Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    /** The dealer a loop belongs to: the seller of its latest order, else its holder, else the batch's dealer. */
    Dealer dealerOf(Loop l) {
        Order last = null;
        for (Order o : orders)
            if (o.loops.contains(l.value) && (last == null || o.createTime.compareTo(last.createTime) >= 0)) last = o;
        if (last != null) return dealer(last.sellerId);
        if (l.holderId != 0) return dealer(l.holderId);
        return dealer(product(l.productId).agencyId);
    }

    int residual(Member m) {
        int n = 0;
        for (Binding b : bindings) if (b.memberId == m.id) n += b.integral;
        return n;
    }

    int count(Member m, String kind) {
        int n = 0;
        for (Record r : records) if (r.memberId == m.id && r.kind.equals(kind)) n++;
        return n;
    }

    // ---- SMS and image codes ----

    String issueSms(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sms.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastSms.put(phone, code);
        return code;
    }

    /** Uses up the SMS code of the phone when it matches and is under 10 minutes old. */
    boolean takeSms(String phone, String code) {
        String[] c = sms.get(phone);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[1]) > 600000) return false;
        sms.remove(phone);
        return true;
    }

    String issueImage() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) text.append(chars.charAt(random.nextInt(chars.length())));
        long key = System.currentTimeMillis();
        while (images.containsKey(String.valueOf(key))) key++;
        images.put(String.valueOf(key), text.toString());
        lastImage = text.toString();
        return String.valueOf(key);
    }

    // ---- helpers for answers ----

    /** An ordered map from key/value pairs; null values are left out. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Date filter: an empty end is no filter; both ends inclusive, compared on yyyy-MM-dd. */
    static boolean within(String time, String from, String to) {
        String day = time.length() > 10 ? time.substring(0, 10) : time;
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    /** {total, rows} with paging by start (page number; 0 and 1 are the first page) and length. */
    static Map<String, Object> page(CableServer.Req r, List<?> all) {
        int length = r.num("length");
        int start = Math.max(r.num("start"), 1);
        List<?> rows = all;
        if (length > 0) {
            int from = Math.min((start - 1) * length, all.size());
            rows = all.subList(from, Math.min(from + length, all.size()));
        }
        return m("total", all.size(), "rows", new ArrayList<>(rows));
    }
}
