// The backend stand-in for the app's gdjobapi/jobapi .asp server, for tests and the start:
// kept jobs, applications, kept resumes, paid checks, interview notices and messages.
package com.zalvevel.shenzhen.stub;

import com.zalvevel.shenzhen.stub.BackendStub.Page;
import com.zalvevel.shenzhen.stub.BackendStub.Reply;
import com.zalvevel.shenzhen.stub.BackendStub.Req;
import com.zalvevel.shenzhen.stub.BackendStub.Route;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.zalvevel.shenzhen.stub.BackendStub.*;

final class DealingRoutes {
    /** A kept job's or application's own columns, as the lists answer them. */
    private static final String KEPT_JOB_COLS = "id, job_id AS jobid, comname, favoritejob, pay, address, experience,"
            + " education, number, gender, comtype, com_account AS comuser, ynumber, created AS favoritedate";
    /** The applicant's (person p's) resume columns shared by the company's lists. */
    private static final String RESUME_COLS = "p.id AS perid, p.name, p.edu AS educational,"
            + " p.years AS nian, p.pay, p.age, p.job, p.city AS area, p.sex AS gender, p.school, p.speciality";
    private static final String MESSAGE_COLS = "m.id,"
            + " CASE WHEN m.from_kind = 'per' THEN m.per_account ELSE m.com_account END AS sender,"
            + " CASE WHEN m.from_kind = 'per' THEN m.com_account ELSE m.per_account END AS incept,"
            + " m.information, m.created AS sendtime, m.comflag, m.perflag, m.com_account AS comperuser,"
            + " c.name AS comname, c.licence AS compic, p.id AS perid, p.name AS pername, p.photo AS perpic";
    private static final String MESSAGE_FROM = "FROM message m LEFT JOIN company c ON c.account = m.com_account"
            + " LEFT JOIN person p ON p.account = m.per_account";

    private DealingRoutes() {
    }

