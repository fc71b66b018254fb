// The backend stand-in for the app's gdjobapi .asp server, for tests and the start:
// jobs (posting, listing, searching, detail, editing, refresh/show/hide/delete) and company licences.
package com.zalvevel.shenzhen.stub;

import com.zalvevel.shenzhen.stub.BackendStub.Reply;
import com.zalvevel.shenzhen.stub.BackendStub.Req;
import com.zalvevel.shenzhen.stub.BackendStub.Route;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.zalvevel.shenzhen.stub.BackendStub.*;

final class JobRoutes {
    /** Request keys of a job, in JOB_FIELDS order ("year" is stored as years). */
    private static final String[] JOB_KEYS = {"qiye", "ask", "pay", "zprs", "sex", "city", "year", "edu", "part",
            "effective", "miniage", "maxage", "specific"};
    private static final String LIST_COLS =
            "j.id, j.ask AS \"positionName\", c.name AS \"companyName\", j.pay AS \"wageRange\"";
    private static final String LIST_FROM =
            "FROM job j LEFT JOIN company c ON c.account = j.com_account WHERE j.hidden <> 'True'";

    private JobRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("gdjobapi/comjob.asp", JobRoutes::add);
        routes.put("gdjobapi/photo.asp", JobRoutes::hasLicence);
        routes.put("gdjobapi/comlicence.asp", JobRoutes::licence);
        routes.put("gdjobapi/jobs_dw.asp", JobRoutes::byCity);
        routes.put("gdjobapi/searchjob.asp", JobRoutes::search);
        routes.put("gdjobapi/job_android_sz.asp", JobRoutes::detail);
        routes.put("gdjobapi/commodyjob.asp", JobRoutes::companyJobs);
        routes.put("gdjobapi/commojobone.asp", JobRoutes::forEditing);
        routes.put("gdjobapi/commojobtwo.asp", JobRoutes::edit);
        routes.put("gdjobapi/jobupdate.asp",
                (q, db) -> done(update(db, "UPDATE job SET released = ? WHERE id = ?", now(), q.id("jobid"))));
        routes.put("gdjobapi/jobgongkai.asp",
                (q, db) -> done(update(db, "UPDATE job SET hidden = 'False' WHERE id = ?", q.id("jobid"))));
        routes.put("gdjobapi/jobyincang.asp",
                (q, db) -> done(update(db, "UPDATE job SET hidden = 'True' WHERE id = ?", q.id("jobid"))));
        routes.put("gdjobapi/comjobdelete.asp", (q, db) -> done(update(db,
                "DELETE FROM job WHERE id = ? AND com_account = ?", q.id("jobid"), q.key("comname"))));
    }

    /** A company posts a job: pass "False", hidden "False". */
    private static Reply add(Req q, Connection db) throws Exception {
        String account = q.key("account");
        if (one(db, "SELECT id FROM company WHERE account = ?", account) == null || q.get("ask").trim().isEmpty()) {
            return text("error");
        }
        Timestamp now = now();
        List<Object> args = new ArrayList<>();
        args.add(account);
        args.addAll(values(q, JOB_KEYS));
        args.add(now);
        args.add(now);
        update(db, "INSERT INTO job (com_account, " + String.join(", ", JOB_FIELDS) + ", released, created) VALUES ("
                + placeholders(args.size()) + ")", args.toArray());
        return text("seccess");
    }

    private static Reply hasLicence(Req q, Connection db) throws Exception {
        Map<String, Object> c = one(db, "SELECT licence FROM company WHERE account = ?", q.key("acount"));
        return text(c != null && !c.get("licence").toString().isEmpty() ? "seccess" : "nolicence");
    }

    private static Reply licence(Req q, Connection db) throws Exception {
        String account = q.key("acount");
        BackendStub.Upload file = q.files.get("file");
        if (file == null || file.data.length == 0
                || one(db, "SELECT id FROM company WHERE account = ?", account) == null) {
            return text("error");
        }
        String name = storeImage(db, "com" + account, file);
        update(db, "UPDATE company SET licence = ? WHERE account = ?", name, account);
        return text("seccess");
    }

    /** Public jobs whose city holds the word. Page 1 with none answers an empty list (the home tab parses it). */
    private static Reply byCity(Req q, Connection db) throws Exception {
        String word = q.get("searchValue").trim();
        String where = LIST_FROM + " AND j.city LIKE ? ESCAPE '\\'";
        return tabList(page(db, q.page(), LIST_COLS, where, "j.released DESC, j.id DESC", like(word)), false);
    }

    /** Public jobs whose title, company, city or text holds the word (all when empty); none at all: empty body. */
    private static Reply search(Req q, Connection db) throws Exception {
        String word = q.get("searchValue").trim();
        String where = LIST_FROM;
        Object[] args = {};
        if (!word.isEmpty()) {
            where += " AND (j.ask LIKE ? ESCAPE '\\' OR c.name LIKE ? ESCAPE '\\' OR j.city LIKE ? ESCAPE '\\'"
                    + " OR j.specific LIKE ? ESCAPE '\\')";
            String w = like(word);
            args = new Object[]{w, w, w, w};
        }
        return tabList(page(db, q.page(), LIST_COLS, where, "j.released DESC, j.id DESC", args), true);
    }

    /** A job with its company. */
    private static Reply detail(Req q, Connection db) throws Exception {
        return content(rows(db, "SELECT j.com_account AS gszh, j.zprs AS renshu,"
                + " CASE WHEN j.miniage = '' AND j.maxage = '' THEN '' ELSE j.miniage || '-' || j.maxage END AS nlyq,"
                + " j.part AS sfjz, j.city AS gzdd, j.effective AS yxsj, c.contacts AS lianx, c.phone AS dianh,"
                + " '' AS chuanz, c.weixin AS dianz, c.addressDetail AS diz, '1' AS chat, c.name AS cname,"
                + " c.yuangong AS yuang, c.zhuce AS zhuc, c.qiye AS gongs, c.introduction AS gsjj,"
                + " c.licence AS photo3, '' AS photo4, COALESCE(c.vip, FALSE) AS vip, j.ask AS jtzw,"
                + " j.pay AS yuexin, j.years AS gzjy, j.edu AS xlyq, j.released AS fbrq, j.sex AS xbyq,"
                + " j.specific AS jtyq FROM job j LEFT JOIN company c ON c.account = j.com_account WHERE j.id = ?",
                q.id("bianhao")));
    }

    private static Reply companyJobs(Req q, Connection db) throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("content", rows(db, "SELECT id, ask, sex AS gender, edu AS education, years AS experience, pay,"
                + " zprs AS number, city AS address, released AS releasedate, pass, hidden FROM job"
                + " WHERE com_account = ? ORDER BY released DESC, id DESC", q.key("acount")));
        return json(m);
    }

    private static Reply forEditing(Req q, Connection db) throws Exception {
        return content(rows(db, "SELECT ask, pay, specific, qiye AS job, city AS address, years AS experience,"
                + " edu AS education, part AS parttime, effective FROM job WHERE id = ?", q.id("id")));
    }

    /** The company updates one of its jobs. */
    private static Reply edit(Req q, Connection db) throws Exception {
        StringBuilder set = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < JOB_KEYS.length; i++) {
            set.append(i == 0 ? "" : ", ").append(JOB_FIELDS[i]).append(" = ?");
            args.add(q.get(JOB_KEYS[i]));
        }
        args.add(q.id("id"));
        args.add(q.key("account"));
        int n = update(db, "UPDATE job SET " + set + " WHERE id = ? AND com_account = ?", args.toArray());
        return text(n > 0 ? "seccess" : "error");
    }
}
