// Stand-in for the lending platform's API server: the web pages it hosts (H5 pages, custodian bank pages).
package stubs.api;

import stubs.api.ApiServer.Fail;
import stubs.api.ApiServer.Req;
import stubs.api.Store.Card;
import stubs.api.Store.Member;
import stubs.api.Store.Notice;

import java.util.List;

/**
 * Plain small pages. The custodian bank's pages (/trust/page/ACTION?t=TOKEN) show a form on GET
 * and do the work on POST (register, bindcard, unbind, paypwd); their "返回" link carries
 * isAutoClose=1, which closes the app's web view.
 */
class Pages {
    private final Store s;
    private final Api mApi;

    Pages(Store store, Api api) {
        s = store;
        mApi = api;
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static Notice find(List<Notice> list, String id) {
        for (Notice n : list) {
            if (n.id.equals(id)) return n;
        }
        return null;
    }

    /** The page for r's path, or null when there is none. */
    String page(Req r) {
        String p = r.path;
        if (p.startsWith("/trust/page/")) return trust(r, p.substring(12));
        Notice n = null;
        if (p.equals("/notice/notice_details.html")) n = find(s.notices, r.get("id"));
        if (p.equals("/news/news_details.html")) n = find(s.news, r.get("id"));
        if (n != null) return html(n.title, "<p>" + n.add_time + "</p><p>" + esc(n.content) + "</p>");
        for (Store.Banner b : s.banners) {
            if (p.equals("/activity/banner.html") && b.id.equals(r.get("id"))) return html(b.title, "<p>" + esc(b.content) + "</p>");
        }
        String gift = "注册即得" + Api.plain(mApi.giftAmount()) + "元新手礼包。";
        if (p.equals("/invite/register.html")) {
            return html("好友邀请您注册", "<p>" + gift + "</p><p>邀请码：" + esc(r.get("invite")) + "</p>");
        }
        if (p.equals("/assetDetail/realtime-data.html")) {
            double sum = 0;
            for (Store.Investment i : s.investments) sum += i.amount;
            return html("实时数据", "<p>注册用户：" + s.members.size() + "人</p><p>累计成交：" + Store.money(sum) + "元</p><p>项目数：" + s.loans.size() + "个</p>");
        }
        Member m = r.member;
        if (p.equals("/fundStatistics/fund-statistics.html") && m != null) {
            com.google.gson.JsonObject a = mApi.account(m, r);
            return html("资金统计", "<p>总资产：" + a.get("amount_total").getAsString() + "元</p><p>可用余额：" + a.get("balance_amount").getAsString()
                    + "元</p><p>待收本金：" + a.get("save_amount").getAsString() + "元</p><p>待收收益：" + a.get("wait_income_amount").getAsString()
                    + "元</p><p>累计收益：" + a.get("total_amount").getAsString() + "元</p>");
        }
        if (p.equals("/invite/inviting-friends.html") && m != null) gift += "我的邀请码：" + m.invite;
        String title = s.pages.get(p);
        if (title == null) return null;
        return html(title, "<p>" + esc(title) + "（平台网页的替身页面）</p>" + (p.startsWith("/invite/") ? "<p>" + gift + "</p>" : ""));
    }

    private String trust(Req r, String action) {
        String back = "<p><a href=\"" + r.base + "/trust/page/result?isAutoClose=1\">返回</a></p>";
        if (action.equals("result")) return html("存管银行", "<p>" + esc(r.get("msg")) + "</p>" + back);
        Member m = s.memberByToken(r.get("t"));
        if (m == null) return html("存管银行", "<p>登录已失效，请返回重新操作</p>" + back);
        boolean post = "POST".equals(r.method);
        try {
            switch (action) {
                case "register":
                    if (post) {
                        mApi.open(m, r.get("real_name"), r.get("card_id"), r.get("bank_nid"), r.get("account"), r.get("phone"), "", "", () -> true);
                        return html("存管银行", "<p>开户成功，存管账户 " + m.trust_account + "</p>" + back);
                    }
                    return form(r, m, "开通存管账户", field("real_name", "姓名") + field("card_id", "身份证号") + banks()
                            + field("account", "银行卡号") + field("phone", "预留手机号"));
                case "bindcard":
                    if (post) {
                        mApi.bind(m, r.get("bank_nid"), r.get("account"), r.get("phone"), "", "", () -> true);
                        return html("存管银行", "<p>银行卡绑定成功</p>" + back);
                    }
                    return form(r, m, "绑定银行卡", banks() + field("account", "银行卡号") + field("phone", "预留手机号"));
                case "unbind":
                    List<Card> cards = s.cardsOf(m.id);
                    if (cards.isEmpty()) throw new Fail("您尚未绑定银行卡");
                    if (post) {
                        s.cards.removeAll(cards);
                        return html("存管银行", "<p>银行卡已解绑</p>" + back);
                    }
                    String tail = cards.get(0).account.substring(cards.get(0).account.length() - 4);
                    return form(r, m, "解绑银行卡", "<p>解绑" + esc(s.bank(cards.get(0).bank_nid).bank_name) + "尾号" + tail + "的银行卡？</p>");
                case "paypwd":
                    if (post) {
                        if (!r.get("password").matches("\\d{6}")) throw new Fail("交易密码须为6位数字");
                        if (!r.get("password").equals(r.get("confirm"))) throw new Fail("两次输入的密码不一致");
                        m.pay_password = r.get("password");
                        return html("存管银行", "<p>交易密码设置成功</p>" + back);
                    }
                    return form(r, m, "设置交易密码", field("password", "交易密码") + field("confirm", "确认交易密码"));
                default:
                    return null;
            }
        } catch (Fail f) {
            return html("存管银行", "<p>" + esc(f.getMessage()) + "</p><p><a href=\"javascript:history.back()\">返回修改</a></p>");
        }
    }

    private static String field(String name, String label) {
        return "<p>" + label + "<br><input name=\"" + name + "\"></p>";
    }

    private String banks() {
        StringBuilder sb = new StringBuilder("<p>开户银行<br><select name=\"bank_nid\">");
        for (Store.Bank b : s.banks) sb.append("<option value=\"").append(b.bank_nid).append("\">").append(esc(b.bank_name)).append("</option>");
        return sb.append("</select></p>").toString();
    }

    private static String form(Req r, Member m, String title, String fields) {
        return html(title, "<form method=\"post\" action=\"" + r.base + r.path + "\"><input type=\"hidden\" name=\"t\" value=\""
                + m.token + "\">" + fields + "<p><button type=\"submit\">确认</button></p></form>");
    }
}
