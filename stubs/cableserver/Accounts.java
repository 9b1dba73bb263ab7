// Stand-in for the cable maker's backend: accounts (login, SMS and image codes, register, password,
// cancellation), profiles of every user type, notices and the version record.
package cableserver;

import cableserver.CableServer.No;
import cableserver.CableServer.Req;
import cableserver.CableServer.Route;
import cableserver.Store.Account;
import cableserver.Store.Child;
import cableserver.Store.Dealer;
import cableserver.Store.Inspector;
import cableserver.Store.Member;
import cableserver.Store.Notice;
import cableserver.Store.Version;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static cableserver.Store.m;

/**
 * Serves the account paths that add puts into the route map, each handler taking the shared Store
 * and the request's Req. A handler rejects by throwing No with the message to show, or sets r.msg
 * and returns the reply's data, built as maps by m. Both login paths go through loginAccount,
 * which refuses unknown phones and child accounts whose enabled is not "1". The token then gives a
 * child account its dealer's id as userId. An image code is checked against the entry keyed by
 * time and is removed once it matches.
 */
class Accounts {

    static final String PASSWORD_RULE = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";

    static void add(Map<String, Route> routes) {
        routes.put("/version/getNewVersion", Accounts::newVersion);
        routes.put("/api/appToken", Accounts::appToken);
        routes.put("/api/appVeriCodeToken", Accounts::veriCodeToken);
        routes.put("/gpAppMember/selectById", Accounts::memberProfile);
        routes.put("/gpAgencyInform/get", (s, r) -> dealerProfile(s, r.num("id")));
        routes.put("/gpAgencyInform/getById", (s, r) -> dealerProfile(s, r.num("agncyId")));
        routes.put("/gpCounterfeit/selectById", Accounts::inspectorProfile);
        routes.put("/GpAppUser/app/phoneIsRight", Accounts::phoneIsRight);
        routes.put("/GpAppUser/app/veriCode", Accounts::veriCode);
        routes.put("/imgcode/loadImgCode", Accounts::imageCode);
        routes.put("/GpAppUser/app/register", Accounts::register);
        routes.put("/GpAppUser/app/updatePassword", Accounts::updatePassword);
        routes.put("/GpAppUser/logout", Accounts::logout);
        routes.put("/GpAppUser/app/updateInformation", Accounts::updateInformation);
        routes.put("/gpMessageInfo/getByUserType", Accounts::notices);
    }

    static Object newVersion(Store s, Req r) {
        Version last = null;
        for (Version v : s.versions) if (r.str("system").isEmpty() || v.system.equals(r.str("system"))) last = v;
        if (last == null) throw new No("没有版本信息");
        return m("version", last.version, "catalog", last.catalog, "content", last.content);
    }

    /** The login reply of an account: a child account logs in as its dealer (userId = the dealer's id). */
    static Object token(Account a) {
        String type = a instanceof Member ? "1" : a instanceof Inspector ? "3" : "2";
        int userId = a instanceof Child ? ((Child) a).agencyId : a.id;
        return m("userType", type, "token", UUID.randomUUID().toString(), "userId", userId,
                "isChild", a instanceof Child ? "1" : "0");
    }

    static Account loginAccount(Store s, String phone) {
        Account a = s.account(phone);
        if (a == null) throw new No("该账号不存在");
        if (a instanceof Child && !"1".equals(((Child) a).enabled)) throw new No("该子账号已停用");
        return a;
    }

    static Object appToken(Store s, Req r) {
        Account a = loginAccount(s, r.str("loginName"));
        if (!a.password.equals(r.str("password"))) throw new No("密码错误");
        r.msg = "登录成功";
        return token(a);
    }

    static Object veriCodeToken(Store s, Req r) {
        Account a = loginAccount(s, r.str("phone"));
        if (!s.takeSms(r.str("phone"), r.str("veriCode"))) throw new No("验证码错误或已失效");
        r.msg = "登录成功";
        return token(a);
    }

    static Object memberProfile(Store s, Req r) {
        Member mb = s.member(r.num("id"));
        if (mb == null || mb.cancelled) throw new No("用户不存在");
        String special = "0";
        for (Store.Binding b : s.bindings) if (b.memberId == mb.id && "2".equals(b.isSpecial)) special = "1";
        return m("id", mb.id, "memberNum", mb.memberNum, "nickname", mb.nickname, "telephone", mb.phone,
                "realName", mb.realName, "idCard", mb.idCard, "province", mb.province, "city", mb.city,
                "area", mb.area, "memberAddress", mb.memberAddress, "totalResidualIntegral", s.residual(mb),
                "integralObtainCount", s.count(mb, "obtain"), "integralConmuseCount", s.count(mb, "consume"),
                "isSpecial", special, "supId", 0);
    }

    static Object dealerProfile(Store s, int id) {
        Dealer d = s.dealer(id);
        if (d == null) throw new No("经销商不存在");
        return m("id", d.id, "uuid", d.uuid, "name", d.name, "phone", d.phone, "supId", d.supId,
                "clerkname", d.clerkname, "address", d.address, "areaOneName", d.areaOneName,
                "areaTwoName", d.areaTwoName, "areaThreeName", d.areaThreeName, "accountNum", d.accountNum,
                "sum_integral", d.sumIntegral, "surplus_integral", d.surplusIntegral, "isSpecial", "0");
    }

