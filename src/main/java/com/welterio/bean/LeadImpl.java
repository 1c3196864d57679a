/*
 * Reads, inserts and deletes records of the "Lead" object through TemplateQuery, with
 * EventListener notifications and TemplateUtility object rules placed around the database work.
 * Callers first load the request state through the setters (object name, parent ObjId, search
 * data, page, page size, user, group, insert XML), then call one of the DogetPost methods, which
 * read that state. DogetPostInsert writes the new record's ObjId into parentobjid, the same field
 * DogetPostDelete and the parent select key on, so one instance can insert a record and then act
 * on it. Each method builds a fresh TemplateQuery, so only this instance's fields carry over
 * between calls.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LeadImpl {
    protected static Log logger = LogFactory.getLog(LeadImpl.class);
    protected static ApplicationConstants ACONST = new ApplicationConstants();
    protected static TemplateUtility tu = new TemplateUtility();
    /**
     * Holds the table from the last DogetPostSelect or the parsed record data of the last insert;
     * each call replaces it rather than merging.
     */
    protected TemplateTable maindata;
    protected String searchdata, object, parentobjid, filters, relationfilter, data, username, groupuser, token, clientip, admingroup;
    /**
     * page is 1-based; its default of 0 leaves selects unpaged.
     */
    protected int pagesize, page;
    protected String mainxml;
    public String LeadFilter;

    public LeadImpl() {
        this.maindata = new TemplateTable();
        this.pagesize = 30;
        this.LeadFilter = "";
    }

    public void setObject(final String object) {
        this.object = object;
    }

    public String getObject() {
        return this.object;
    }

    public void setFilters(final String filters) {
        this.filters = filters;
    }

    public String getFilters() {
        return this.filters;
    }

    public void setData(final String data) {
        this.data = data;
    }

    public String getData() {
        return this.data;
    }

    public void setRelationFilters(final String relationfilter) {
        this.relationfilter = relationfilter;
    }

    public String getRelationFilters() {
        return this.relationfilter;
    }

    public void setClientip(final String clientip) {
        this.clientip = clientip;
    }

    public String getClientip() {
        return this.clientip;
    }

    public void setPagesize(final int pagesize) {
        this.pagesize = pagesize;
    }

    public int getPagesize() {
        return this.pagesize;
    }

    public void setPage(final int page) {
        this.page = page;
    }

    public int getPage() {
        return this.page;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }

    public void setMainxml(final String mainxml) {
        this.mainxml = mainxml;
    }

    public String getMainxml() {
        return this.mainxml;
    }

    public void setGroupuser(String groupuser) {
        this.groupuser = groupuser;
    }

    public String getGroupuser() {
        return this.groupuser;
    }

    public void setSearchdata(final String searchdata) {
        this.searchdata = searchdata;
    }

    public String getSearchdata() {
        return this.searchdata;
    }

    public void setParentobjid(final String parentobjid) {
        this.parentobjid = parentobjid;
    }

    public String getParentobjid() {
        return this.parentobjid;
    }

    /**
     * Picks one of four query builders from two tests: whether objectfilter is empty and whether
     * parentobjid is set. A set parentobjid selects the record whose ObjId equals it and ignores
     * searchdata; otherwise getArrayData turns searchdata into the search criteria. The result is
     * kept in maindata as well as returned.
     */
    public TemplateTable DogetPostSelect(final String[] fields, final String[] types, final String objectfilter, boolean isform) {
        String sqlcustom = "";
        TemplateQuery tq = new TemplateQuery();
        EventListener.registerPreQueryParent("Lead", fields, types);
        tq.setUserName(this.getUsername());
        // Only a true isform is passed to the query, so a false value leaves the query's own
        // setting untouched.
        if (isform) {
            tq.setIsForm(isform);
        }
        if (LeadImpl.tu.isEmptyValue(objectfilter)) {
            if (!LeadImpl.tu.isEmptyValue(this.getParentobjid())) {
                tq.makeTableSelect(this.getObject(), "ObjId", "=", this.getParentobjid(), fields, types);
            }
            else {
                tq.makeSQL(this.getObject(), tq.getArrayData(this.getSearchdata()), fields, types);
            }
        }
        else if (!LeadImpl.tu.isEmptyValue(this.getParentobjid())) {
            tq.makeTableSelectObjectFilter(this.getObject(), "ObjId", "=", this.getParentobjid(), fields, types, objectfilter);
        }
        else {
            tq.makeObjectFilterSQL(this.getObject(), tq.getArrayData(this.getSearchdata()), fields, types, objectfilter);
        }
        if (LeadImpl.ACONST.GENERATE_LOG) {
            LeadImpl.logger.info(tq.getQuery());
        }
        // Page numbers start at 1: page 3 with the default size of 30 gives start row 60 and 30
        // rows, while page 0 or below sets no start row or row count.
        if (this.getPage() > 0) {
            tq.setStartRow((this.getPage() - 1) * this.getPagesize());
            tq.setNumRows(this.getPagesize());
        }
        this.maindata = tq.getTableResultset();
        EventListener.registerPostQueryParent("Lead", fields, types);
        return this.maindata;
    }

    /**
     * Fetches rows of childobject linked through field to parentid. Unlike the parent select it
     * sets no user name and no paging, and the built text is handed back through setQuery before
     * it runs.
     */
    public TemplateTable DogetPostSelectChild(final String childobject, final String field, final String parentid, final String[] fields, final String[] types, final String objectfilter) {
        String sqlcustom = "";
        TemplateTable childdata = new TemplateTable();
        TemplateQuery tq = new TemplateQuery();
        EventListener.registerPreQueryChild("Lead", childobject, parentid, field, fields, types);
        String query = "";
        if (LeadImpl.tu.isEmptyValue(objectfilter)) {
            query = tq.makeChildSql(this.getObject(), childobject, field, parentid, fields, types);
        }
        else {
            query = tq.makeChildObjectFilterSql(this.getObject(), childobject, field, parentid, fields, types, objectfilter);
        }
        tq.setQuery(query);
        childdata = tq.getTableResultset();
        if (LeadImpl.ACONST.GENERATE_LOG) {
            LeadImpl.logger.info(tq.getQuery());
        }
        // The post-query child event fires only when rows came back; an empty child table is still
        // returned.
        if (childdata.getRowCount() > 0) {
            EventListener.registerPostQueryChild("Lead", childobject, parentid, field, fields, types);
        }
        return childdata;
    }

    /**
     * Removes the record named by parentobjid, passing childtables to removeSql. An empty string
     * from removeSql means nothing runs, no rule or event fires and false is returned.
     */
    public boolean DogetPostDelete(final String[] childtables) {
        boolean ok = false;
        TemplateQuery tq = new TemplateQuery();
        String strquery = tq.removeSql("Lead", this.getParentobjid(), childtables);
        if (!LeadImpl.tu.isEmptyValue(strquery)) {
            // The before-delete rule and pre-delete event run ahead of the delete query.
            LeadImpl.tu.applyObjectRuleForDelete("Lead", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, this.getParentobjid());
            EventListener.registerPreDeleteEvent("Lead", this.getParentobjid());
            tq.setQuery(strquery);
            if (LeadImpl.ACONST.GENERATE_LOG) {
                LeadImpl.logger.info(tq.getQuery());
            }
            // True, the after-delete rule and the post-delete event all depend on the executed
            // query's result table having at least one row.
            if (tq.getTableResultset().getRowCount() > 0) {
                ok = true;
                LeadImpl.tu.applyObjectRuleForDelete("Lead", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, this.getParentobjid());
                EventListener.registerPostDeleteEvent("Lead", this.getParentobjid());
            }
        }
        return ok;
    }

    /**
     * Needs setMainxml, and usually setUsername and setGroupuser, before the call, since
     * makeBulkSQL builds the insert from these.
     */
    public boolean DogetPostInsert() {
        String strsql = null;
        boolean ok = false;
        String extraSql = "";
        TemplateQuery tq = new TemplateQuery();
        // With an empty mainxml nothing is built and strsql stays null, so the method leaves
        // through the duplicate-record branch below and returns false.
        if (!LeadImpl.tu.isEmptyValue(this.getMainxml())) {
            strsql = tq.makeBulkSQL(true, this.getMainxml(), "", this.getUsername(), this.getGroupuser());
            this.maindata = tq.getTableData();
            LeadImpl.tu.applyObjectRule("Lead", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, this.maindata);
            EventListener.registerPreInsertEvent("Lead", this.maindata);
        }
        // A null from makeBulkSQL is handled as a duplicate parent record; the before-insert rule
        // and pre-insert event have already run by this point.
        if (strsql == null) {
            if (LeadImpl.ACONST.GENERATE_LOG) {
                LeadImpl.logger.info(" WARNING: Parent record exists! Duplicate record");
            }
            return ok;
        }
        if (LeadImpl.ACONST.GENERATE_LOG) {
            LeadImpl.logger.info("parent ObjId=" + tq.getObjId());
        }
        // The new ObjId is stored before the insert runs, so applyMTMRelation below and any later
        // delete or select on this instance use it.
        this.setParentobjid(tq.getObjId());
        // The builder's text runs only after this closing end; is appended to it.
        strsql = strsql + "\t\t end;";
        tq.setQuery(strsql);
        if (LeadImpl.ACONST.GENERATE_LOG) {
            LeadImpl.logger.info(tq.getQuery());
        }
        // After-insert rules, the many-to-many relation step and the post-insert event run only
        // when the executed statement returns at least one row.
        if (tq.getTableResultset().getRowCount() > 0) {
            ok = true;
            extraSql = (extraSql.equals("") ? extraSql : ("\n\t begin" + extraSql + "\n\t end;"));
            if (!extraSql.equals("")) {
                LeadImpl.tu.executeQuery(extraSql);
            }
            LeadImpl.tu.applyObjectRule("Lead", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, this.maindata);
            LeadImpl.tu.applyMTMRelation("Lead", "Lead", this.getParentobjid());
            EventListener.registerPostInsertEvent("Lead", this.maindata);
        }
        return ok;
    }
}
