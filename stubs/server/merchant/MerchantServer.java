// Stand-in for the merchant's server (http://203.0.113.7:8083/mobile/...), which can't be had here: a small
// working replacement on 127.0.0.1 that keeps merchants, tokens and bills in memory from a small seed and
// does the real work (checks tokens and passwords, pages, filters by dates, sums, changes passwords).
// Start: java stubs/server/merchant/MerchantServer.java [port]   (default 8083). See README.
package merchant;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MerchantServer {

    public static final String ACCOUNT = "merchant";
    public static final String PASSWORD = "123456";
    static final int OK = 200, INVALID_TOKEN = 40001, WRONG_PASSWORD = 40002, WRONG_OLD_PASSWORD = 40007,
            MISMATCH = 40008;
    private static final Pattern PAIR = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    record Bill(String userName, long money, String paymentType, String payTime) {
    }

    static class Merchant {
        String password;
        final String name;
        final List<Bill> bills = new ArrayList<>();   // in order of payment

        Merchant(String password, String name) {
            this.password = password;
            this.name = name;
        }
    }

    private final Map<String, Merchant> merchants = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();      // token -> account
    private final Map<String, Integer> heard = new HashMap<>();      // token -> bills already sent by heartBeat
    private final HttpServer server;

    public MerchantServer(int port) throws IOException {
        Merchant merchant = new Merchant(PASSWORD, "示例商户");
        for (int i = 1; i <= 23; i++) {
            merchant.bills.add(new Bill("顾客" + i, 1000 + 111L * i, String.valueOf(i % 3),
                    String.format("2026-11-%02d 09:%02d:00", i, i)));
        }
        merchants.put(ACCOUNT, merchant);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobile/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MerchantServer stub = new MerchantServer(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
        System.out.println("merchant server stub on http://127.0.0.1:" + stub.getPort() + "/mobile/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A customer pays the merchant: the stand-in for a real payment. */
    public synchronized void pay(String account, String userName, long money, String paymentType) {
        merchants.get(account).bills.add(new Bill(userName, money, paymentType,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        Matcher m = PAIR.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            p.put(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
        }
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath().substring("/mobile/".length()), p);
        }
        byte[] body = (answer == null ? "{}" : json(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> p) {
        if (path.equals("login")) {
            Merchant merchant = merchants.get(p.get("account"));
            if (merchant == null || !merchant.password.equals(p.get("password"))) {
                return result(WRONG_PASSWORD, "账号或密码错误");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, p.get("account"));
            heard.put(token, merchant.bills.size());
            Map<String, Object> r = result(OK, "登录成功");
            r.put("token", token);
            r.put("username", merchant.name);
            return r;
        }
        if (path.equals("pay")) {
            if (!merchants.containsKey(p.get("account"))) {
                return result(WRONG_PASSWORD, "账号不存在");
            }
            pay(p.get("account"), p.getOrDefault("userName", "顾客"), Long.parseLong(p.get("money")),
                    p.getOrDefault("paymentType", "1"));
            return result(OK, "收款成功");
        }
        String account = tokens.get(p.get("token"));
        if (account == null) {
            return result(INVALID_TOKEN, "登录已失效");
        }
        Merchant merchant = merchants.get(account);
        Map<String, Object> r = result(OK, "成功");
        switch (path) {
            case "checkoutUserStatus":
                return r;
            case "user/rest/getUserInfo":
                r.put("username", merchant.name);
                r.put("billNum", merchant.bills.size());
                r.put("merchantBalance", sum(merchant.bills));
                return r;
            case "bill/rest/list":
                List<Bill> bills = between(merchant, p);
                int pageNum = Integer.parseInt(p.get("pageNum"));
                int pageSize = Integer.parseInt(p.get("pageSize"));
                int from = Math.min(bills.size(), (pageNum - 1) * pageSize);
                r.put("page", page(bills.subList(from, Math.min(bills.size(), from + pageSize)), bills.size()));
                return r;
            case "bill/rest/totalBillAmount":
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("transactionPriceTotal", sum(between(merchant, p)));
                r.put("data", data);
                return r;
            case "heartBeat":
                List<Bill> news = merchant.bills.subList(heard.get(p.get("token")), merchant.bills.size());
                r.put("page", page(news, news.size()));
                heard.put(p.get("token"), merchant.bills.size());
                return r;
            case "modify/rest/modifyPassword":
                if (!account.equals(p.get("account")) || !merchant.password.equals(p.get("oldPassWord"))) {
                    return result(WRONG_OLD_PASSWORD, "旧密码错误");
                }
                return setPassword(merchant, p.get("password"), p.get("confirmPassWord"));
            case "modifyPassWord":
                return setPassword(merchant, p.get("password"), p.get("confirmPassword"));
            case "logout":
                tokens.remove(p.get("token"));
                heard.remove(p.get("token"));
                return r;
            default:
                return null;
        }
    }

    /** The merchant's bills paid from startTime to endTime (days; empty: no bound), newest first. */
    private static List<Bill> between(Merchant merchant, Map<String, String> p) {
        List<Bill> bills = new ArrayList<>();
        for (Bill bill : merchant.bills) {
            String day = bill.payTime().substring(0, 10);
            if (day.compareTo(p.getOrDefault("startTime", "")) >= 0
                    && (p.getOrDefault("endTime", "").isEmpty() || day.compareTo(p.get("endTime")) <= 0)) {
                bills.add(0, bill);
            }
        }
        return bills;
    }

    private static long sum(List<Bill> bills) {
        long total = 0;
        for (Bill bill : bills) {
            total += bill.money();
        }
        return total;
    }

    private static Map<String, Object> setPassword(Merchant merchant, String password, String confirm) {
        if (password == null || password.isEmpty() || !password.equals(confirm)) {
            return result(MISMATCH, "两次输入密码不相同");
        }
        merchant.password = password;
        return result(OK, "修改成功");
    }

    private static Map<String, Object> page(List<Bill> bills, int total) {
        List<Object> list = new ArrayList<>();
        for (Bill bill : bills) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("userName", bill.userName());
            item.put("money", bill.money());
            item.put("paymentType", bill.paymentType());
            item.put("payTime", bill.payTime());
            list.add(item);
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("total", total);
        page.put("list", list);
        return page;
    }

    private static Map<String, Object> result(int httpCode, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("httpCode", httpCode);
        r.put("msg", msg);
        return r;
    }

    private static String json(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            map.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (value instanceof List<?> list) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            list.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                out.append(c);
                continue;
            }
            c = s.charAt(++i);
            if (c == 'u') {
                out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                out.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
            }
        }
        return out.toString();
    }
}
