// Stand-in for the lending platform's API server: its endpoints, answering in the shapes the app reads.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import stubs.api.ApiServer.Answer;
import stubs.api.ApiServer.Fail;
import stubs.api.ApiServer.Handler;
import stubs.api.ApiServer.Req;
import stubs.api.Store.Bank;
import stubs.api.Store.Card;
import stubs.api.Store.Coupon;
import stubs.api.Store.Investment;
import stubs.api.Store.Loan;
import stubs.api.Store.Member;
import stubs.api.Store.Row;

/**
 * The endpoints by path. Lists page by "page" (from 1) and "epage" (rows, 20 by default); without
 * "page" a list is whole. Member endpoints need login_token; trust endpoints an opened account.
 */
class Api {
    private static final String PHONE = "1\\d{10}";
    private static final String DIGITS = "0123456789";

    final Map<String, Handler> handlers = new HashMap<>();
    private final Store s;

    Api(Store store) {
        s = store;
        Map<String, Handler> h = handlers;
        h.put("/phone/index/index", this::home);
        h.put("/phone/tender/index", this::loans);
        h.put("/phone/tender/investData", r -> loan(loanOf(r), r.member));
        h.put("/phone/tender/investInterest", this::interest);
        h.put("/phone/tender/info", this::loanInfo);
        h.put("/phone/tender/safe", this::safe);
        h.put("/phone/tender/img", this::pictures);
        h.put("/phone/tender/tenderList", this::tenderList);
        h.put("/phone/tender/myTenderList", this::myTenders);
        h.put("/phone/tender/tenderInfo", this::tenderInfo);
        h.put("/phone/tender/getRepayDetail", this::repayDetail);
        h.put("/phone/member/login", this::login);
        h.put("/phone/public/sendSms", this::sendSms);
        h.put("/phone/public/reg", this::register);
        h.put("/phone/member/editRecoverPwd", this::recoverPassword);
        h.put("/phone/member/editPwd", this::changePassword);
        h.put("/phone/member/changename", this::changeName);
        h.put("/phone/member/memberCenter", r -> account(me(r), r));
        h.put("/phone/member/updateVersion", r -> obj("version", s.version.version, "version_name", s.version.name,
                "content", s.version.content, "url", r.base + "/download/" + s.version.file));
        h.put("/phone/member/accountLog", this::accountLog);
        h.put("/phone/member/messageLog", this::messageLog);
        h.put("/phone/message/messageRead", this::messageRead);
        h.put("/phone/member/sign/index", r -> sign(me(r)));
        h.put("/phone/member/sign", this::signIn);
        h.put("/phone/spread/mySpreadAll", this::spread);
        h.put("/phone/articles/noticeList", this::notices);
        h.put("/phone/credit/specialcreditlog", this::news);
        h.put("/phone/register/bankInfo", this::banks);
        h.put("/phone/common/getProvinceCity", this::areas);
        h.put("/phone/common/member/advise", this::advise);
        h.put("/phone/approve/sendApproveEmail", this::sendEmail);
        h.put("/phone/approve/approveEmail", this::bindEmail);
        h.put("/phone/approve/resetPhone", this::checkOldPhone);
        h.put("/phone/approve/approvePhone", this::bindNewPhone);
        h.put("/phone/bank/index", r -> obj("is_bind", s.cardsOf(me(r).id).isEmpty() ? 0 : 1, "bank_info", cards(me(r), r)));
        h.put("/phone/bounty/list", this::coupons);
        h.put("/wechat/member/avatarSubmit", this::avatar);
        h.put("/phone/trust/register", this::openAccount);
        h.put("/phone/trust/sendSmsCode", this::sendBankSms);
        h.put("/phone/trust/bindBankCard", this::bindCard);
        h.put("/phone/trust/unBindBankCard", r -> obj("url", page(r, "unbind", cardHolder(r))));
        h.put("/phone/trust/resetPassword", r -> obj("url", page(r, "paypwd", opened(r))));
        h.put("/phone/trust/tender", this::buy);
        h.put("/phone/trust/recharge", this::recharge);
        h.put("/phone/trust/withdraw", this::withdraw);
        h.put("/phone/trust/accountBalance", r -> obj("data", obj("withdraw_balance", Store.money(opened(r).balance))));
        h.put("/phone/trust/merDirectTransfer", this::useCashCoupon);
        h.put("/phone/trust/trustLogin", this::trustAccount);
    }

