// The backend stand-in for the app's gdjobapi .asp server, for tests and the start:
// accounts (people and companies), passwords, feedback, a person's resume, photo and hub.
package com.zalvevel.shenzhen.stub;

import com.zalvevel.shenzhen.stub.BackendStub.Reply;
import com.zalvevel.shenzhen.stub.BackendStub.Req;
import com.zalvevel.shenzhen.stub.BackendStub.Route;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.zalvevel.shenzhen.stub.BackendStub.*;

final class AccountRoutes {
    /** Register keys of a person, in PERSON_FIELDS order ("year" is stored as years). */
    private static final String[] PERSON_KEYS = {"name", "sex", "age", "merr", "minzu", "height", "weight", "native",
            "speciality", "edu", "school", "educationalex", "address", "wechat", "jobtype", "job", "city", "pay",
            "part", "year", "experience", "ip", "openid", "source"};

    private AccountRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("gdjobapi/perlogin.asp", (q, db) -> login(db, "person", q));
        routes.put("gdjobapi/comlogin.asp", (q, db) -> login(db, "company", q));
        routes.put("gdjobapi/perregister_android.asp", AccountRoutes::registerPerson);
        routes.put("gdjobapi/comregister_android.asp", AccountRoutes::registerCompany);
        routes.put("gdjobapi/perpass.asp", (q, db) -> changePassword(db, "person", q));
        routes.put("gdjobapi/compass.asp", (q, db) -> changePassword(db, "company", q));
        routes.put("gdjobapi/perword.asp", (q, db) -> feedback(db, "per", q));
        routes.put("gdjobapi/comword.asp", (q, db) -> feedback(db, "com", q));
        routes.put("gdjobapi/pernumber_android_sz.asp", AccountRoutes::hub);
        routes.put("gdjobapi/permodify.asp", AccountRoutes::resumeForEditing);
        routes.put("gdjobapi/permodifyone.asp", AccountRoutes::updateResume);
        routes.put("gdjobapi/perhide.asp", AccountRoutes::hide);
        routes.put("gdjobapi/perpic.asp", AccountRoutes::photo);
        routes.put("gdjobapi/resume_android_sz.asp", AccountRoutes::resume);
        routes.put("gdjobapi/resumes.asp", AccountRoutes::resumes);
    }

    private static Reply login(Connection db, String table, Req q) throws Exception {
        String password = q.has("pws") ? q.get("pws") : q.get("password");
        boolean ok = one(db, "SELECT id FROM " + table + " WHERE account = ? AND password = ?",
                q.key("account"), password) != null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", ok ? "secess" : "error");
        return json(m);
    }

    private static Reply registerPerson(Req q, Connection db) throws Exception {
        String account = q.key("account");
        if (account.isEmpty() || q.get("password").isEmpty()) {
            return text("注册失败：手机号和密码不能为空");
        }
        if (one(db, "SELECT id FROM person WHERE account = ?", account) != null) {
            return text("手机号已注册");
        }
        List<Object> args = new ArrayList<>();
        args.add(account);
        args.add(q.get("password"));
        args.addAll(values(q, PERSON_KEYS));
        args.add(now());
        args.add(now());
        boolean added = insertOnce(db, "INSERT INTO person (account, password, " + String.join(", ", PERSON_FIELDS)
                + ", created, updated) VALUES (" + placeholders(args.size()) + ")", args.toArray());
        return text(added ? "注册成功" : "手机号已注册");
    }

    private static Reply registerCompany(Req q, Connection db) throws Exception {
        String account = q.key("account");
        if (account.isEmpty() || q.get("password").isEmpty()) {
            return text("注册失败：手机号和密码不能为空");
        }
        if (one(db, "SELECT id FROM company WHERE account = ?", account) != null) {
            return text("手机号已注册");
        }
        List<Object> args = new ArrayList<>();
        args.add(account);
        args.add(q.get("password"));
        args.addAll(values(q, COMPANY_FIELDS));
        args.add(now());
        boolean added = insertOnce(db, "INSERT INTO company (account, password, " + String.join(", ", COMPANY_FIELDS)
                + ", created) VALUES (" + placeholders(args.size()) + ")", args.toArray());
        return text(added ? "注册成功" : "手机号已注册");
    }

    private static Reply changePassword(Connection db, String table, Req q) throws Exception {
        if (q.get("password").isEmpty()) {
            return text("error");
        }
        int n = update(db, "UPDATE " + table + " SET password = ? WHERE account = ? AND password = ?",
                q.get("password"), q.key("account"), q.get("oldpassword"));
        return text(n > 0 ? "seccess" : "error");
    }

    private static Reply feedback(Connection db, String kind, Req q) throws Exception {
        if (q.get("word").trim().isEmpty()) {
            return text("error");
        }
        update(db, "INSERT INTO feedback (account, kind, type, word, created) VALUES (?, ?, ?, ?, ?)",
                q.key("username"), kind, q.get("type"), q.get("word"), now());
        return text("seccess");
    }

    /** The person hub's figures. */
    private static Reply hub(Req q, Connection db) throws Exception {
        String user = q.key("user");
        Map<String, Object> person = one(db, "SELECT id, hidden, name, photo FROM person WHERE account = ?", user);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", person == null ? "" : person.get("id"));
        m.put("hidden", person == null ? "" : person.get("hidden"));
        m.put("name", person == null ? "" : person.get("name"));
        m.put("interview", String.valueOf(count(db, "SELECT COUNT(*) FROM interview WHERE per_account = ?", user)));
        m.put("send", String.valueOf(count(db, "SELECT COUNT(*) FROM application WHERE per_account = ?", user)));
        m.put("message", String.valueOf(count(db,
                "SELECT COUNT(*) FROM message WHERE per_account = ? AND from_kind = 'com'", user)));
        m.put("collect", String.valueOf(count(db, "SELECT COUNT(*) FROM kept_job WHERE per_account = ?", user)));
        m.put("photo", person == null ? "" : person.get("photo"));
        m.put("chat", "1");
        return json(m);
    }

    private static Reply resumeForEditing(Req q, Connection db) throws Exception {
        return content(rows(db, "SELECT name AS zhen, age AS sui, minzu AS min, height AS shen, weight AS ti,"
                + " native AS ji, speciality AS zhuan, school AS bi, educationalex AS qi, pay, job,"
                + " experience AS jing, address, wechat AS wei, sex AS xing, merr AS hun, edu AS xue,"
                + " part AS gongz, jobtype AS ni, city AS di, years AS gong FROM person WHERE account = ?",
                q.key("id")));
    }

    private static Reply updateResume(Req q, Connection db) throws Exception {
        StringBuilder set = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < PERSON_KEYS.length; i++) {
            if (!PERSON_KEYS[i].equals("openid") && !PERSON_KEYS[i].equals("source")) {
                set.append(PERSON_FIELDS[i]).append(" = ?, ");
                args.add(q.get(PERSON_KEYS[i]));
            }
        }
        args.add(now());
        args.add(q.key("account"));
        args.add(q.get("password"));
        int n = update(db, "UPDATE person SET " + set + "updated = ? WHERE account = ? AND password = ?",
                args.toArray());
        return text(n > 0 ? "seccess" : "error");
    }

    private static Reply hide(Req q, Connection db) throws Exception {
        String v = q.key("hidden");
        String hidden = v.equalsIgnoreCase("true") || v.equals("1") ? "True" : "False";
        int n = update(db, "UPDATE person SET hidden = ? WHERE account = ?", hidden, q.key("acount"));
        return text(n > 0 ? "seccess" : "error");
    }

    private static Reply photo(Req q, Connection db) throws Exception {
        String account = q.key("acount");
        BackendStub.Upload file = q.files.get("file");
        if (file == null || file.data.length == 0
                || one(db, "SELECT id FROM person WHERE account = ?", account) == null) {
            return text("error");
        }
        String name = storeImage(db, "per" + account, file);
        update(db, "UPDATE person SET photo = ? WHERE account = ?", name, account);
        return text("seccess");
    }

    /** One resume by its id (the person's id). */
    private static Reply resume(Req q, Connection db) throws Exception {
        return content(rows(db, "SELECT id, photo AS pic, sex AS xing, age AS sui, minzu AS min, name AS zhen,"
                + " '1' AS chat, account AS username, name AS pname, job, years AS gong, edu AS xue, native AS ji,"
                + " height AS shen, weight AS ti, speciality AS zhuan, school AS bi, merr AS hun, updated AS zhu,"
                + " jobtype AS ni, part AS gongz, pay, city AS di, experience AS jing, educationalex AS qi,"
                + " account AS dian, wechat AS wei, address FROM person WHERE id = ?", q.id("id")));
    }

    /** Shown resumes whose job, city, name or speciality holds the word; newest first. */
    private static Reply resumes(Req q, Connection db) throws Exception {
        String word = q.get("searchValue").trim();
        String where = "FROM person WHERE hidden <> 'True'";
        Object[] args = {};
        if (!word.isEmpty()) {
            where += " AND (job LIKE ? ESCAPE '\\' OR city LIKE ? ESCAPE '\\' OR name LIKE ? ESCAPE '\\'"
                    + " OR speciality LIKE ? ESCAPE '\\')";
            String w = like(word);
            args = new Object[]{w, w, w, w};
        }
        Page p = page(db, q.page(), "id, name AS pname, speciality AS zhuanye, age AS sui, edu AS xue,"
                + " city AS gzdd, job, pay, photo AS pic", where, "updated DESC, id DESC", args);
        for (Map<String, Object> row : p.rows) {
            row.put("toping", 0);
        }
        return tabList(p, true);
    }
}
