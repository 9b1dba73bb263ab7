// Stand-in for the cable maker's backend: orders. Out-stock (a dealer's stock look-up by box or loop code
// and the sale that takes loops out of it), a dealer's sales and receipts, a member's purchases, and an
// order's lines and codes.
package cableserver;

import cableserver.CableServer.No;
import cableserver.CableServer.Req;
import cableserver.CableServer.Route;
import cableserver.Store.Box;
import cableserver.Store.Dealer;
import cableserver.Store.Loop;
import cableserver.Store.Member;
import cableserver.Store.Order;
import cableserver.Store.Product;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static cableserver.Store.m;

class Orders {

    static void add(Map<String, Route> routes) {
        routes.put("/ewmRelationInform/selectLoopByEwm", Orders::stockLookup);
        routes.put("/ewmRelationInform/saveSellOrder", Orders::sell);
        routes.put("/ewmRelationInform/sellRecord", Orders::sales);
        routes.put("/ewmRelationInform/receiveRecord", Orders::receipts);
        routes.put("/ewmRelationInform/memberRecord", Orders::purchases);
        routes.put("/ewmRelationInform/selectAgencyOrderMx", Orders::lines);
        routes.put("/erpSoth/selectAgencyOrderEwmList", Orders::lineCodes);
    }

    static Map<String, Object> loopItem(Store s, Loop l, String boxValue) {
        Product p = s.product(l.productId);
        return m("value", l.value, "proNum", l.proNum, "showValue", l.showValue, "boxValue", boxValue,
                "wlid", p.wlid, "wlph", p.wlph, "wlModel", p.wlModel, "wlFormat", p.wlFormat);
    }

    static boolean soldBy(Store s, int dealerId, List<Loop> loops) {
        for (Order o : s.orders)
            if (o.sellerId == dealerId)
                for (Loop l : loops) if (o.loops.contains(l.value)) return true;
        return false;
    }

    /** The dealer's loops in stock under a scanned box or loop code. */
    static Object stockLookup(Store s, Req r) {
        int dealer = r.num("userId");
        String value = Scans.code(r.str("value"))[0];
        List<Map<String, Object>> rows = new ArrayList<>();
        if ("box".equals(r.str("type"))) {
            Box b = s.box(value);
            if (b == null) throw new No("没有查询到该箱码");
            List<Loop> all = s.loopsOf(b.value);
            for (Loop l : all) if (l.holderId == dealer) rows.add(loopItem(s, l, b.value));
            if (rows.isEmpty()) throw new No(soldBy(s, dealer, all) ? "该箱码已出库" : "该箱码不在您的库存中");
        } else {
            Loop l = s.loop(value);
            if (l == null) throw new No("没有查询到该圈码");
            if (l.holderId != dealer) {
                List<Loop> one = new ArrayList<>();
                one.add(l);
                throw new No(soldBy(s, dealer, one) ? "该圈码已出库" : "该圈码不在您的库存中");
            }
            rows.add(loopItem(s, l, ""));
        }
        return rows;
    }

    /** A sale out of the seller's stock: retail (sellType "0") to a member number, wholesale ("1") to a second-level dealer's number. */
    static Object sell(Store s, Req r) {
        Dealer seller = s.dealer(r.num("userId"));
        if (seller == null) throw new No("经销商不存在");
        Order o = new Order();
        o.sellerId = seller.id;
        o.sellType = r.str("sellType");
        if ("0".equals(o.sellType)) {
            Member mb = s.memberByNum(r.num("buyerNum"));
            if (mb == null) throw new No("没有查询到该会员");
            o.buyerId = mb.id;
        } else if ("1".equals(o.sellType)) {
            Dealer buyer = s.dealerByUuid(r.num("buyerNum"));
            if (buyer == null) throw new No("没有查询到该经销商");
            if (buyer.supId != seller.id) throw new No("该经销商不是您的二级经销商");
            o.buyerId = buyer.id;
        } else {
            throw new No("出库类型错误");
        }
        Set<String> values = new LinkedHashSet<>();
        for (String v : r.str("values").split(",")) if (!v.trim().isEmpty()) values.add(v.trim());
        if (values.isEmpty()) throw new No("请先扫描要出库的商品");
        for (String v : values) {
            Loop l = s.loop(v);
            if (l == null) throw new No("没有查询到圈码" + v);
            if (l.holderId != seller.id) throw new No("圈码" + v + "不在您的库存中");
        }
        for (String v : values) s.loop(v).holderId = "1".equals(o.sellType) ? o.buyerId : 0;
        o.id = s.nextId();
        o.createTime = Store.now();
        o.loops.addAll(values);
        s.orders.add(o);
        r.msg = "出库成功";
        return String.valueOf(o.id);
    }