    // ---- helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], ApiServer.GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static Member me(Req r) throws Fail {
        if (r.member == null) throw new Fail(401, "请先登录");
        return r.member;
    }

    private static Member opened(Req r) throws Fail {
        Member m = me(r);
        if (!m.opened) throw new Fail("请先开通存管账户");
        return m;
    }

    private Member cardHolder(Req r) throws Fail {
        Member m = opened(r);
        if (s.cardsOf(m.id).isEmpty()) throw new Fail("请先绑定银行卡");
        return m;
    }

    private static double num(Req r, String key, String label) throws Fail {
        try {
            return Double.parseDouble(r.get(key));
        } catch (NumberFormatException e) {
            throw new Fail("请输入正确的" + label);
        }
    }

    private static <T> List<T> page(Req r, List<T> all) {
        if (r.get("page").isEmpty()) return all;
        int page = Math.max(1, Integer.parseInt(r.get("page")));
        int size = r.get("epage").isEmpty() ? 20 : Integer.parseInt(r.get("epage"));
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static String plain(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String mask(String text, int head, int tail) {
        if (text == null || text.length() <= head + tail) return text;
        return text.substring(0, head) + "****" + text.substring(text.length() - tail);
    }

    /** URL of a custodian-bank page for m. */
    private static String page(Req r, String action, Member m) {
        return r.base + "/trust/page/" + action + "?t=" + m.token;
    }

    /** URL of the custodian bank's receipt page showing text. */
    private static String receipt(Req r, String text) {
        return r.base + "/trust/page/result?msg=" + enc(text);
    }

    private static String repayName(String type) {
        switch (type) {
            case "3": return "到期本息";
            case "4": return "按月付息";
            case "5": return "按天计息到期还本息";
            default: return "等额本息";
        }
    }

    private static boolean isToday(String date) {
        return LocalDate.now().format(Store.DAY).equals(date);
    }

    private boolean usable(Coupon c) {
        return c.status == 2 && !LocalDate.parse(c.end_time, Store.DAY).isBefore(LocalDate.now());
    }

    private Coupon coupon(Member m, String id, int type) throws Fail {
        for (Coupon c : s.coupons) {
            if (c.bounty_id.equals(id) && c.member_id.equals(m.id) && c.type == type && usable(c)) return c;
        }
        throw new Fail("红包不可用");
    }

    // ---- loans

    private Loan loanOf(Req r) throws Fail {
        Loan l = s.loan(r.get("loan_id"));
        if (l == null) throw new Fail("该项目不存在");
        return l;
    }

    private int investState(Investment i) {
        if (s.loan(i.loan_id).wait > 0) return -2;
        for (Row row : i.rows) {
            if (row.status != 1) return 1;
        }
        return 2;
    }

    /** A LoanBean; balance_amount is the member's balance (0 without one). */
    JsonObject loan(Loan l, Member m) {
        return obj("id", l.id, "name", l.name, "type", l.type, "category_id", l.category_id, "amount", Store.money(l.amount),
                "apr", l.apr, "additional_apr", l.additional_apr, "period", l.period, "repay_type", l.repay_type,
                "repay_type_name", repayName(l.repay_type), "progress", (float) Math.floor((l.amount - l.wait) * 100 / l.amount),
                "remain_amount", Store.money(l.wait), "wait_amount", l.wait, "tender_amount_min", l.min, "tender_amount_max", l.max,
                "is_preview", l.is_preview, "remark", l.remark, "status", l.wait > 0 ? "1" : "3", "balance_amount", m == null ? 0 : m.balance);
    }

    private JsonObject home(Req r) {
        JsonArray banners = new JsonArray(), loans = new JsonArray();
        for (Store.Banner b : s.banners) {
            banners.add(obj("image", r.base + "/img/banner_" + b.id + ".png", "jumpurl", r.base + "/activity/banner.html?id=" + b.id));
        }
        for (Loan l : s.loans) {
            if (l.priority == 1 && l.is_preview == 0 && l.wait > 0) loans.add(loan(l, r.member));
        }
        double sum = 0;
        for (Investment i : s.investments) sum += i.amount;
        int unread = 0;
        for (Store.Message m : s.messages) {
            if (r.member != null && m.member_id.equals(r.member.id) && m.status == 1) unread++;
        }
        return obj("banner", banners, "loan", loans, "reg_bountry_amount", plain(giftAmount()),
                "member_count", String.valueOf(s.members.size()), "tender_sum", Store.money(sum / 10000), "message_count", unread);
    }

    double giftAmount() {
        double sum = 0;
        for (Coupon c : s.gift) sum += c.amount;
        return sum;
    }

    /** loan_type "priority" or a loan type; the tab's first loan (first=1) heads page 1 as first_loan. */
    private JsonObject loans(Req r) {
        String type = r.get("loan_type");
        List<Loan> tab = new ArrayList<>();
        Loan first = null;
        for (Loan l : s.loans) {
            if ("priority".equals(type) ? l.priority == 1 : type.equals(l.type)) {
                if (first == null && l.first == 1) first = l;
                else tab.add(l);
            }
        }
        JsonArray items = new JsonArray();
        for (Loan l : page(r, tab)) items.add(loan(l, r.member));
        boolean top = r.get("page").isEmpty() || "1".equals(r.get("page"));
        return obj("first_loan", first != null && top ? loan(first, r.member) : null, "loan_items", items);
    }

    /** additional_apr (loan detail) or award_scale (buy page) is the extra rate. */
    private JsonObject interest(Req r) throws Fail {
        double amount = num(r, "amount", "投资金额"), apr = num(r, "apr", "年化收益率");
        double extra = r.has("additional_apr") ? num(r, "additional_apr", "加息") : r.has("award_scale") ? num(r, "award_scale", "加息") : 0;
        int period = (int) num(r, "period", "期限");
        return obj("interest_total", Store.money(Store.interest(amount, apr, extra, period, r.get("repay_type"))));
    }

    /** LoanDetail; progress 1 = raising, 3 = full and repaying, 4 = repaid. */
    private JsonObject loanInfo(Req r) throws Fail {
        Loan l = loanOf(r);
        int progress = l.wait > 0 ? 1 : 4;
        for (Investment i : s.investments) {
            if (i.loan_id.equals(l.id) && investState(i) == 1) progress = 3;
        }
        return obj("company_name", l.company_name, "real_name", l.real_name, "account", mask(l.real_card, 3, 2),
                "progress", progress, "real_card", mask(l.real_card, 6, 4), "real_city", l.real_city,
                "is_company", l.is_company, "verify_admin_name", l.verify_admin_name,
                "balacne_amount", Store.money(l.wait), "background_invest", l.background_invest);
    }

    private JsonObject safe(Req r) throws Fail {
        Loan l = loanOf(r);
        JsonArray list = new JsonArray();
        for (int k = 0; k < l.pics.size(); k++) {
            String name = l.pics.get(k).name;
            list.add(obj("id", l.id + "_" + k, "name", name, "type", name));
        }
        return obj("fn_loan_pices", list);
    }

    private JsonObject pictures(Req r) throws Fail {
        String[] id = r.get("pic_id").split("_");
        Loan l = id.length == 2 ? s.loan(id[0]) : null;
        int k = l == null || !id[1].matches("\\d+") ? -1 : Integer.parseInt(id[1]);
        if (k < 0 || k >= l.pics.size()) throw new Fail("资料不存在");
        JsonArray list = new JsonArray();
        for (int n = 1; n <= l.pics.get(k).count; n++) {
            list.add(obj("imgurl", r.base + "/img/pic_" + l.id + "_" + k + "_" + n + ".png"));
        }
        return obj("total_pic_group", list);
    }

    /** The loan's purchases, newest first. */
    private JsonObject tenderList(Req r) throws Fail {
        Loan l = loanOf(r);
        List<JsonObject> rows = new ArrayList<>();
        for (Investment i : s.investments) {
            if (i.loan_id.equals(l.id)) {
                rows.add(0, obj("member_name", mask(s.memberById(i.member_id).phone, 3, 4), "add_time", i.add_time,
                        "amount", Store.money(i.amount)));
            }
        }
        return obj("loan_detail_invest_logs_list", page(r, rows));
    }

    /** status -2 = loan still raising, 1 = repaying, 2 = repaid. */
    private JsonObject myTenders(Req r) throws Fail {
        Member m = me(r);
        List<Investment> list = new ArrayList<>();
        for (Investment i : s.investmentsOf(m.id)) {
            if (r.get("status").equals(String.valueOf(investState(i)))) list.add(0, i);
        }
        JsonArray out = new JsonArray();
        for (Investment i : page(r, list)) out.add(investment(i));
        return obj("investList", out);
    }

    private JsonObject tenderInfo(Req r) throws Fail {
        Member m = me(r);
        for (Investment i : s.investmentsOf(m.id)) {
            if (i.id.equals(r.get("id"))) return investment(i);
        }
        throw new Fail("投资记录不存在");
    }

    /** An InvestInfoBean with its recover_list. */
    private JsonObject investment(Investment i) {
        Loan l = s.loan(i.loan_id);
        int yes = 0;
        JsonArray rows = new JsonArray();
        for (Row row : i.rows) {
            if (row.status == 1) yes++;
            rows.add(planRow(i, l, row));
        }
        return obj("tender_id", i.id, "loan_id", l.id, "category_id", l.category_id, "name", l.name, "loan_name", l.name,
                "amount", Store.money(i.amount), "period", String.valueOf(i.rows.size()), "period_yes", String.valueOf(yes),
                "apr", l.apr, "award_interest", Store.money(i.interest), "recover_income_all", Store.money(i.interest),
                "bounty_name", i.bounty_name, "repay_type", l.repay_type, "repay_type_name", repayName(l.repay_type),
                "loan_period", l.period, "term", l.period, "add_time", i.add_time, "success_time", i.add_time.substring(0, 10),
                "expire_time", i.rows.get(i.rows.size() - 1).time, "loan_status", investState(i) == 2 ? "1" : "0",
                "recover_list", rows);
    }

    /** A PayBackPlanBean; id is the investment's. */
    private static JsonObject planRow(Investment i, Loan l, Row row) {
        String total = Store.money(row.capital + row.interest);
        return obj("id", i.id, "loan_name", l.name, "period", String.valueOf(i.rows.size()), "period_no", String.valueOf(row.no),
                "amount", total, "recover_amount", total, "status", row.status, "recover_time", row.time);
    }

    /** type 2: the month of time (marked days and sums); 3: the day of time (its repayments). */
    private JsonObject repayDetail(Req r) throws Fail {
        Member m = me(r);
        LocalDate day;
        try {
            day = LocalDate.parse(r.get("time"), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (DateTimeParseException e) {
            throw new Fail("请输入正确的日期");
        }
        boolean month = "2".equals(r.get("type"));
        double total = 0, wait = 0, income = 0;
        JsonArray list = new JsonArray(), dates = new JsonArray();
        TreeSet<String> marked = new TreeSet<>();
        for (Investment i : s.investmentsOf(m.id)) {
            for (Row row : i.rows) {
                LocalDate t = LocalDate.parse(row.time, Store.DAY);
                if (month ? t.getYear() == day.getYear() && t.getMonth() == day.getMonth() : t.equals(day)) {
                    total += row.capital + row.interest;
                    if (row.status == 1) income += row.interest;
                    else wait += row.capital + row.interest;
                    marked.add(row.time);
                    list.add(planRow(i, s.loan(i.loan_id), row));
                }
            }
        }
        for (String d : marked) dates.add(obj("repay_dateymd", d));
        return obj("now_date", LocalDate.now().format(Store.DAY), "total_amount", Store.money(total), "wait_amount", Store.money(wait),
                "incom_amount", Store.money(income), "repay_list", list, "repay_date", dates);
    }

    // ---- sign-up, login, profile

    private JsonObject loginInfo(Member m) {
        return obj("id", m.id, "name", m.name, "phone", m.phone, "email", m.email, "login_token", m.token,
                "lastlogin_time", m.lastlogin_time, "trust_account", m.trust_account);
    }

    private JsonObject logIn(Member m) {
        m.token = s.random("0123456789abcdef", 32);
        m.logins++;
        m.lastlogin_time = LocalDateTime.now().format(Store.TIME);
        return loginInfo(m);
    }

    /** type 2: member_name + password; type 1: member_name + phoneCode (sent for "login"). */
    private Answer login(Req r) throws Fail {
        String phone = r.get("member_name");
        Member m = s.member(phone);
        if (m == null) throw new Fail("该手机号未注册");
        if ("1".equals(r.get("type"))) {
            if (!s.useCode(phone, "login", null, r.get("phoneCode"))) throw new Fail("验证码错误");
        } else if (!m.password.equals(r.get("password"))) {
            throw new Fail("密码错误");
        }
        return new Answer("登录成功", logIn(m));
    }

    /** type reg, login, pwd, reset (old phone) or approve (new phone); is_check=1 checks registration first. */
    private Answer sendSms(Req r) throws Fail {
        String phone = r.get("phone"), type = r.get("type");
        if (!phone.matches(PHONE)) throw new Fail("请输入正确的手机号");
        if (!Arrays.asList("reg", "login", "pwd", "reset", "approve").contains(type)) throw new Fail("短信类型不正确");
        if ("1".equals(r.get("is_check"))) {
            boolean fresh = "reg".equals(type) || "approve".equals(type);
            if (fresh && s.member(phone) != null) throw new Fail("该手机号已注册");
            if (!fresh && s.member(phone) == null) throw new Fail("该手机号未注册");
        }
        s.sendCode(phone, type);
        return new Answer("验证码已发送", null);
    }

    private static void checkPassword(String pwd) throws Fail {
        if (!pwd.matches("(?=.*\\d)(?=.*[A-Za-z])\\S{6,16}")) throw new Fail("密码须为6-16位，包含字母和数字");
    }

    private Answer register(Req r) throws Fail {
        String phone = r.get("phone"), referrer = r.get("referrer");
        if (!phone.matches(PHONE)) throw new Fail("请输入正确的手机号");
        if (s.member(phone) != null) throw new Fail("该手机号已注册");
        checkPassword(r.get("password"));
        Member by = null;
        for (Member m : s.members) {
            if (referrer.equals(m.invite) || referrer.equals(m.phone)) by = m;
        }
        if (!referrer.isEmpty() && by == null) throw new Fail("邀请人不存在");
        if (!s.useCode(phone, "reg", null, r.get("phone_code"))) throw new Fail("验证码错误");
        Member m = new Member();
        m.id = s.nextId();
        m.phone = phone;
        m.password = r.get("password");
        m.name = mask(phone, 3, 4);
        m.invite = s.random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        m.referrer = by == null ? null : by.id;
        m.reg_time = LocalDateTime.now().format(Store.TIME);
        s.members.add(m);
        for (Coupon g : s.gift) {
            Coupon c = ApiServer.GSON.fromJson(ApiServer.GSON.toJson(g), Coupon.class);
            c.bounty_id = s.nextId();
            c.member_id = m.id;
            c.end_time = LocalDate.now().plusDays(g.days).format(Store.DAY);
            s.coupons.add(c);
        }
        return new Answer("注册成功", logIn(m));
    }

    private Answer recoverPassword(Req r) throws Fail {
        Member m = s.member(r.get("username"));
        if (m == null) throw new Fail("该手机号未注册");
        newPassword(r);
        if (!s.useCode(m.phone, "pwd", null, r.get("code"))) throw new Fail("验证码错误");
        m.password = r.get("new_password");
        m.token = null;
        return new Answer("密码重置成功，请登录", null);
    }

    private static void newPassword(Req r) throws Fail {
        if (!r.get("new_password").equals(r.get("confirm_password"))) throw new Fail("两次输入的密码不一致");
        checkPassword(r.get("new_password"));
    }

    private Answer changePassword(Req r) throws Fail {
        Member m = me(r);
        if (!m.password.equals(r.get("password"))) throw new Fail("原密码错误");
        newPassword(r);
        m.password = r.get("new_password");
        m.token = null;
        return new Answer("密码修改成功，请重新登录", null);
    }

    private Answer changeName(Req r) throws Fail {
        Member m = me(r);
        String name = r.get("name");
        if (name.length() < 2 || name.length() > 16) throw new Fail("昵称须为2-16个字");
        m.name = name;
        return new Answer("昵称修改成功", null);
    }

    private Answer sendEmail(Req r) throws Fail {
        Member m = me(r);
        String email = r.get("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("请输入正确邮箱");
        for (Member o : s.members) {
            if (o != m && email.equalsIgnoreCase(o.email)) throw new Fail("该邮箱已被绑定");
        }
        s.sendCode(email, "email");
        return new Answer("验证码已发送至您的邮箱", null);
    }

    private Answer bindEmail(Req r) throws Fail {
        Member m = me(r);
        if (!s.useCode(r.get("email"), "email", null, r.get("code"))) throw new Fail("验证码错误");
        m.email = r.get("email");
        return new Answer("邮箱绑定成功", null);
    }

    /** Step 1 of a phone change: the code sent to the current phone ("reset"). */
    private Answer checkOldPhone(Req r) throws Fail {
        Member m = me(r);
        if (!m.phone.equals(r.get("phone"))) throw new Fail("请输入当前绑定的手机号");
        if (!s.useCode(m.phone, "reset", null, r.get("code"))) throw new Fail("验证码错误");
        m.phoneChecked = true;
        return new Answer("验证成功", null);
    }

    /** Step 2: the code sent to the new phone ("approve"); the member must log in again. */
    private Answer bindNewPhone(Req r) throws Fail {
        Member m = me(r);
        String phone = r.get("phone");
        if (!m.phoneChecked) throw new Fail("请先验证原手机号");
        if (s.member(phone) != null) throw new Fail("该手机号已注册");
        if (!s.useCode(phone, "approve", null, r.get("code"))) throw new Fail("验证码错误");
        m.phone = phone;
        m.phoneChecked = false;
        m.token = null;
        return new Answer("手机号更换成功，请重新登录", null);
    }

    private Answer avatar(Req r) throws Fail {
        Member m = me(r);
        Store.Upload u = r.files.get("avatar");
        if (u == null || u.data.length == 0) throw new Fail("请选择头像");
        String file = r.fileNames.get("avatar");
        String name = "avatar_" + m.id + "_" + s.nextId() + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".jpg");
        s.uploads.put(name, u);
        m.avatar = "/upload/" + name;
        return new Answer("头像上传成功", obj("avater", r.base + m.avatar));
    }

    private JsonArray cards(Member m, Req r) {
        JsonArray list = new JsonArray();
        for (Card c : s.cardsOf(m.id)) {
            list.add(obj("id", c.id, "bank_card_id", c.account, "bank_nid", c.bank_nid, "account", mask(c.account, 4, 4),
                    "name", s.bank(c.bank_nid).bank_name, "reserve_phone", c.reserve_phone,
                    "bank_img", r.base + "/img/bank_" + c.bank_nid + ".png"));
        }
        return list;
    }

    /** AccountInfoBean: total_amount = interest received, wait_income_amount = interest to come. */
    JsonObject account(Member m, Req r) {
        double waitCapital = 0, waitInterest = 0, earned = 0;
        for (Investment i : s.investmentsOf(m.id)) {
            for (Row row : i.rows) {
                if (row.status == 1) {
                    earned += row.interest;
                } else {
                    waitCapital += row.capital;
                    waitInterest += row.interest;
                }
            }
        }
        List<Card> cards = s.cardsOf(m.id);
        Card c = cards.isEmpty() ? null : cards.get(0);
        return obj("member_name", m.name, "avatar", m.avatar == null ? null : r.base + m.avatar,
                "balance_amount", Store.money(m.balance), "wait_income_amount", Store.money(waitInterest),
                "total_amount", Store.money(earned), "save_amount", Store.money(waitCapital),
                "amount_total", Store.money(m.balance + waitCapital + waitInterest),
                "is_open_bank", m.opened ? "1" : "0", "is_realname", m.real_name != null ? 1 : -1, "is_email", m.email != null ? 1 : -1,
                "trust_account", m.trust_account, "bank_account", c == null ? "" : mask(c.account, 4, 4),
                "bank_nid", c == null ? "" : c.bank_nid);
    }

    // ---- lists

    /** type tender, recharge, profit or draw; "all" or none gives every row. Newest first. */
    private JsonObject accountLog(Req r) throws Fail {
        Member m = me(r);
        String type = r.get("type");
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Log l : s.logs) {
            if (l.member_id.equals(m.id) && (type.isEmpty() || "all".equals(type) || type.equals(l.type))) {
                rows.add(0, obj("add_time", l.add_time, "name", l.name, "money", Store.money(l.money), "status", "1", "mark", l.mark));
            }
        }
        return obj("accountlist", page(r, rows));
    }

    private JsonObject messageLog(Req r) throws Fail {
        Member m = me(r);
        List<Store.Message> mine = new ArrayList<>();
        for (Store.Message msg : s.messages) {
            if (msg.member_id.equals(m.id)) mine.add(msg);
        }
        Collections.sort(mine, (a, b) -> Long.compare(b.send_time, a.send_time));
        JsonArray list = new JsonArray();
        for (Store.Message msg : page(r, mine)) {
            list.add(obj("id", msg.id, "member_name", m.name, "add_time", msg.send_time, "send_time", msg.send_time, "status", msg.status, "title", msg.title, "contents", msg.contents));
        }
        return obj("messageList", list);
    }

    private Answer messageRead(Req r) throws Fail {
        Member m = me(r);
        for (Store.Message msg : s.messages) {
            if (msg.id.equals(r.get("id")) && msg.member_id.equals(m.id)) {
                msg.status = 2;
                return new Answer("已读", null);
            }
        }
        throw new Fail("消息不存在");
    }

    private JsonObject notices(Req r) {
        JsonArray list = new JsonArray();
        for (Store.Notice n : page(r, s.notices)) {
            list.add(obj("id", n.id, "title", n.title, "add_time", n.add_time, "upd_time", n.add_time, "is_highlight", n.is_highlight,
                    "summary", n.summary, "type", 1));
        }
        return obj("noticelist", list);
    }

    private JsonObject news(Req r) {
        JsonArray list = new JsonArray();
        for (Store.Notice n : page(r, s.news)) {
            list.add(obj("add_time", n.add_time, "title", n.title, "jumpurl", r.base + "/news/news_details.html?id=" + n.id));
        }
        return obj("article_list", list);
    }

    private JsonObject banks(Req r) {
        JsonArray list = new JsonArray();
        for (Bank b : page(r, s.banks)) {
            list.add(obj("bank_nid", b.bank_nid, "bank_name", b.bank_name, "logo_url", r.base + "/img/bank_" + b.bank_nid + ".png",
                    "single_amount", b.single_amount, "daily_amount", b.daily_amount));
        }
        return obj("bank_list", list);
    }

    /** Provinces without areas_id, else the cities of that province. */
    private JsonObject areas(Req r) throws Fail {
        String id = r.get("areas_id");
        List<Store.Area> list = null;
        if (id.isEmpty() || "null".equals(id) || "0".equals(id)) list = s.areas;
        for (Store.Area a : s.areas) {
            if (a.id.equals(id)) list = a.cities;
        }
        if (list == null) throw new Fail("地区不存在");
        JsonArray out = new JsonArray();
        for (Store.Area a : list) out.add(obj("id", a.id, "name", a.name, "area_code", a.area_code));
        return obj("areas_list", out);
    }

    /** show_tender_bounty=1 lists investment coupons only; status filters (1 expired, 2 usable, 3 used). */
    private JsonObject coupons(Req r) throws Fail {
        Member m = me(r);
        JsonArray list = new JsonArray();
        for (Coupon c : s.coupons) {
            int status = c.status == 2 && !usable(c) ? 1 : c.status;
            if (!c.member_id.equals(m.id) || "1".equals(r.get("show_tender_bounty")) && c.type != 1
                    || r.has("status") && !r.get("status").equals(String.valueOf(status))) continue;
            list.add(obj("bounty_id", c.bounty_id, "name", c.name, "amount", plain(c.amount), "bounty_tender_min_money", plain(c.min),
                    "bounty_tender_period", String.valueOf(c.period), "end_time", c.end_time, "type", c.type, "status", status));
        }
        return obj("bountylist", list);
    }

    private Answer advise(Req r) throws Fail {
        Member m = me(r);
        if (r.get("content").isEmpty()) throw new Fail("请输入您的反馈意见");
        s.advices.add(m.phone + ": " + r.get("content"));
        return new Answer("感谢您的反馈", null);
    }

    // ---- sign-in and invitation

    private JsonObject sign(Member m) {
        String month = LocalDate.now().format(Store.DAY).substring(0, 8);
        int days = 0;
        for (String d : m.signs) {
            if (d.startsWith(month)) days++;
        }
        String last = m.signs.isEmpty() ? "" : m.signs.get(m.signs.size() - 1);
        return obj("credit_point", String.valueOf(m.points), "status", isToday(last) ? 1 : 0, "varies", String.valueOf(days), "latertime", last);
    }

    /** Once a day, 10 points. */
    private Answer signIn(Req r) throws Fail {
        Member m = me(r);
        if (!m.signs.isEmpty() && isToday(m.signs.get(m.signs.size() - 1))) throw new Fail("今天已签到，明天再来吧");
        m.signs.add(LocalDate.now().format(Store.DAY));
        m.points += 10;
        return new Answer("签到成功，积分+10", sign(m));
    }

    private JsonObject spread(Req r) throws Fail {
        Member m = me(r);
        return obj("share_icon", r.base + "/img/share.png", "share_pageUrl", r.base + "/invite/register.html?invite=" + m.invite,
                "share_title", "邀请好友，一起赚收益", "share_content", "注册即得" + plain(giftAmount()) + "元新手礼包，我的邀请码" + m.invite);
    }

    // ---- custodian bank

    private Bank checkCard(String nid, String account, String phone) throws Fail {
        Bank b = s.bank(nid);
        if (b == null) throw new Fail("请选择开户银行");
        if (!account.matches("\\d{12,19}")) throw new Fail("请输入正确的银行卡号");
        if (!phone.matches(PHONE)) throw new Fail("请输入正确的银行预留手机号");
        return b;
    }

    private void addCard(Member m, String nid, String account, String phone, String prov, String area) {
        Card c = new Card();
        c.id = s.nextId();
        c.member_id = m.id;
        c.bank_nid = nid;
        c.account = account;
        c.reserve_phone = phone;
        c.prov_id = prov;
        c.area_id = area;
        s.cards.add(c);
    }

    /** Opens m's custodian account with a first card once the input is valid and code() holds. */
    void open(Member m, String name, String cardId, String nid, String account, String phone, String prov, String area,
              BooleanSupplier code) throws Fail {
        if (m.opened) throw new Fail("您已开通存管账户");
        if (name.isEmpty()) throw new Fail("请输入姓名");
        if (!cardId.matches("\\d{17}[\\dXx]|\\d{15}")) throw new Fail("请输入正确的身份证号码");
        checkCard(nid, account, phone);
        if (!code.getAsBoolean()) throw new Fail("验证码错误");
        m.opened = true;
        m.real_name = name;
        m.card_id = cardId;
        m.trust_account = "6" + s.random(DIGITS, 15);
        addCard(m, nid, account, phone, prov, area);
    }

    /** Replaces m's cards by a new one once the input is valid and code() holds. */
    void bind(Member m, String nid, String account, String phone, String prov, String area, BooleanSupplier code) throws Fail {
        checkCard(nid, account, phone);
        if (!code.getAsBoolean()) throw new Fail("验证码错误");
        s.cards.removeIf(c -> c.member_id.equals(m.id));
        addCard(m, nid, account, phone, prov, area);
    }

    /** With the open-account form: opens it and answers the receipt URL as data; bare: data.url of the bank's form. */
    private Object openAccount(Req r) throws Fail {
        Member m = me(r);
        if (!r.has("real_name")) {
            if (m.opened) throw new Fail("您已开通存管账户");
            return obj("url", page(r, "register", m));
        }
        String phone = r.get("phone");
        open(m, r.get("real_name"), r.get("card_id"), r.get("bank_nid"), r.get("bank_card_id"), phone, r.get("prov_id"), r.get("area_id"),
                () -> s.useCode(phone, "trust1", r.get("sms_seq"), r.get("sms_code")));
        return new Answer("开户成功", receipt(r, "开户成功，存管账户 " + m.trust_account));
    }

    /** type 1 = open account, 3 = the current card's phone, 4 = a new card's phone; answers sms_seq. */
    private JsonObject sendBankSms(Req r) throws Fail {
        Member m = me(r);
        String phone = r.get("phone"), type = r.get("type");
        if (!phone.matches(PHONE)) throw new Fail("请输入正确的手机号码");
        if (!"1".equals(type) && !"3".equals(type) && !"4".equals(type)) throw new Fail("短信类型不正确");
        if ("3".equals(type)) {
            boolean known = false;
            for (Card c : s.cardsOf(m.id)) known |= phone.equals(c.reserve_phone);
            if (!known) throw new Fail("该手机号不是银行预留手机号");
        }
        return obj("sms_seq", s.sendCode(phone, "trust" + type).seq);
    }

    /** With the change-card form: checks both phones' codes and replaces the card (msg only); bare: data.url of the bank's form. */
    private Object bindCard(Req r) throws Fail {
        Member m = opened(r);
        if (!r.has("bank_card_id")) return obj("url", page(r, "bindcard", m));
        List<Card> old = s.cardsOf(m.id);
        if (old.isEmpty()) throw new Fail("请先绑定银行卡");
        String oldPhone = old.get(0).reserve_phone, phone = r.get("phone");
        if (!s.useCode(oldPhone, "trust3", r.get("old_sms_seq"), r.get("old_sms_code"))) throw new Fail("原手机验证码错误");
        bind(m, r.get("bank_nid"), r.get("bank_card_id"), phone, r.get("prov_id"), r.get("area_id"),
                () -> s.useCode(phone, "trust4", r.get("sms_seq"), r.get("sms_code")));
        return new Answer("银行卡更换成功", null);
    }

    /** Buys: lowers balance and the loan's remaining amount, adds the investment and its plan. */
    private JsonObject buy(Req r) throws Fail {
        Member m = opened(r);
        Loan l = loanOf(r);
        double a = num(r, "amount", "投资金额");
        if (l.is_preview == 1) throw new Fail("该项目尚未开售");
        if (l.wait <= 0) throw new Fail("该项目已满标");
        if (a <= 0) throw new Fail("请输入正确的投资金额");
        if (a > m.balance) throw new Fail("账户可用余额不足");
        if (a > l.wait) throw new Fail("投资金额大于可投金额");
        if (a < l.min && a != l.wait) throw new Fail("投资金额低于起投金额");
        if (l.max > 0 && a > l.max) throw new Fail("投资金额高于单笔限额");
        Coupon c = null;
        if (!r.get("bountry_id").isEmpty()) {
            c = coupon(m, r.get("bountry_id"), 1);
            int days = Integer.parseInt(l.period) * ("5".equals(l.repay_type) ? 1 : 30);
            if (a < c.min || c.period > days) throw new Fail("红包不满足使用条件");
        }
        m.balance = Store.round(m.balance - a);
        l.wait = Store.round(l.wait - a);
        Investment i = new Investment();
        i.id = s.nextId();
        i.member_id = m.id;
        i.loan_id = l.id;
        i.amount = a;
        i.add_time = LocalDateTime.now().format(Store.TIME);
        s.plan(i, l, LocalDate.now());
        s.investments.add(i);
        s.log(m, "tender", "投资" + l.name, -a, "");
        if (c != null) {
            c.status = 3;
            i.bounty_name = c.name;
            m.balance = Store.round(m.balance + c.amount);
            s.log(m, "profit", c.name, c.amount, "投资" + l.name);
        }
        return obj("url", receipt(r, "投资成功：" + l.name + " " + Store.money(a) + "元"));
    }

    private JsonObject recharge(Req r) throws Fail {
        Member m = cardHolder(r);
        double a = num(r, "amount", "充值金额");
        if (a <= 0) throw new Fail("请输入正确的充值金额");
        Bank b = s.bank(s.cardsOf(m.id).get(0).bank_nid);
        if (a > Double.parseDouble(b.single_amount)) throw new Fail("超过" + b.bank_name + "单笔限额" + b.single_amount + "元");
        double today = a;
        for (Store.Log l : s.logs) {
            if (l.member_id.equals(m.id) && "recharge".equals(l.type) && isToday(l.add_time.substring(0, 10))) today += l.money;
        }
        if (today > Double.parseDouble(b.daily_amount)) throw new Fail("超过" + b.bank_name + "单日限额" + b.daily_amount + "元");
        m.balance = Store.round(m.balance + a);
        s.log(m, "recharge", "充值", a, b.bank_name);
        return obj("url", receipt(r, "充值成功：" + Store.money(a) + "元"));
    }

    /** A fee of 2 yuan is kept from each withdrawal. */
    private JsonObject withdraw(Req r) throws Fail {
        Member m = cardHolder(r);
        double a = num(r, "amount", "提现金额");
        if (a <= 2) throw new Fail("提现金额须大于2元");
        if (a > m.balance) throw new Fail("可提现余额不足");
        m.balance = Store.round(m.balance - a);
        s.log(m, "draw", "提现", -a, "手续费2.00元");
        return obj("url", receipt(r, "提现申请成功：" + Store.money(a) + "元，到账" + Store.money(a - 2) + "元"));
    }

    private Answer useCashCoupon(Req r) throws Fail {
        Member m = opened(r);
        Coupon c = coupon(m, r.get("award_id"), 2);
        c.status = 3;
        m.balance = Store.round(m.balance + c.amount);
        s.log(m, "profit", c.name, c.amount, "现金红包");
        return new Answer("红包金额已转入账户余额", null);
    }

    /** data is the custodian bank's account page itself (HTML). */
    private Answer trustAccount(Req r) throws Fail {
        Member m = opened(r);
        return new Answer("成功", Pages.html("存管账户", "<p>户名：" + Pages.esc(m.real_name) + "</p><p>存管账号：" + m.trust_account
                + "</p><p>可用余额：" + Store.money(m.balance) + "元</p>"));
    }
}