    static Object inspectorProfile(Store s, Req r) {
        Inspector i = s.inspector(r.num("id"));
        if (i == null) throw new No("用户不存在");
        return m("id", i.id, "counterfeitNum", i.counterfeitNum, "name", i.name, "phone", i.phone,
                "department", i.department, "supId", 0);
    }

    static Object phoneIsRight(Store s, Req r) {
        if (s.account(r.str("phone")) != null) throw new No("该手机号已被注册");
        r.msg = "该手机号未注册";
        return "";
    }

    static Object veriCode(Store s, Req r) {
        String phone = r.str("phone");
        if (!phone.matches("1\\d{10}")) throw new No("请输入正确的手机号");
        if (r.get("code") != null || r.get("time") != null) {
            String text = s.images.get(r.str("time"));
            if (text == null) throw new No("图形验证码已失效，请刷新");
            if (!text.equalsIgnoreCase(r.str("code"))) throw new No("图形验证码错误");
            s.images.remove(r.str("time"));
        }
        r.msg = "验证码已发送";
        return s.issueSms(phone);
    }

    static Object imageCode(Store s, Req r) {
        String time = s.issueImage();
        return m("code", Base64.getEncoder().encodeToString(png(s.images.get(time))), "time", time);
    }

    /** A small PNG of the text, drawn headless. */
    static byte[] png(String text) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 100, 40);
        Random rnd = new Random();
        g.setStroke(new BasicStroke(1f));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(rnd.nextInt(0xFFFFFF)));
            g.drawLine(rnd.nextInt(100), rnd.nextInt(40), rnd.nextInt(100), rnd.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(120)));
            g.drawString(String.valueOf(text.charAt(i)), 8 + i * 22, 29 + rnd.nextInt(5) - 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static Object register(Store s, Req r) {
        String phone = r.str("phone");
        if (!phone.matches("1\\d{10}")) throw new No("请输入正确的手机号");
        if (s.account(phone) != null) throw new No("该手机号已被注册");
        if (!s.takeSms(phone, r.str("veriCode"))) throw new No("验证码错误或已失效");
        if (!r.str("password").matches(PASSWORD_RULE)) throw new No("密码须为6-20位字母和数字组合");
        Member mb = new Member();
        mb.id = s.nextId();
        for (Member x : s.members) mb.memberNum = Math.max(mb.memberNum, x.memberNum);
        mb.memberNum++;
        mb.phone = phone;
        mb.password = r.str("password");
        mb.nickname = "会员" + phone.substring(7);
        mb.createTime = Store.now();
        s.members.add(mb);
        r.msg = "注册成功";
        return m("userId", mb.id, "memberNum", mb.memberNum);
    }

    static Object updatePassword(Store s, Req r) {
        Account a = s.account(r.str("phone"));
        if (a == null) throw new No("该手机号未注册");
        if (!s.takeSms(r.str("phone"), r.str("veriCode"))) throw new No("验证码错误或已失效");
        if (!r.str("password").matches(PASSWORD_RULE)) throw new No("密码须为6-20位字母和数字组合");
        a.password = r.str("password");
        r.msg = "修改成功";
        return "";
    }

    /** Account cancellation: the member can no longer log in and the phone counts as unregistered. */
    static Object logout(Store s, Req r) {
        Account a = s.account(r.str("phone"));
        if (a == null) throw new No("该手机号未注册");
        if (!(a instanceof Member)) throw new No("只有会员账号可以注销");
        ((Member) a).cancelled = true;
        r.msg = "注销成功";
        return "";
    }

    static Object updateInformation(Store s, Req r) {
        if (!"1".equals(r.str("userType"))) throw new No("只能修改会员资料");
        Member mb = s.memberByPhone(r.str("telephone"));
        if (mb == null) throw new No("用户不存在");
        if (r.str("nickname").isEmpty()) throw new No("请输入昵称");
        mb.nickname = r.str("nickname");
        if (r.get("realName") != null) mb.realName = r.str("realName");
        if (r.get("idCard") != null) mb.idCard = r.str("idCard");
        if (r.get("province") != null) mb.province = r.str("province");
        if (r.get("city") != null) mb.city = r.str("city");
        if (r.get("area") != null) mb.area = r.str("area");
        if (r.get("memberAddress") != null) mb.memberAddress = r.str("memberAddress");
        r.msg = "修改成功";
        return "";
    }

    static Object notices(Store s, Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Notice n : s.notices)
            if (n.userType.equals(r.str("userType")) && Store.within(n.sendTime, r.str("sendStarTime"), r.str("sendEndTime")))
                rows.add(m("sendTime", n.sendTime, "content", n.content));
        rows.sort((a, b) -> ((String) b.get("sendTime")).compareTo((String) a.get("sendTime")));
        return Store.page(r, rows);
    }
}
