// Stand-in for the lending platform's API server: its in-memory state, loaded from seed.json.
package stubs.api;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Everything the stand-in knows. Public so tests can read (and arrange) it; ApiServer changes it
 * only while holding its monitor. Seed rows give dates as day offsets from today ("ago", "days").
 */
public class Store {

    public static class Member {
        public String id, phone, password, name, email, avatar, invite, referrer;
        public String real_name, card_id, trust_account, pay_password, token, reg_time, lastlogin_time;
        public double balance;
        public int points, logins;
        public boolean opened;
        /** Dates (yyyy-MM-dd) of the daily sign-ins. */
        public List<String> signs = new ArrayList<>();
        /** Set once the old phone's code was checked (approve/resetPhone), needed to bind a new phone. */
        public boolean phoneChecked;
    }

    public static class Loan {
        public String id, name, type, category_id, apr, additional_apr = "0", period, repay_type;
        public String remark, real_name, real_card, real_city, company_name, background_invest, verify_admin_name;
        public double amount, min = 100, max, wait;
        /** priority: shown on the home page and in the first loan tab; first: the tab's header loan. */
        public int is_preview, priority, first, is_company;
        public List<Pic> pics = new ArrayList<>();
    }

    public static class Pic {
        public String name;
        public int count = 2;
    }

    public static class Investment {
        public String id, member_id, loan_id, bounty_name = "", add_time;
        public double amount, interest;
        public int ago;
        public List<Row> rows = new ArrayList<>();
    }

    /** One repayment of an investment; status 1 = repaid. */
    public static class Row {
        public int no, status;
        public String time;
        public double capital, interest;
    }

    /** type 1 = investment coupon, 2 = cash coupon; status 2 = usable, 3 = used (1 = expired, derived). */
    public static class Coupon {
        public String bounty_id, member_id, name, end_time;
        public int type, status = 2, period, days;
        public double amount, min;
    }

    /** status 1 = unread, 2 = read. */
    public static class Message {
        public String id, member_id, title, contents;
        public long send_time;
        public int status = 1, ago;
    }

    public static class Card {
        public String id, member_id, bank_nid, account, reserve_phone, prov_id, area_id;
    }

    /** One fund flow: type tender, recharge, profit or draw. */
    public static class Log {
        public String member_id, type, name, mark = "", add_time;
        public double money;
        public int ago;
    }

    public static class Bank {
        public String bank_nid, bank_name, single_amount, daily_amount;
    }

    public static class Area {
        public String id, name, area_code;
        public List<Area> cities;
    }

    public static class Notice {
        public String id, title, summary, content, add_time, is_highlight = "0";
    }

    public static class Banner {
        public String id, title, content;
    }

    public static class Code {
        public String to, purpose, code, seq;
    }

    public static class Version {
        public int version;
        public String name, file, content;
    }

    public static class Upload {
        public String type;
        public byte[] data;
    }

    public List<Member> members = new ArrayList<>();
    public List<Loan> loans = new ArrayList<>();
    public List<Investment> investments = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    /** Coupons every new member gets at registration (the home page's gift). */
    public List<Coupon> gift = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Card> cards = new ArrayList<>();
    public List<Log> logs = new ArrayList<>();
    public List<Bank> banks = new ArrayList<>();
    public List<Area> areas = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Notice> news = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public Version version;
    /** Every SMS/e-mail code sent, oldest first; a code is removed once used. */
    public List<Code> codes = new ArrayList<>();
    /** Feedback texts, "phone: text". */
    public List<String> advices = new ArrayList<>();
    /** Uploaded files by name, served at /upload/NAME. */
    public Map<String, Upload> uploads = new LinkedHashMap<>();

    /** Titles of the web pages it hosts, by path. */
    public Map<String, String> pages = new LinkedHashMap<>();

