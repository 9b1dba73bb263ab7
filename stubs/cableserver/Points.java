// Stand-in for the cable maker's backend: points. Earning by loop code, a member's and a dealer's points
// records, deductions by a dealer (members) and by a first-level dealer (second-level dealers), the loops of
// an exchange, and a second-level dealer's gains.
package cableserver;

import cableserver.CableServer.No;
import cableserver.CableServer.Req;
import cableserver.CableServer.Route;
import cableserver.Store.Binding;
import cableserver.Store.Dealer;
import cableserver.Store.Exchange;
import cableserver.Store.Gain;
import cableserver.Store.Loop;
import cableserver.Store.Member;
import cableserver.Store.Product;
import cableserver.Store.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static cableserver.Store.m;

class Points {

    static void add(Map<String, Route> routes) {
        routes.put("/gpEwmInform/getIntetral", Points::earn);
        routes.put("/gpIntegralConsume/selectObtainByMember", (s, r) -> memberRecords(s, r, "obtain"));
        routes.put("/gpIntegralConsume/selectByMember", (s, r) -> memberRecords(s, r, "consume"));
        routes.put("/gpIntegralConsume/selectByAgencyId", Points::dealerRecords);
        routes.put("/secondIntegral/selectIntegralList", Points::exchangeRecords);
        routes.put("/gpIntegralConsume/getLoopInfoList", Points::recordLoops);
        routes.put("/gpIntegralConsume/getMemberIntegralByAgency", Points::memberAtDealer);
        routes.put("/secondIntegral/integralSelect", Points::secondOfFirst);
        routes.put("/gpIntegralConsume/addConsumeConvert", Points::deductMember);
        routes.put("/secondIntegral/integralExchange", Points::deductSecond);
        routes.put("/secondIntegral/getScondIntegral", Points::gains);
        routes.put("/secondIntegral/getScondIntegralDetail", Points::gainLoops);
    }

    /** A member scans a loop code: its points go to the member's standing at the dealer who sold it, once. */
    static Object earn(Store s, Req r) {
        Loop l = s.loop(Scans.code(r.str("loopValue"))[0]);
        if (l == null) throw new No("该圈码不存在，谨防假冒");
        Member mb = s.memberByPhone(r.str("phone"));
        if (mb == null) throw new No("请先注册会员后再扫码积分");
        if (l.creditedTo != 0) throw new No("该圈码已积过分，不能重复积分");
        Dealer d = s.dealerOf(l);
        if (d == null) throw new No("该圈码尚未售出，不能积分");
        int credit = s.product(l.productId).creditCount;
        Binding b = s.binding(mb.id, d.id, true);
        b.integral += credit;
        b.obTotalIntegral += credit;
        l.creditedTo = mb.id;
        record(s, "obtain", b, credit, "扫码积分", "0", Collections.singletonList(l.value));
        if (d.supId != 0) {
            d.sumIntegral += credit;
            d.surplusIntegral += credit;
            Gain g = new Gain();
            g.id = s.nextId();
            g.agencyId = d.id;
            g.name = mb.nickname;
            g.consumeIntegral = credit;
            g.createTime = Store.now();
            g.loops.add(l.value);
            s.gains.add(g);
        }
        r.msg = "扫码成功，获得" + credit + "积分";
        return m("integral", credit, "agencyName", d.name, "totalResidualIntegral", s.residual(mb));
    }

    static Record record(Store s, String kind, Binding b, int amount, String remarks, String variety, List<String> loops) {
        Record rec = new Record();
        rec.id = s.nextId();
        rec.kind = kind;
        rec.agencyId = b.agencyId;
        rec.memberId = b.memberId;
        rec.consumeIntegral = amount;
        rec.remarks = remarks;
        rec.consumeVariety = variety;
        rec.loops.addAll(loops);
        rec.memberAvailableIntegral = b.integral;
        rec.memberSumIntegral = b.obTotalIntegral;
        rec.createTime = Store.now();
        s.records.add(rec);
        return rec;
    }

    static Map<String, Object> row(Store s, Record c) {
        Member mb = s.member(c.memberId);
        Dealer d = s.dealer(c.agencyId);
        return m("id", c.id, "createTime", c.createTime, "agencyName", d == null ? "" : d.name,
                "memberName", mb.nickname, "memberNumber", mb.memberNum, "consumeIntegral", c.consumeIntegral,
                "remarks", c.remarks, "memberAvailableIntegral", c.memberAvailableIntegral,
                "memberSumIntegral", c.memberSumIntegral, "consumeVariety", c.consumeVariety, "loopCount", c.loops.size());
    }

    static String from(Req r) {
        return r.str("startTime").isEmpty() ? r.str("createTime") : r.str("startTime");
    }