    static void register(Map<String, Route> routes) {
        // a person's kept jobs and applications
        routes.put("gdjobapi/jobsc.asp", (q, db) -> keepJob(db, "kept_job", q));
        routes.put("gdjobapi/jobsend.asp", (q, db) -> keepJob(db, "application", q));
        routes.put("gdjobapi/persc.asp", (q, db) -> activityList(page(db, q.page(), KEPT_JOB_COLS,
                "FROM kept_job WHERE per_account = ?", "created DESC, id DESC", q.key("acount"))));
        routes.put("gdjobapi/persend.asp", (q, db) -> activityList(page(db, q.page(), KEPT_JOB_COLS + ", look",
                "FROM application WHERE per_account = ?", "created DESC, id DESC", q.key("acount"))));
        routes.put("gdjobapi/perfavoritedelete.asp",
                (q, db) -> done(update(db, "DELETE FROM kept_job WHERE id = ?", q.id("favid"))));
        routes.put("jobapi/persenddelete.asp",
                (q, db) -> done(update(db, "DELETE FROM application WHERE id = ?", q.id("favid"))));
        // applications as the company sees them
        routes.put("gdjobapi/comreceive.asp", (q, db) -> activityList(page(db, q.page(),
                "a.id, a.per_account AS peruser, " + RESUME_COLS
                        + ", a.created AS applydate, a.look, a.contact, a.favoritejob AS zhiwei1",
                "FROM application a LEFT JOIN person p ON p.account = a.per_account WHERE a.com_account = ?",
                "a.created DESC, a.id DESC", q.key("acount"))));
        routes.put("gdjobapi/comlook.asp",
                (q, db) -> done(update(db, "UPDATE application SET look = '已查看' WHERE id = ?", q.id("favid"))));
        routes.put("gdjobapi/comrecontact.asp",
                (q, db) -> done(update(db, "UPDATE application SET contact = '已联系' WHERE id = ?", q.id("favid"))));
        // a company's kept resumes
        routes.put("gdjobapi/jianlisc.asp", DealingRoutes::keepResume);
        routes.put("gdjobapi/comsc.asp", (q, db) -> activityList(page(db, q.page(),
                "id, person_id AS perid, name, educational, nian, pay, job, area, created AS favoritedate, age,"
                        + " gender, contact, per_account AS peruser, speciality, school",
                "FROM kept_resume WHERE com_account = ?", "created DESC, id DESC", q.key("acount"))));
        routes.put("gdjobapi/comnocatact.asp",
                (q, db) -> done(update(db, "UPDATE kept_resume SET contact = 'True' WHERE id = ?", q.id("favid"))));
        routes.put("gdjobapi/comfavoritedelete.asp",
                (q, db) -> done(update(db, "DELETE FROM kept_resume WHERE id = ?", q.id("favid"))));
        // paid checks
        routes.put("gdjobapi/pervip.asp", (q, db) -> text(count(db,
                "SELECT COUNT(*) FROM person WHERE account = ? AND vip", q.key("acount")) > 0 ? "seccess" : "novip"));
        routes.put("gdjobapi/vip.asp", DealingRoutes::companyViewsContact);
        // interview notices
        routes.put("gdjobapi/cominterjob.asp", DealingRoutes::interviewJobs);
        routes.put("gdjobapi/cominterinfo.asp", (q, db) -> content(rows(db, "SELECT name AS comname,"
                + " addressDetail AS address, contacts, phone FROM company WHERE account = ?", q.key("id"))));
        routes.put("gdjobapi/cominterview.asp", DealingRoutes::sendInterview);
        routes.put("gdjobapi/comintermo.asp", (q, db) -> activityList(page(db, q.page(),
                "i.id, i.per_account AS peruser, " + RESUME_COLS
                        + ", i.huifu, i.intertime, i.created AS applydate, i.look, i.job AS zhiwei1",
                "FROM interview i LEFT JOIN person p ON p.account = i.per_account WHERE i.com_account = ?",
                "i.created DESC, i.id DESC", q.key("acount"))));
        routes.put("gdjobapi/perintermo.asp", DealingRoutes::personInterviews);
        routes.put("gdjobapi/cominterdelete.asp",
                (q, db) -> done(update(db, "DELETE FROM interview WHERE id = ?", q.id("favid"))));
        // messages
        routes.put("jobapi/perchat.asp", DealingRoutes::personWrites);
        routes.put("gdjobapi/comchat.asp", DealingRoutes::companyWrites);
        routes.put("jobapi/message.asp", (q, db) -> activityList(page(db, q.page(), MESSAGE_COLS, MESSAGE_FROM
                        + " WHERE (m.from_kind = 'per' AND m.per_account = ?)"
                        + " OR (m.from_kind = 'com' AND m.com_account = ?)",
                "m.created DESC, m.id DESC", q.key("acount"), q.key("acount"))));
        routes.put("gdjobapi/perreceivemessage.asp", (q, db) -> received(db, q, "com", "per_account", "perflag"));
        routes.put("gdjobapi/comreceivemessage.asp", (q, db) -> received(db, q, "per", "com_account", "comflag"));
        routes.put("jobapi/permessagedelete.asp",
                (q, db) -> done(update(db, "DELETE FROM message WHERE id = ?", q.id("favid"))));
    }

