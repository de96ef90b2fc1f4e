// Stand-in for the app's server (which can't be had here): its state and endpoints; LoveServer carries the HTTP.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

final class Love {
    static final String FILES = "http://api.example/files/", FULL = "yyyy-MM-dd HH:mm:ss", DAY = "yyyy-MM-dd";
    static final long WEEK = 7 * 86_400_000L;
    static List<String> things;
    static final Map<String, JSONObject> users = new LinkedHashMap<>(), couples = new HashMap<>(),
            records = new LinkedHashMap<>(), done = new LinkedHashMap<>(), memorials = new LinkedHashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final LinkedList<Map<String, String>> reports = new LinkedList<>();
    static final Random rnd = new Random();
    static int seq;
    static Map<String, String> P;
    static byte[] thingPng;

    // A refusal: the app toasts its Msg.
    static final class No extends RuntimeException {
        final int code;
        No(int code, String msg) { super(msg, null, false, false); this.code = code; }
    }

    static void load() throws IOException {
        InputStream in = Love.class.getResourceAsStream("things.txt");
        File f = new File("stubs/server/standin/things.txt");
        if (in == null && !f.exists()) f = new File(System.getProperty("store.dir", "target"), "../" + f);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in != null ? in : new FileInputStream(f), StandardCharsets.UTF_8))) {
            things = r.lines().map(String::trim).filter(s -> !s.isEmpty() && !s.startsWith("#")).collect(Collectors.toList());
        }
        thingPng = png();
    }

    static void reset() {
        for (Map<?, ?> m : List.of(users, couples, records, done, memorials, files)) m.clear();
        reports.clear();
        seq = 100;
        files.put("thing.png", thingPng);
    }

    // A placeholder picture for every system thing: a red disc on a pink tile.
    static byte[] png() {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 96 * 96; i++) {
            int x = i % 96 - 48, y = i / 96 - 48;
            img.setRGB(i % 96, i / 96, x * x + y * y <= 36 * 36 ? 0xE8506E : 0xFFD6E0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    static String now() { return fmt(System.currentTimeMillis(), FULL); }

    static String fmt(long t, String pattern) { return new SimpleDateFormat(pattern).format(new Date(t)); }

    // Reads "yyyy-MM-dd[ HH:mm[:ss]]" (or "/" for "-"); -1 when it is no date.
    static long time(String s) {
        s = s.trim().replace('/', '-');
        for (String f : new String[]{FULL, "yyyy-MM-dd HH:mm", DAY}) {
            SimpleDateFormat d = new SimpleDateFormat(f);
            d.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date r = d.parse(s, pos);
            if (r != null && pos.getIndex() == s.length()) return r.getTime();
        }
        return -1;
    }

    static String p(String key) { String v = P.get(key); return v == null ? "" : v.trim(); }

    static int num(String s, int dflt) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; } }

    // Copies the non-empty params named onto a row; dates keep the form the app reads back.
    static void set(JSONObject row, String... keys) {
        for (String k : keys) {
            String v = p(k);
            if (v.isEmpty()) continue;
            long t = k.endsWith("DT") || k.equals("BirthDay") ? time(v) : -1;
            row.put(k, t < 0 ? v : fmt(t, k.equals("ThingDT") || k.equals("CommemorationDT") ? DAY : FULL));
        }
    }

    static String reply(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("Code", code);
        o.put("Msg", msg);
        o.put("Success", code == 200);
        o.put("Data", data);
        return o.toJSONString();
    }

    static String newCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", c;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(abc.charAt(rnd.nextInt(abc.length())));
            c = b.toString();
        } while (byCode(c) != null);
        return c;
    }

    static JSONObject byCode(String code) {
        for (JSONObject u : users.values()) if (code.equalsIgnoreCase(u.getString("LoverCode"))) return u;
        return null;
    }

    // The user of a device, made on first sight; an expired love code is renewed whenever its owner is seen.
    static JSONObject user(String device) {
        JSONObject u = null;
        for (JSONObject x : users.values()) if (device.equals(x.getString("DeviceId"))) u = x;
        if (u == null) {
            u = new JSONObject(true);
            u.put("UserId", String.valueOf(++seq));
            u.put("DeviceId", device);
            for (String k : new String[]{"NickName", "BirthDay", "AvatarUrl", "Manifesto", "LoverInfoId"}) u.put(k, "");
            u.put("Gender", false);
            u.put("CreateDT", now());
            users.put(u.getString("UserId"), u);
        }
        if (u.getLongValue("CodeUntil") < System.currentTimeMillis()) {
            u.put("LoverCode", newCode());
            u.put("CodeUntil", System.currentTimeMillis() + WEEK);
        }
        return u;
    }

    // Known by UserId, else by DeviceId (an empty one too: the app sends "" when it has no ANDROID_ID).
    static JSONObject caller() {
        JSONObject u = users.get(p("UserId"));
        return user(u != null ? u.getString("DeviceId") : p("DeviceId"));
    }

    static JSONObject couple(JSONObject u) { return couples.get(u.getString("LoverInfoId")); }

    static JSONObject partner(JSONObject u) {
        JSONObject c = couple(u);
        return c == null ? null : users.get(c.getString(u.getString("UserId").equals(c.getString("A")) ? "B" : "A"));
    }

    // LoveUserInfoBean.Data for a user: own fields, the partner's and the couple's.
    static JSONObject info(JSONObject u) {
        JSONObject c = couple(u), l = partner(u), d = new JSONObject(true);
        d.put("UserId", u.getString("UserId"));
        d.put("LoverCode", u.getString("LoverCode"));
        d.put("MyLoverCode", u.getString("LoverCode"));
        d.put("LoverLoverCode", l == null ? "" : l.getString("LoverCode"));
        d.put("HasLover", l != null);
        d.put("HaveMapLoverInfo", l != null);
        for (String k : new String[]{"AvatarUrl", "NickName", "BirthDay", "CreateDT", "Gender"}) {
            d.put("My" + k, u.get(k));
            d.put("Lover" + k, l == null ? k.equals("Gender") ? (Object) false : "" : l.get(k));
        }
        d.put("Manifesto", u.getString("Manifesto"));
        d.put("UserCreateDT", u.getString("CreateDT"));
        for (String k : new String[]{"LoverInfoId", "LoverDT", "LoverState"}) d.put(k, c == null ? "" : c.getString(k));
        d.put("ServerDT", now());
        return d;
    }

    // The user a love code binds to, or the refusal.
    static JSONObject target(JSONObject u, String code) {
        if (code.isEmpty()) throw new No(400, "请输入恋爱码");
        JSONObject o = byCode(code);
        if (o == null) throw new No(404, "恋爱码不存在");
        if (o == u) throw new No(400, "不能绑定自己的恋爱码");
        if (o.getLongValue("CodeUntil") < System.currentTimeMillis()) throw new No(410, "恋爱码已过期");
        if (couple(u) != null) throw new No(409, "你已经绑定了恋爱关系");
        if (couple(o) != null) throw new No(409, "对方已经绑定了恋爱关系");
        return o;
    }

    static void join(JSONObject u, JSONObject o) {
        JSONObject c = new JSONObject(true);
        String id = String.valueOf(++seq);
        c.put("LoverInfoId", id);
        c.put("A", u.getString("UserId"));
        c.put("B", o.getString("UserId"));
        c.put("LoverDT", now());
        c.put("LoverState", "loving");
        couples.put(id, c);
        u.put("LoverInfoId", id);
        o.put("LoverInfoId", id);
    }

    // Rows made by the user or the partner, in the order kept (oldest first).
    static List<JSONObject> seen(Map<String, JSONObject> table, JSONObject u) {
        JSONObject l = partner(u);
        Set<String> who = new HashSet<>(Arrays.asList(u.getString("UserId"), l == null ? "" : l.getString("UserId")));
        return table.values().stream().filter(r -> who.contains(r.getString("CreateUserId"))).collect(Collectors.toList());
    }

    static JSONObject find(Map<String, JSONObject> table, JSONObject u, String idKey, String missing) {
        JSONObject r = table.get(p(idKey));
        if (r == null || !seen(table, u).contains(r)) throw new No(404, missing);
        return r;
    }

    static JSONObject row(Map<String, JSONObject> table, JSONObject u, String idKey) {
        JSONObject r = new JSONObject(true);
        String id = String.valueOf(++seq);
        r.put(idKey, id);
        r.put("LoverInfoId", u.getString("LoverInfoId"));
        r.put("CreateUserId", u.getString("UserId"));
        r.put("CreateDT", now());
        table.put(id, r);
        return r;
    }

    static JSONObject doneThing(JSONObject u, String systemThingId) {
        JSONObject d = null;
        for (JSONObject t : seen(done, u)) if (systemThingId.equals(t.getString("SystemThingId"))) d = t;
        return d;
    }

    static String report(String name, Map<String, String> params) {
        Map<String, String> r = new HashMap<>(params);
        r.put("path", name);
        reports.add(r);
        if (reports.size() > 200) reports.removeFirst();
        return "{\"code\":200,\"msg\":\"ok\",\"data\":null}";
    }

    // Answers /api/<path>; null for an unknown path.
    static String api(String path, Map<String, String> params, String fileName, byte[] file) {
        P = params;
        try {
            if (path.equals("WifiTask/getAppUserIsFreeEncry"))  // not free, sign-in required, VIP icon shown
                return "{\"code\":200,\"msg\":\"ok\",\"data\":{\"isLogin\":true,\"isOpen\":true,\"isShowicon\":true}}";
            if (!path.matches("(UserInfo|LoverInfo|LoverRecord|Attachment|LoverThing|LoverCommemoration)/\\w+")) return null;
            JSONObject u = caller(), r;
            switch (path) {
                case "LoverInfo/GetMyPageInfo":
                case "LoverInfo/GetHomePageInfo":
                    return reply(200, "获取成功", info(u));
                case "UserInfo/UpdateUserInfo": {
                    JSONObject o = p("LoverCode").isEmpty() ? null : target(u, p("LoverCode"));
                    set(u, "NickName", "BirthDay", "AvatarUrl", "Manifesto");
                    if (!p("Gender").isEmpty()) u.put("Gender", p("Gender").equals("true") || p("Gender").equals("1"));
                    if (o != null) join(u, o);
                    return reply(200, o == null ? "保存成功" : "绑定成功", info(u));
                }
                case "LoverInfo/BindLover":
                    join(u, target(u, p("LoverCode")));
                    return reply(200, "绑定成功", info(u));
                case "LoverInfo/UnbundleLover": {
                    JSONObject c = couple(u);
                    if (c == null) throw new No(400, "还没有绑定恋爱关系");
                    couples.remove(c.getString("LoverInfoId"));
                    for (JSONObject x : users.values()) if (c.getString("LoverInfoId").equals(x.getString("LoverInfoId"))) x.put("LoverInfoId", "");
                    return reply(200, "解除成功", "");
                }
                case "LoverInfo/UpdateLoverInfo": {
                    JSONObject c = couple(u);
                    if (c == null) throw new No(400, "请先绑定恋爱关系");
                    set(c, "LoverState", "LoverDT");
                    return reply(200, "修改成功", num(c.getString("LoverInfoId"), 0));
                }
                case "LoverRecord/GetLoverRecordList": {
                    List<JSONObject> rows = seen(records, u);
                    Collections.reverse(rows);
                    int n = rows.size(), size = Math.max(1, num(p("PageSize"), 10)), page = Math.max(1, num(p("PageIndex"), 1));
                    JSONObject d = new JSONObject(true);
                    d.put("total", (n + size - 1) / size);
                    d.put("page", page);
                    d.put("records", n);
                    d.put("pagesize", size);
                    d.put("version", "");
                    d.put("keyword", "");
                    d.put("rows", rows.subList(Math.min(n, (page - 1) * size), Math.min(n, page * size)));
                    return reply(200, "获取成功", d);
                }
                case "LoverRecord/AddLoverRecord":
                    if (p("Content").isEmpty()) throw new No(400, "请输入日记内容");
                    r = row(records, u, "LoverRecordId");
                    r.put("Tags", "");
                    r.put("PhotoUrlArray", "");
                    set(r, "Content", "Tags", "PhotoUrlArray");
                    return reply(200, "添加成功", num(r.getString("LoverRecordId"), 0));
                case "LoverRecord/UpdateLoverRecord":
                    r = find(records, u, "LoverRecordId", "日记不存在");
                    set(r, "Content", "Tags", "PhotoUrlArray");
                    return reply(200, "修改成功", num(r.getString("LoverRecordId"), 0));
                case "LoverRecord/DeleteLoverRecord":
                    records.remove(find(records, u, "LoverRecordId", "日记不存在").getString("LoverRecordId"));
                    return reply(200, "删除成功", num(p("LoverRecordId"), 0));
                case "Attachment/UploadFile": {
                    if (file == null) throw new No(400, "请选择要上传的文件");
                    String id = String.valueOf(++seq), name = fileName == null ? "" : fileName;
                    String ext = name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')) : "";
                    files.put(id + ext, file);
                    JSONObject d = new JSONObject(true);
                    d.put("AttachmentId", id);
                    d.put("FileName", name);
                    d.put("Url", FILES + id + ext);
                    d.put("AttachmentType", p("AttachmentType"));
                    d.put("CreateDT", now());
                    d.put("FileSize", file.length);
                    return reply(200, "上传成功", d);
                }
                case "LoverThing/GetLoverThingViewModelList": {
                    List<JSONObject> rows = new ArrayList<>();
                    for (int i = 0; i < things.size(); i++) {
                        String sid = String.valueOf(i + 1);
                        JSONObject t = new JSONObject(true), d = doneThing(u, sid);
                        t.put("SystemThingId", sid);
                        t.put("ThingName", things.get(i));
                        t.put("PhotoUrl", FILES + "thing.png");
                        t.put("SortCode", i + 1);
                        t.put("IsDelete", false);
                        t.put("CreateDT", d == null ? u.getString("CreateDT") : d.getString("ThingDT"));
                        t.put("HasLoverThing", d != null);
                        t.put("LoverThingId", d == null ? "" : d.getString("LoverThingId"));
                        t.put("LoverThingPhotoUrl", d == null ? "" : d.getString("PhotoUrl"));
                        rows.add(t);
                    }
                    JSONObject d = new JSONObject(true);
                    d.put("total", 1);
                    d.put("page", 1);
                    d.put("records", rows.size());
                    d.put("pagesize", rows.size());
                    d.put("version", "");
                    d.put("keyword", "");
                    d.put("rows", rows);
                    return reply(200, "获取成功", d);
                }
                case "LoverThing/GetLoverThing":
                    return reply(200, "获取成功", find(done, u, "LoverThingId", "记录不存在"));
                case "LoverThing/AddLoverThing": {
                    int i = num(p("SystemThingId"), 0);
                    if (i < 1 || i > things.size()) throw new No(404, "没有这件小事");
                    if (p("PhotoUrl").isEmpty()) throw new No(400, "请上传记录图片");
                    if (doneThing(u, String.valueOf(i)) != null) throw new No(409, "这件小事已经完成了");
                    r = row(done, u, "LoverThingId");
                    r.put("SystemThingId", String.valueOf(i));
                    r.put("ThingName", things.get(i - 1));
                    r.put("Place", "");
                    r.put("Description", "");
                    r.put("ThingDT", fmt(System.currentTimeMillis(), DAY));
                    set(r, "ThingName", "PhotoUrl", "Place", "ThingDT", "Description");
                    return reply(200, "添加成功", num(r.getString("LoverThingId"), 0));
                }
                case "LoverThing/UpdateLoverThing":
                    r = find(done, u, "LoverThingId", "记录不存在");
                    set(r, "ThingName", "PhotoUrl", "Place", "ThingDT", "Description");
                    return reply(200, "修改成功", num(r.getString("LoverThingId"), 0));
                case "LoverThing/DeleteLoverThing":
                    done.remove(find(done, u, "LoverThingId", "记录不存在").getString("LoverThingId"));
                    return reply(200, "删除成功", num(p("LoverThingId"), 0));
                case "LoverCommemoration/GetLoverCommemorationViewModelList": {
                    List<JSONObject> rows = new ArrayList<>();
                    long now = System.currentTimeMillis();
                    for (JSONObject m : seen(memorials, u)) {  // TotalSecond: seconds since the day began (< 0 before); DiffTime: whole days of it
                        JSONObject v = new JSONObject(true);
                        v.putAll(m);
                        long s = (now - time(m.getString("CommemorationDT"))) / 1000;
                        v.put("ServerTime", now());
                        v.put("TotalSecond", s);
                        v.put("DiffTime", String.valueOf(Math.floorDiv(s, 86400)));
                        rows.add(v);
                    }
                    return reply(200, "获取成功", Collections.singletonMap("rows", rows));
                }
                case "LoverCommemoration/AddLoverCommemoration":
                    if (p("CommemorationName").isEmpty()) throw new No(400, "请输入纪念日名称");
                    r = row(memorials, u, "LoverCommemorationId");
                    r.put("SystemCommemorationId", "");
                    r.put("Description", "");
                    r.put("CommemorationDT", fmt(System.currentTimeMillis(), DAY));
                    set(r, "CommemorationName", "CommemorationDT", "Description");
                    return reply(200, "添加成功", r.getString("LoverCommemorationId"));
                case "LoverCommemoration/UpdateLoverCommemoration":
                    set(find(memorials, u, "LoverCommemorationId", "纪念日不存在"), "CommemorationName", "CommemorationDT", "Description");
                    return reply(200, "修改成功", p("LoverCommemorationId"));
                case "LoverCommemoration/DeleteLoverCommemoration":
                    memorials.remove(find(memorials, u, "LoverCommemorationId", "纪念日不存在").getString("LoverCommemorationId"));
                    return reply(200, "删除成功", p("LoverCommemorationId"));
                default:
                    return null;
            }
        } catch (No e) {
            return reply(e.code, e.getMessage(), null);
        }
    }
}
