// Stand-in for the cable maker's backend: dealers' relations. A member's dealers, special-member
// applications and special members, a dealer's members, child accounts, first- and second-level dealers.
package cableserver;

import cableserver.CableServer.No;
import cableserver.CableServer.Req;
import cableserver.CableServer.Route;
import cableserver.Store.Binding;
import cableserver.Store.Child;
import cableserver.Store.Dealer;
import cableserver.Store.Examine;
import cableserver.Store.Member;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static cableserver.Store.m;

class Dealers {

    static void add(Map<String, Route> routes) {
        routes.put("/gpAgencyInform/selectByMemberId", Dealers::dealersOfMember);
        routes.put("/gpExamine/insert", Dealers::apply);
        routes.put("/gpExamine/getExamineList", Dealers::applications);
        routes.put("/gpExamine/updateState", Dealers::decide);
        routes.put("/gpAppMember/selectByAgencyId", Dealers::membersOfDealer);
        routes.put("/GpAgencyMemberBind/cancelSpecial", Dealers::cancelSpecial);
        routes.put("/GpAgencyMemberBind/insertSpecialMeber", Dealers::addSpecial);
        routes.put("/gpAgencyInform/getChildAccount", Dealers::childAccounts);
        routes.put("/GpAppUser/saveAgencyChildUser", Dealers::addChild);
        routes.put("/GpAppUser/saveAgencyChildUserPassWord", Dealers::childPassword);
        routes.put("/GpAppUser/deleteAgencyChildUser", Dealers::deleteChild);
        routes.put("/agencySecond/selectFirstList", (s, r) -> relatives(s, r, true));
        routes.put("/agencySecond/selectSecondList", (s, r) -> relatives(s, r, false));
    }