    /** A person keeps (kept_job) or applies for (application) a job; the job fills what the request leaves out. */
    private static Reply keepJob(Connection db, String table, Req q) throws Exception {
        String person = q.key("acount");
        Map<String, Object> job = one(db, "SELECT j.id, j.com_account, j.ask AS favoritejob, j.edu AS education,"
                + " j.city AS address, c.qiye AS comtype, j.sex AS gender, j.zprs AS number, j.pay,"
                + " j.years AS experience, c.name AS comname, c.yuangong AS ynumber"
                + " FROM job j LEFT JOIN company c ON c.account = j.com_account WHERE j.id = ?", q.id("jobid"));
        if (job == null || one(db, "SELECT id FROM person WHERE account = ?", person) == null) {
            return text("error");
        }
        if (one(db, "SELECT id FROM " + table + " WHERE per_account = ? AND job_id = ?", person,
                Long.valueOf(job.get("id").toString())) != null) {
            return text("repeat");
        }
        List<Object> args = new ArrayList<>();
        args.add(person);
        args.add(job.get("com_account"));
        args.add(Long.valueOf(job.get("id").toString()));
        for (String field : KEPT_JOB_FIELDS) {
            String given = q.get(field).trim();
            args.add(given.isEmpty() ? job.get(field) : given);
        }
        args.add(now());
        boolean added = insertOnce(db, "INSERT INTO " + table + " (per_account, com_account, job_id, "
                + String.join(", ", KEPT_JOB_FIELDS) + ", created) VALUES (" + placeholders(args.size()) + ")",
                args.toArray());
        return text(added ? "seccess" : "repeat");
    }

    /** A company keeps a resume (contact "False"); the resume fills what the request leaves out. */
    private static Reply keepResume(Req q, Connection db) throws Exception {
        String company = q.key("acount");
        Map<String, Object> p = q.id("perid") > 0
                ? one(db, "SELECT * FROM person WHERE id = ?", q.id("perid"))
                : one(db, "SELECT * FROM person WHERE account = ?", q.key("peruser"));
        if (p == null || one(db, "SELECT id FROM company WHERE account = ?", company) == null) {
            return text("error");
        }
        if (one(db, "SELECT id FROM kept_resume WHERE com_account = ? AND person_id = ?", company,
                Long.valueOf(p.get("id").toString())) != null) {
            return text("repeat");
        }
        String[][] fields = {{"name", "name"}, {"gender", "sex"}, {"age", "age"}, {"job", "job"}, {"area", "city"},
                {"speciality", "speciality"}, {"educational", "edu"}, {"school", "school"}, {"pay", "pay"},
                {"nian", "years"}};
        StringBuilder cols = new StringBuilder();
        List<Object> args = new ArrayList<>();
        args.add(company);
        args.add(p.get("account"));
        args.add(Long.valueOf(p.get("id").toString()));
        for (String[] f : fields) {
            cols.append(", ").append(f[0]);
            String given = q.get(f[0]).trim();
            args.add(given.isEmpty() ? p.get(f[1]) : given);
        }
        args.add(now());
        boolean added = insertOnce(db, "INSERT INTO kept_resume (com_account, per_account, person_id" + cols
                + ", created) VALUES (" + placeholders(args.size()) + ")", args.toArray());
        return text(added ? "seccess" : "repeat");
    }

    /** vip.asp: a paid company may see contacts, 100 views in all; "minus" once they are used. */
    private static Reply companyViewsContact(Req q, Connection db) throws Exception {
        String account = q.key("acount");
        if (update(db, "UPDATE company SET views = views + 1 WHERE account = ? AND vip AND views < 100", account) > 0) {
            return text("seccess");
        }
        return text(count(db, "SELECT COUNT(*) FROM company WHERE account = ? AND vip", account) > 0
                ? "minus" : "novip");
    }

    /** The company, when the account exists and the password (if sent) matches; else null. */
    private static Map<String, Object> company(Connection db, Req q, String accountKey) throws Exception {
        Map<String, Object> c = one(db, "SELECT * FROM company WHERE account = ?", q.key(accountKey));
        if (c == null || (q.has("password") && !q.get("password").equals(c.get("password")))) {
            return null;
        }
        return c;
    }

    /** The company's jobs for a notice; with none, a word that is not JSON, so the spinner keeps 选择面试职位. */
    private static Reply interviewJobs(Req q, Connection db) throws Exception {
        List<Map<String, Object>> jobs = rows(db, "SELECT id AS jobid, ask AS jobname"
                + " FROM job WHERE com_account = ? ORDER BY released DESC, id DESC", q.key("acount"));
        return jobs.isEmpty() ? text("nojob") : content(jobs);
    }