    static Object memberRecords(Store s, Req r, String kind) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Record c : s.records)
            if (c.memberId == r.num("memberId") && c.kind.equals(kind) && Store.within(c.createTime, from(r), r.str("endTime")))
                rows.add(row(s, c));
        rows.sort((a, b) -> ((String) b.get("createTime")).compareTo((String) a.get("createTime")));
        return Store.page(r, rows);
    }

    /** A dealer's deductions of members' points. */
    static Object dealerRecords(Store s, Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Record c : s.records)
            if (c.agencyId == r.num("agencyId") && c.kind.equals("consume") && Store.within(c.createTime, from(r), r.str("endTime")))
                rows.add(row(s, c));
        rows.sort((a, b) -> ((String) b.get("createTime")).compareTo((String) a.get("createTime")));
        return Store.page(r, rows);
    }

    /** Deductions of second-level dealers' points: by firstId (the deducting dealer) or agencyId (the second-level one). */
    static Object exchangeRecords(Store s, Req r) {
        boolean byFirst = r.get("firstId") != null;
        int id = byFirst ? r.num("firstId") : r.num("agencyId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Exchange e : s.exchanges) {
            if ((byFirst ? e.firstId : e.secondId) != id || !Store.within(e.createTime, from(r), r.str("endTime"))) continue;
            Dealer second = s.dealer(e.secondId);
            rows.add(0, m("id", e.id, "createTime", e.createTime, "agencyName", s.dealer(e.firstId).name,
                    "memberName", second.name, "memberNumber", second.uuid, "consumeIntegral", e.integral,
                    "remarks", e.remark, "memberAvailableIntegral", e.availableAfter, "memberSumIntegral", e.sumAfter,
                    "consumeVariety", "0", "loopCount", 0));
        }
        return Store.page(r, rows);
    }

    static Object recordLoops(Store s, Req r) {
        for (Record c : s.records) {
            if (c.id != r.num("consumeId")) continue;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String v : c.loops) {
                Loop l = s.loop(v);
                Product p = s.product(l.productId);
                rows.add(m("wlid", p.wlid, "wlph", p.wlph, "loopShowValue", l.showValue, "proNum", l.proNum));
            }
            return rows;
        }
        throw new No("没有该记录");
    }

    static Object memberAtDealer(Store s, Req r) {
        Dealer d = s.dealer(r.num("agencyId"));
        if (d == null) throw new No("经销商不存在");
        Member mb = s.memberByNum(r.num("memberNum"));
        if (mb == null) throw new No("没有查询到此会员");
        Binding b = s.binding(mb.id, d.id, false);
        return m("id", mb.id, "integralDetails", b == null ? 0 : b.integral, "nickname", mb.nickname, "memberNum", mb.memberNum);
    }

    /** secondId here is the second-level dealer's number (uuid); the reply's id is its internal id. */
    static Object secondOfFirst(Store s, Req r) {
        Dealer second = s.dealerByUuid(r.num("secondId"));
        if (second == null) throw new No("没有查询到此经销商");
        if (second.supId != r.num("firstId")) throw new No("该经销商不是您的二级经销商");
        return m("id", second.id, "integralDetails", second.surplusIntegral, "nickname", second.name, "uuid", second.uuid);
    }

    static int amount(Req r) {
        int n;
        try {
            n = Integer.parseInt(r.str("integral"));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1) throw new No("请输入正确的积分");
        if (r.str("remark").isEmpty()) throw new No("请输入兑换理由");
        return n;
    }

    static Object deductMember(Store s, Req r) {
        int n = amount(r);
        Member mb = s.member(r.num("memberId"));
        if (mb == null || mb.cancelled) throw new No("没有查询到此会员");
        Binding b = s.binding(mb.id, r.num("agencyId"), false);
        if (b == null || b.integral < n) throw new No("积分不足");
        b.integral -= n;
        b.conTotalIntegral += n;
        Record rec = record(s, "consume", b, n, r.str("remark"), "0", Collections.<String>emptyList());
        r.msg = "兑换成功";
        return m("id", rec.id, "integralDetails", b.integral);
    }

    static Object deductSecond(Store s, Req r) {
        int n = amount(r);
        Dealer second = s.dealer(r.num("secondId"));
        if (second == null || second.supId != r.num("firstId")) throw new No("该经销商不是您的二级经销商");
        if (second.surplusIntegral < n) throw new No("积分不足");
        second.surplusIntegral -= n;
        Exchange e = new Exchange();
        e.id = s.nextId();
        e.firstId = second.supId;
        e.secondId = second.id;
        e.integral = n;
        e.remark = r.str("remark");
        e.createTime = Store.now();
        e.sumAfter = second.sumIntegral;
        e.availableAfter = second.surplusIntegral;
        s.exchanges.add(e);
        r.msg = "兑换成功";
        return m("id", e.id, "integralDetails", second.surplusIntegral);
    }

    static Object gains(Store s, Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Gain g : s.gains)
            if (g.agencyId == r.num("agencyId"))
                rows.add(0, m("id", g.id, "name", g.name, "consumeIntegral", g.consumeIntegral, "createTime", g.createTime));
        return Store.page(r, rows);
    }

    static Object gainLoops(Store s, Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Gain g : s.gains) {
            if (g.id != r.num("id")) continue;
            for (String v : g.loops) {
                Loop l = s.loop(v);
                rows.add(m("show_value", l.showValue, "credit_count", s.product(l.productId).creditCount));
            }
        }
        return Store.page(r, rows);
    }
}