    static Object dealersOfMember(Store s, Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Binding b : s.bindings)
            if (b.memberId == r.num("memberId"))
                rows.add(m("id", b.agencyId, "name", s.dealer(b.agencyId).name, "isSpecial", b.isSpecial,
                        "integral", b.integral, "obTotalIntegral", b.obTotalIntegral, "conTotalIntegral", b.conTotalIntegral));
        return Store.page(r, rows);
    }

    static Object apply(Store s, Req r) {
        Dealer d = s.dealer(r.num("agencyId"));
        Member mb = s.member(r.num("memberId"));
        if (d == null || mb == null || mb.cancelled) throw new No("经销商或会员不存在");
        if (r.str("realName").isEmpty() || r.str("idCard").isEmpty()) throw new No("请填写真实姓名和身份证号");
        Binding b = s.binding(mb.id, d.id, true);
        if ("1".equals(b.isSpecial)) throw new No("申请审核中，请勿重复申请");
        if ("2".equals(b.isSpecial)) throw new No("您已是该经销商的特定会员");
        Examine e = new Examine();
        e.examineId = s.nextId();
        e.agencyId = d.id;
        e.memberId = mb.id;
        e.realName = r.str("realName");
        e.idCard = r.str("idCard");
        e.createTime = Store.now();
        s.examines.add(e);
        b.isSpecial = "1";
        b.realName = e.realName;
        b.idCard = e.idCard;
        r.msg = "申请成功";
        return m("examineId", e.examineId);
    }

    static Object applications(Store s, Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Examine e : s.examines)
            if (e.agencyId == r.num("agencyId") && Store.within(e.createTime, r.str("createTime"), r.str("endTime")))
                rows.add(0, m("examineId", e.examineId, "examineState", e.examineState, "memberNum", s.member(e.memberId).memberNum,
                        "realName", e.realName, "idCard", e.idCard, "createTime", e.createTime));
        return Store.page(r, rows);
    }

    static Object decide(Store s, Req r) {
        String state = r.str("state");
        if (!state.equals("2") && !state.equals("3")) throw new No("审核状态错误");
        for (Examine e : s.examines) {
            if (e.examineId != r.num("id")) continue;
            if (!"1".equals(e.examineState)) throw new No("该申请已处理");
            e.examineState = state;
            s.binding(e.memberId, e.agencyId, true).isSpecial = state;
            r.msg = "2".equals(state) ? "已通过" : "已拒绝";
            return "";
        }
        throw new No("没有该申请");
    }

    /** isSpecial "1": the special members; "0": the others. sortType 1/2/3 = obTotal/integral/conTotal, sortMode "1" ascending. */
    static Object membersOfDealer(Store s, Req r) {
        List<Binding> list = new ArrayList<>();
        boolean special = "1".equals(r.str("isSpecial"));
        for (Binding b : s.bindings)
            if (b.agencyId == r.num("agencyId") && "2".equals(b.isSpecial) == special && !s.member(b.memberId).cancelled)
                list.add(b);
        int type = r.num("sortType");
        if (type >= 1 && type <= 3) {
            Comparator<Binding> c = Comparator.comparingInt(b -> type == 1 ? b.obTotalIntegral : type == 2 ? b.integral : b.conTotalIntegral);
            list.sort("1".equals(r.str("sortMode")) ? c : c.reversed());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Binding b : list) {
            Member mb = s.member(b.memberId);
            rows.add(m("id", mb.id, "name", mb.nickname, "number", mb.memberNum, "obTotalIntegral", b.obTotalIntegral,
                    "integral", b.integral, "conTotalIntegral", b.conTotalIntegral, "realName", b.realName, "idCard", b.idCard,
                    "isSpecial", b.isSpecial));
        }
        return Store.page(r, rows);
    }

    static Object cancelSpecial(Store s, Req r) {
        Binding b = s.binding(r.num("memberId"), r.num("agencyId"), false);
        if (b == null || !"2".equals(b.isSpecial)) throw new No("该会员不是特定会员");
        b.isSpecial = "0";
        r.msg = "取消成功";
        return "";
    }

    static Object addSpecial(Store s, Req r) {
        Dealer d = s.dealer(r.num("agencyId"));
        if (d == null) throw new No("经销商不存在");
        Member mb = s.memberByNum(r.num("memberNumber"));
        if (mb == null) throw new No("没有查询到此会员");
        Binding b = s.binding(mb.id, d.id, true);
        if ("2".equals(b.isSpecial)) throw new No("该会员已是特定会员");
        b.isSpecial = "2";
        for (Examine e : s.examines)
            if (e.agencyId == d.id && e.memberId == mb.id && "1".equals(e.examineState)) e.examineState = "2";
        r.msg = "添加成功";
        return "";
    }

    static Object childAccounts(Store s, Req r) {
        Dealer d = s.dealer(r.num("id"));
        if (d == null) throw new No("经销商不存在");
        List<Map<String, Object>> users = new ArrayList<>();
        for (Child c : s.children)
            if (c.agencyId == d.id)
                users.add(m("id", c.id, "account", c.phone, "enabled", c.enabled, "createTime", c.createTime));
        return m("accountNum", d.accountNum, "userList", users);
    }

    static Object addChild(Store s, Req r) {
        Dealer d = s.dealer(r.num("agencyId"));
        if (d == null) throw new No("经销商不存在");
        String phone = r.str("account");
        if (!phone.matches("1\\d{10}")) throw new No("请输入正确的手机号");
        if (s.account(phone) != null) throw new No("该手机号码已注册");
        if (!r.str("password").matches(Accounts.PASSWORD_RULE)) throw new No("密码须为6-20位字母和数字组合");
        int used = 0;
        for (Child c : s.children) if (c.agencyId == d.id) used++;
        if (used >= d.accountNum) throw new No("子账号数量已达上限");
        Child c = new Child();
        c.id = s.nextId();
        c.agencyId = d.id;
        c.phone = phone;
        c.password = r.str("password");
        c.createTime = Store.now();
        s.children.add(c);
        r.msg = "添加成功";
        return m("id", c.id);
    }

    static Child child(Store s, Req r) {
        for (Child c : s.children) if (c.id == r.num("id") && c.agencyId == r.num("agencyId")) return c;
        throw new No("没有该子账号");
    }

    static Object childPassword(Store s, Req r) {
        Child c = child(s, r);
        if (!r.str("password").matches(Accounts.PASSWORD_RULE)) throw new No("密码须为6-20位字母和数字组合");
        c.password = r.str("password");
        r.msg = "修改成功";
        return "";
    }

    static Object deleteChild(Store s, Req r) {
        s.children.remove(child(s, r));
        r.msg = "重置成功";
        return "";
    }

    /** first: a second-level dealer's first-level dealer (secondId); otherwise a dealer's second-level dealers (firstId). */
    static Object relatives(Store s, Req r, boolean first) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Dealer second = s.dealer(r.num("secondId"));
        for (Dealer d : s.dealers)
            if (first ? second != null && d.id == second.supId : d.supId != 0 && d.supId == r.num("firstId"))
                rows.add(m("id", d.id, "name", d.name, "uuid", d.uuid, "clerkname", d.clerkname, "phone", d.phone,
                        "address", d.address, "sum_integral", d.sumIntegral, "surplus_integral", d.surplusIntegral));
        return Store.page(r, rows);
    }
}