    /** A box counts as a box in an order when all its loops are in it. */
    static boolean wholeBox(Store s, Order o, String box) {
        if (box.isEmpty()) return false;
        for (Loop l : s.loopsOf(box)) if (!o.loops.contains(l.value)) return false;
        return true;
    }

    static Map<String, Object> row(Store s, Order o) {
        String buyer = "1".equals(o.sellType) ? s.dealer(o.buyerId).name : s.member(o.buyerId).nickname;
        Set<String> boxes = new LinkedHashSet<>();
        int single = 0;
        for (String v : o.loops) {
            Loop l = s.loop(v);
            if (wholeBox(s, o, l.box)) boxes.add(l.box);
            else single++;
        }
        return m("gpAgencyOrder", m("id", String.valueOf(o.id), "createTime", o.createTime, "sellerName", s.dealer(o.sellerId).name,
                "buyerName", buyer, "sellType", o.sellType), "totalLoop", o.loops.size(), "boxCount", boxes.size(), "loopCount", single);
    }

    static Object list(Store s, Req r, Predicate<Order> which) {
        List<Order> list = new ArrayList<>();
        for (Order o : s.orders) if (which.test(o)) list.add(o);
        list.sort((a, b) -> b.createTime.compareTo(a.createTime) != 0 ? b.createTime.compareTo(a.createTime) : b.id - a.id);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : list) rows.add(row(s, o));
        return Store.page(r, rows);
    }

    static Object sales(Store s, Req r) {
        return list(s, r, o -> o.sellerId == r.num("agencyId") && (r.str("sellType").isEmpty() || o.sellType.equals(r.str("sellType"))));
    }

    static Object receipts(Store s, Req r) {
        return list(s, r, o -> "1".equals(o.sellType) && (r.get("agencyId") != null ? o.buyerId == r.num("agencyId")
                : s.dealer(o.buyerId).uuid == r.num("agencyBuyer")));
    }

    static Object purchases(Store s, Req r) {
        return list(s, r, o -> "0".equals(o.sellType) && s.member(o.buyerId).memberNum == r.num("commonBuyer"));
    }

    /** The order's loops by product (wlid/wlph). */
    static Map<Product, List<Loop>> byProduct(Store s, Order o) {
        Map<Product, List<Loop>> map = new LinkedHashMap<>();
        for (String v : o.loops) {
            Loop l = s.loop(v);
            map.computeIfAbsent(s.product(l.productId), k -> new ArrayList<>()).add(l);
        }
        return map;
    }

    static Order order(Store s, int id) {
        Order o = s.order(id);
        if (o == null) throw new No("没有该订单");
        return o;
    }

    static Object lines(Store s, Req r) {
        Order o = order(s, r.num("id"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Product, List<Loop>> e : byProduct(s, o).entrySet()) {
            Product p = e.getKey();
            Set<String> boxes = new LinkedHashSet<>();
            int single = 0;
            for (Loop l : e.getValue()) {
                if (wholeBox(s, o, l.box)) boxes.add(l.box);
                else single++;
            }
            rows.add(m("id", p.id, "wlid", p.wlid, "wlph", p.wlph, "boxCount", boxes.size(), "loopCount", single,
                    "totalCount", e.getValue().size(), "wlModel", p.wlModel, "wlFormat", p.wlFormat));
        }
        return rows;
    }

    static Object lineCodes(Store s, Req r) {
        Order o = order(s, r.num("agencyOrderId"));
        for (Map.Entry<Product, List<Loop>> e : byProduct(s, o).entrySet()) {
            Product p = e.getKey();
            if (!p.wlid.equals(r.str("wlid")) || !p.wlph.trim().equals(r.str("wlph"))) continue;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Loop l : e.getValue())
                rows.add(m("id", l.id, "topInform", l.proNum, "showValue", l.showValue,
                        "boxVlaue", wholeBox(s, o, l.box) ? l.box : "", "sweepNum", l.sweepNum, "wlModel", p.wlModel, "wlFormat", p.wlFormat));
            return m("wlid", p.wlid, "wlph", p.wlph, "wlModel", p.wlModel, "wlFormat", p.wlFormat, "total", rows.size(), "rows", rows);
        }
        return m("wlid", r.str("wlid"), "wlph", r.str("wlph"), "total", 0, "rows", new ArrayList<>());
    }
}
