/*
 * Links an oeuvre, an author and a job by storing their three row ids. The constructor also makes
 * sure the author and job rows exist, saving any that are missing. The getters resolve each id
 * with a separate findById. The static finders join against the related tables.
 */
package com.ixdatix.culturebd.models.db;

import com.ixdatix.culturebd.models.OeuvreAuthor;
import com.orm.SugarRecord;

import java.util.List;

public class DB_Oeuvre_Author extends SugarRecord {
    public long oeuvre_id;
    public long author_id;
    public long job_id;

    public DB_Oeuvre_Author() {}

    /**
     * Author and job rows are looked up by id and saved only when they are absent. A null author
     * or job leaves its id at 0. oeuvre_id must be numeric text, or Long.parseLong throws.
     */
    public DB_Oeuvre_Author(OeuvreAuthor oeuvreAuthor) {
        this.oeuvre_id = Long.parseLong(oeuvreAuthor.oeuvre_id);
        if(oeuvreAuthor.author != null){
            DB_Author dbAuthor = DB_Author.findById(DB_Author.class, oeuvreAuthor.author.getId());
            if(dbAuthor == null){
                dbAuthor = new DB_Author(oeuvreAuthor.author);
                dbAuthor.save();
            }
            this.author_id = dbAuthor.getId();
        }
        if(oeuvreAuthor.job != null){
            DB_Author_job dbAuthor_job = DB_Author_job.findById(DB_Author_job.class, oeuvreAuthor.job.getId());
            if(dbAuthor_job == null){
                dbAuthor_job = new DB_Author_job(oeuvreAuthor.job);
                dbAuthor_job.save();
            }
            this.job_id = dbAuthor_job.getId();
        }
    }

    /**
     * Each setter unboxes getId(), so the entity it receives must already be saved.
     */
    public void setAuthor(DB_Author dbAuthor) {
        this.author_id = dbAuthor.getId();
    }

    public DB_Author getAuthor() {
        return DB_Author.findById(DB_Author.class, this.author_id);
    }

    public void setOeuvre(DB_Oeuvre dbOeuvre) {
        this.oeuvre_id = dbOeuvre.getId();
    }

    public DB_Oeuvre getOeuvre() {
        return DB_Oeuvre.findById(DB_Oeuvre.class, this.oeuvre_id);
    }

    public void setJob(DB_Author_job dbAuthorJob) {
        this.job_id = dbAuthorJob.getId();
    }

    public DB_Author_job getJob() {
        return DB_Author_job.findById(DB_Author_job.class, this.job_id);
    }

    /**
     * The inner join returns only link rows whose oeuvre row exists.
     */
    public static List<DB_Oeuvre_Author> find(String oeuvre_id) {
        return DB_Oeuvre_Author.findWithQuery(DB_Oeuvre_Author.class, "SELECT * FROM DBOEUVREAUTHOR ba INNER JOIN DBOEUVRE b ON ba.OEUVREID = b.ID WHERE b.ID = ?", oeuvre_id);
    }

    public static DB_Oeuvre_Author find(String id_author, String id_oeuvre, String id_job) {
        // Because of the inner joins, a link is returned only if its author, job and oeuvre rows
        // all exist. Only the first match is kept.
        List<DB_Oeuvre_Author> list = DB_Oeuvre_Author.findWithQuery(DB_Oeuvre_Author.class, "SELECT * FROM DBOEUVREAUTHOR ba INNER JOIN DBAUTHOR a ON ba.AUTHORID = a.ID INNER JOIN DBAUTHORJOB j ON ba.JOBID = j.ID INNER JOIN DBOEUVRE b ON ba.OEUVREID = b.ID WHERE a.ID = ? AND b.ID = ? AND j.ID = ?", id_author, id_oeuvre, id_job);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Unlike the constructor, this saves a DB_Author built from oa.author without checking whether
     * one is stored already. oa.job must be non-null, and its entity must carry a row id before
     * setJob unboxes it.
     */
    public static DB_Oeuvre_Author create(OeuvreAuthor oa, DB_Oeuvre oeuvre) {
        DB_Oeuvre_Author doa = new DB_Oeuvre_Author();
        DB_Author author = new DB_Author(oa.author);
        author.save();
        doa.setAuthor(author);
        doa.setOeuvre(oeuvre);
        DB_Author_job job = oa.job.getDBEntity();
        doa.setJob(job);
        doa.save();
        return doa;
    }
}