    private static Reply sendInterview(Req q, Connection db) throws Exception {
        Map<String, Object> c = company(db, q, "comuser");
        if (c == null) {
            return text("error");
        }
        if (!"True".equals(c.get("vip"))) {
            return text("vip");
        }
        Map<String, Object> job = one(db, "SELECT id, ask FROM job WHERE id = ? AND com_account = ?",
                q.id("jobid"), c.get("account"));
        if (job == null || one(db, "SELECT id FROM person WHERE account = ?", q.key("peruser")) == null) {
            return text("error");
        }
        if (one(db, "SELECT id FROM interview WHERE com_account = ? AND per_account = ? AND job_id = ?",
                c.get("account"), q.key("peruser"), Long.valueOf(job.get("id").toString())) != null) {
            return text("repeat");
        }
        boolean added = insertOnce(db, "INSERT INTO interview (com_account, per_account, job_id, job, comname,"
                        + " intertime, interaddress, phone, contacts, notes, created) VALUES (" + placeholders(11) + ")",
                c.get("account"), q.key("peruser"), Long.valueOf(job.get("id").toString()),
                q.get("job").trim().isEmpty() ? job.get("ask") : q.get("job").trim(),
                q.get("comname").trim(),
                q.get("intertime").trim(),
                q.get("interaddress").trim(),
                q.get("phone").trim(),
                q.get("contacts").trim(),
                q.get("notes"), now());
        return text(added ? "seccess" : "repeat");
    }

    /** Notices the person got; the rows answered are marked read (look "1"). */
    private static Reply personInterviews(Req q, Connection db) throws Exception {
        Page p = page(db, q.page(), "id, job_id AS jobid, job, com_account AS comuser, comname, intertime,"
                        + " contacts, phone, interaddress, notes AS notess, per_account AS peruser,"
                        + " created AS applydate, look, huifu",
                "FROM interview WHERE per_account = ?", "created DESC, id DESC", q.key("acount"));
        for (Map<String, Object> row : p.rows) {
            update(db, "UPDATE interview SET look = '1' WHERE id = ?", Long.valueOf(row.get("id").toString()));
        }
        return activityList(p);
    }

    private static Reply personWrites(Req q, Connection db) throws Exception {
        String person = q.key("peraccount");
        String company = q.key("interid");
        if (q.get("word").trim().isEmpty()
                || one(db, "SELECT id FROM person WHERE account = ?", person) == null
                || one(db, "SELECT id FROM company WHERE account = ?", company) == null) {
            return text("error");
        }
        update(db, "INSERT INTO message (per_account, com_account, from_kind, information, created)"
                + " VALUES (?, ?, 'per', ?, ?)", person, company, q.get("word"), now());
        return text("seccess");
    }

    private static Reply companyWrites(Req q, Connection db) throws Exception {
        Map<String, Object> c = company(db, q, "peraccount");
        if (c == null) {
            return text("error");
        }
        if (!"True".equals(c.get("vip"))) {
            return text("vip");
        }
        String person = q.key("interid");
        if (q.get("word").trim().isEmpty() || one(db, "SELECT id FROM person WHERE account = ?", person) == null) {
            return text("error");
        }
        update(db, "INSERT INTO message (per_account, com_account, from_kind, information, created)"
                + " VALUES (?, ?, 'com', ?, ?)", person, c.get("account"), q.get("word"), now());
        return text("seccess");
    }

    /** Messages the account got from the other kind; the rows answered are marked read by its flag. */
    private static Reply received(Connection db, Req q, String fromKind, String accountColumn, String flag)
            throws Exception {
        Page p = page(db, q.page(), MESSAGE_COLS, MESSAGE_FROM + " WHERE m.from_kind = ? AND m." + accountColumn
                + " = ?", "m.created DESC, m.id DESC", fromKind, q.key("acount"));
        for (Map<String, Object> row : p.rows) {
            update(db, "UPDATE message SET " + flag + " = '1' WHERE id = ?", Long.valueOf(row.get("id").toString()));
        }
        return activityList(p);
    }
}
