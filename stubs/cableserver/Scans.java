// Stand-in for the cable maker's backend: product trace and authenticity checks of loop and box codes,
// scan logs, the inspector's counterfeit-check log and a box's loops.
package cableserver;

import cableserver.CableServer.No;
import cableserver.CableServer.Req;
import cableserver.CableServer.Route;
import cableserver.Store.Account;
import cableserver.Store.Box;
import cableserver.Store.Check;
import cableserver.Store.Dealer;
import cableserver.Store.Inspector;
import cableserver.Store.Loop;
import cableserver.Store.Product;
import cableserver.Store.Scan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static cableserver.Store.m;

class Scans {

    static void add(Map<String, Route> routes) {
        routes.put("/gpEwmInform/checkSource", (s, r) -> look(s, r, false));
        routes.put("/gpEwmInform/distinguish", (s, r) -> look(s, r, true));
        routes.put("/gpEwmInform/getCongfeitlogInfo", Scans::checkInfo);
        routes.put("/gpEwmInform/distinguishLog", Scans::distinguishLog);
        routes.put("/gpCountfeitLog/selectByCounterfeiter", Scans::byCounterfeiter);
        routes.put("/gpLoopInform/selectByBoxVale", Scans::boxLoops);
    }

    /** "L0001-loop" gives {"L0001", "loop"}; a value without a known kind gives {value, ""}. */
    static String[] code(String value) {
        int dash = value.lastIndexOf('-');
        if (dash > 0) {
            String kind = value.substring(dash + 1).trim().toLowerCase();
            if (kind.equals("loop") || kind.equals("box")) return new String[]{value.substring(0, dash).trim(), kind};
        }
        return new String[]{value.trim(), ""};
    }

    static boolean sameArea(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.startsWith(b) || b.startsWith(a);
    }

    /** The product-trace payload of a loop (or, with l null, a box); pro = the province of the scan. */
    static Map<String, Object> info(Store s, Loop l, Box b, String pro) {
        Product p = s.product(l != null ? l.productId : b.productId);
        List<Loop> inBox = s.loopsOf(l != null ? l.box : b.value);
        Loop any = l != null ? l : inBox.isEmpty() ? null : inBox.get(0);
        Dealer shipped = s.dealer(p.agencyId);
        Dealer seller = any == null ? shipped : s.dealerOf(any);
        boolean unusual = seller != null && !sameArea(pro, seller.areaOneName);
        return m("productName", p.productName, "wlFormat", p.wlFormat, "wlModel", p.wlModel, "bachNum", p.bachNum,
                "actLength", p.actLength, "packingQuantity", String.valueOf(l != null && l.box.isEmpty() ? 1 : inBox.size()),
                "sweepNum", l != null ? l.sweepNum : b.sweepNum, "extruderJobNo", p.extruderJobNo,
                "circleJobNo", p.circleJobNo, "inspectorJobNo", p.inspectorJobNo, "createTime", p.createTime,
                "sothSjrq", p.sothSjrq, "khName", shipped == null ? "" : shipped.name, "sothThdid", p.sothThdid,
                "batch", p.batch, "wlid", p.wlid, "wlph", p.wlph, "creditCount", p.creditCount,
                "showValue", l != null ? l.showValue : b.showValue, "unusualSell", unusual ? "是" : "否");
    }

    /** checkSource (by value=<code>-<kind>) and distinguish (by lzymId): counts the scan and logs it. */
    static Object look(Store s, Req r, boolean byLzym) {
        Loop l = null;
        Box b = null;
        String shown;
        if (byLzym) {
            shown = r.str("lzymId");
            l = s.loopByLzym(shown);
        } else {
            String[] c = code(r.str("value"));
            shown = c[0];
            if (!c[1].equals("box")) l = s.loop(c[0]);
            if (l == null && !c[1].equals("loop")) b = s.box(c[0]);
        }
        boolean inspector = "D".equals(r.str("userType")) || "3".equals(r.str("userType"));
        if (l == null && b == null) {
            if (inspector) check(s, r, shown, "", null, "疑似假冒");
            throw new No("未查询到该商品信息，谨防假冒");
        }
        Scan sc = new Scan();
        sc.id = s.nextId();
        if (l != null) {
            l.sweepNum++;
            sc.code = l.value;
        } else {
            b.sweepNum++;
            sc.code = b.value;
            sc.kind = "box";
        }
        sc.telephone = r.str("telephone");
        sc.address = r.str("address");
        sc.userType = r.str("userType");
        sc.createTime = Store.now();
        s.scans.add(sc);
        Map<String, Object> info = info(s, l, b, r.str("pro"));
        if (inspector) {
            Loop any = l != null ? l : s.loopsOf(b.value).isEmpty() ? null : s.loopsOf(b.value).get(0);
            Dealer seller = any == null ? null : s.dealerOf(any);
            check(s, r, sc.code, sc.kind, seller, "是".equals(info.get("unusualSell")) ? "正品(串货)" : "正品");
        }
        return info;
    }

    static void check(Store s, Req r, String code, String kind, Dealer seller, String result) {
        Check c = new Check();
        c.id = s.nextId();
        Account a = s.account(r.str("telephone"));
        c.counterfeitId = a instanceof Inspector ? a.id : 0;
        c.code = code;
        c.kind = kind;
        c.sweepTime = Store.now();
        c.agencyName = seller == null ? "" : seller.name;
        c.countfeitRes = result;
        c.addr = r.str("address").isEmpty() ? r.str("pro") + r.str("city") + r.str("area") : r.str("address");
        c.pro = r.str("pro");
        s.checks.add(c);
    }

    static Object checkInfo(Store s, Req r) {
        for (Check c : s.checks) {
            if (c.id != r.num("id")) continue;
            Loop l = c.kind.equals("loop") ? s.loop(c.code) : null;
            Box b = c.kind.equals("box") ? s.box(c.code) : null;
            if (l == null && b == null) throw new No("未查询到该商品信息，谨防假冒");
            return info(s, l, b, c.pro);
        }
        throw new No("没有该记录");
    }

    static Object distinguishLog(Store s, Req r) {
        Loop l = s.loopByLzym(r.str("lzymId"));
        List<Scan> list = new ArrayList<>();
        Set<String> users = new HashSet<>();
        if (l != null) {
            for (Scan sc : s.scans) {
                if (!sc.kind.equals("loop") || !sc.code.equals(l.value)) continue;
                list.add(0, sc);
                users.add(sc.telephone);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Scan sc : list)
            rows.add(m("telephone", sc.telephone, "createTime", sc.createTime, "address", sc.address, "sweepUser", users.size()));
        return Store.page(r, rows);
    }

    static Object byCounterfeiter(Store s, Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Check c : s.checks)
            if (c.counterfeitId == r.num("counterfeitId") && Store.within(c.sweepTime, r.str("startSweepTime"), r.str("endSweepTime")))
                rows.add(0, m("id", c.id, "sweepTime", c.sweepTime, "agencyName", c.agencyName,
                        "countfeitRes", c.countfeitRes, "addr", c.addr, "value", c.code));
        return Store.page(r, rows);
    }

    static Object boxLoops(Store s, Req r) {
        Box b = s.box(code(r.str("value"))[0]);
        if (b == null) throw new No("没有查询到该箱码");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Loop l : s.loopsOf(b.value)) rows.add(m("show_value", l.showValue, "value", l.value));
        return rows;
    }
}