    private transient int mNextId = 5000;
    private final transient SecureRandom mRandom = new SecureRandom();

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static Store load() {
        Reader in = new InputStreamReader(Store.class.getResourceAsStream("/stubs/api/seed.json"), StandardCharsets.UTF_8);
        Store s = new Gson().fromJson(in, Store.class);
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        for (Investment i : s.investments) {
            LocalDateTime t = now.minusDays(i.ago).withHour(10);
            i.add_time = t.format(TIME);
            s.loan(i.loan_id).wait -= i.amount;
            s.plan(i, s.loan(i.loan_id), t.toLocalDate());
        }
        for (Loan l : s.loans) {
            l.wait += l.amount;
        }
        for (Coupon c : s.coupons) {
            c.end_time = LocalDate.now().plusDays(c.days).format(DAY);
        }
        for (Message m : s.messages) {
            m.send_time = now.minusDays(m.ago).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        for (Log l : s.logs) {
            l.add_time = now.minusDays(l.ago).format(TIME);
        }
        return s;
    }

    // ---- look-ups for the server and for tests

    public Member member(String phone) {
        for (Member m : members) {
            if (m.phone.equals(phone)) return m;
        }
        return null;
    }

    public Member memberByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Member m : members) {
            if (token.equals(m.token)) return m;
        }
        return null;
    }

    public Member memberById(String id) {
        for (Member m : members) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }

    public Loan loan(String id) {
        for (Loan l : loans) {
            if (l.id.equals(id)) return l;
        }
        return null;
    }

    public Bank bank(String nid) {
        for (Bank b : banks) {
            if (b.bank_nid.equals(nid)) return b;
        }
        return null;
    }

    public List<Investment> investmentsOf(String memberId) {
        List<Investment> list = new ArrayList<>();
        for (Investment i : investments) {
            if (i.member_id.equals(memberId)) list.add(i);
        }
        return list;
    }

    public List<Card> cardsOf(String memberId) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards) {
            if (c.member_id.equals(memberId)) list.add(c);
        }
        return list;
    }

    /** The newest code sent to a phone or e-mail address (any purpose), or null. */
    public String lastCode(String phoneOrEmail) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i).to.equals(phoneOrEmail)) return codes.get(i).code;
        }
        return null;
    }

    // ---- work

    String nextId() {
        return String.valueOf(++mNextId);
    }

    String random(String chars, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(mRandom.nextInt(chars.length())));
        return sb.toString();
    }

    /** Makes a random six-digit code for to+purpose, replacing an older one, and prints it. */
    Code sendCode(String to, String purpose) {
        Code c = new Code();
        c.to = to;
        c.purpose = purpose;
        c.code = random("0123456789", 6);
        c.seq = random("0123456789", 12);
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i).to.equals(to) && codes.get(i).purpose.equals(purpose)) codes.remove(i);
        }
        codes.add(c);
        // The code only goes to standard output, with no SMS or e-mail sent as the platform itself
        // does, so tests read it back through lastCode.
        System.out.println("[api stand-in] code for " + to + " (" + purpose + "): " + c.code);
        return c;
    }

    /** True (and the code is used up) when code is the one sent to to+purpose (and seq, if given). */
    boolean useCode(String to, String purpose, String seq, String code) {
        for (int i = 0; i < codes.size(); i++) {
            Code c = codes.get(i);
            if (c.to.equals(to) && c.purpose.equals(purpose) && (seq == null || c.seq.equals(seq))
                    && c.code.equals(code)) {
                codes.remove(i);
                return true;
            }
        }
        return false;
    }

    void log(Member m, String type, String name, double money, String mark) {
        Log l = new Log();
        l.member_id = m.id;
        l.type = type;
        l.name = name;
        l.money = money;
        l.mark = mark;
        l.add_time = LocalDateTime.now().format(TIME);
        logs.add(l);
    }

    static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /**
     * Total interest of amount at apr% (+ extra%) over period: days for repay type 5, else months;
     * type 1 pays equal monthly instalments, types 3 and 4 simple interest by the month.
     */
    static double interest(double amount, double apr, double extra, int period, String repayType) {
        double r = (apr + extra) / 100;
        if ("5".equals(repayType)) return round(amount * r * period / 365);
        if ("1".equals(repayType) && r > 0) {
            double i = r / 12, f = Math.pow(1 + i, period);
            return round(round(amount * i * f / (f - 1)) * period - amount);
        }
        return round(amount * r * period / 12);
    }

    /** Fills i.interest and i.rows from the loan's terms, starting at start; past rows count as repaid. */
    void plan(Investment i, Loan l, LocalDate start) {
        int period = Integer.parseInt(l.period);
        i.interest = interest(i.amount, Double.parseDouble(l.apr), Double.parseDouble(l.additional_apr), period, l.repay_type);
        i.rows.clear();
        boolean monthly = "1".equals(l.repay_type) || "4".equals(l.repay_type);
        int n = monthly ? period : 1;
        double capitalLeft = i.amount, interestLeft = i.interest;
        for (int k = 1; k <= n; k++) {
            Row r = new Row();
            r.no = k;
            LocalDate day = "5".equals(l.repay_type) ? start.plusDays(period) : start.plusMonths(monthly ? k : period);
            r.time = day.format(DAY);
            if (k == n) {
                r.capital = round(capitalLeft);
                r.interest = round(interestLeft);
            } else if ("1".equals(l.repay_type)) {
                double pay = round((i.amount + i.interest) / n);
                r.interest = round(capitalLeft * (Double.parseDouble(l.apr) + Double.parseDouble(l.additional_apr)) / 1200);
                r.capital = round(pay - r.interest);
            } else {
                r.interest = round(i.interest / n);
            }
            capitalLeft -= r.capital;
            interestLeft -= r.interest;
            r.status = day.isBefore(LocalDate.now()) ? 1 : 0;
            i.rows.add(r);
        }
    }
}
