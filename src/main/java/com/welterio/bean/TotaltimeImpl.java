/*
 * Holds request state for the Totaltime object through setters, such as object name, filters,
 * search data, parent ObjId, paging, user and main XML. It uses that state to build and run
 * selects, child selects, deletes and bulk inserts through TemplateQuery. Each operation runs its
 * query between EventListener pre and post registrations, and delete and insert also apply object
 * rules before and after. Callers must set the needed fields before calling an operation. Select
 * and insert both replace maindata, and insert overwrites the parent ObjId with the new record's
 * id.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TotaltimeImpl {
    protected static Log logger = LogFactory.getLog(TotaltimeImpl.class);
    /**
     * Static, so one instance is shared by every object of this class.
     */
    protected static ApplicationConstants ACONST = new ApplicationConstants();
    protected static TemplateUtility tu = new TemplateUtility();
    /**
     * Holds the result of the last DogetPostSelect, or the table data parsed by DogetPostInsert,
     * which is then passed to the object rules and insert events.
     */
    protected TemplateTable maindata = new TemplateTable();
    protected String searchdata, object, parentobjid, filters, relationfilter, data, username, groupuser, token, clientip;
    /**
     * A page of 0, the default, turns paging off; only a page above 0 limits the rows.
     */
    protected int pagesize = 30, page;
    protected String mainxml;

    public void setObject(String s) {
        object = s;
    }

    public String getObject() {
        return object;
    }

    public void setFilters(String s) {
        filters = s;
    }

    public String getFilters() {
        return filters;
    }

    public void setData(String s) {
        data = s;
    }

    public String getData() {
        return data;
    }

    public void setRelationFilters(String s) {
        relationfilter = s;
    }

    public String getRelationFilters() {
        return relationfilter;
    }

    public void setClientip(String s) {
        clientip = s;
    }

    public String getClientip() {
        return clientip;
    }

    public void setPagesize(int i) {
        pagesize = i;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPage(int i) {
        page = i;
    }

    public int getPage() {
        return page;
    }

    public void setToken(String s) {
        token = s;
    }

    public String getToken() {
        return token;
    }

    public void setUsername(String s) {
        username = s;
    }

    public String getUsername() {
        return username;
    }

    public void setMainxml(String x) {
        mainxml = x;
    }

    public String getMainxml() {
        return mainxml;
    }

    public void setGroupuser(String x) {
        groupuser = x;
    }

    public String getGroupuser() {
        return groupuser;
    }

    public void setSearchdata(String s) {
        searchdata = s;
    }

    public String getSearchdata() {
        return searchdata;
    }

    public void setParentobjid(String p) {
        parentobjid = p;
    }

    public String getParentobjid() {
        return parentobjid;
    }

    /**
     * Picks one of four query builders from the object filter and parent ObjId, applies paging,
     * runs the query and stores the rows in maindata before returning them.
     */
    public TemplateTable DogetPostSelect(String[] colnames, String[] types, String objfilter) {
        String sql = "";
        TemplateQuery query = new TemplateQuery();
        EventListener.registerPreQueryParent("Totaltime", colnames, types);
        query.setUserName(getUsername());
        // Four query forms: a set parent ObjId selects rows whose ObjId equals it, otherwise the
        // search data drives the query; a non-empty objfilter adds the object filter to either
        // form.
        if (tu.isEmptyValue(objfilter)) {
            if (tu.isEmptyValue(getParentobjid()))
                query.makeSQL(getObject(), query.getArrayData(getSearchdata()), colnames, types);
            else
                query.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), colnames, types);
        } else {
            if (tu.isEmptyValue(getParentobjid()))
                query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), colnames, types, objfilter);
            else
                query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), colnames, types, objfilter);
        }
        if (ACONST.GENERATE_LOG)
            logger.info(query.getQuery());
        // Rows start at (page - 1) * pagesize; for page 3 with pagesize 30 that is start row 60
        // and 30 rows, and for page 1 it is start row 0.
        if (getPage() > 0) {
            query.setStartRow((getPage() - 1) * getPagesize());
            query.setNumRows(getPagesize());
        }
        maindata = query.getTableResultset();
        EventListener.registerPostQueryParent("Totaltime", colnames, types);
        return maindata;
    }

    /**
     * Uses the given parentid and field rather than the stored parent ObjId or search data, and
     * returns a new table without touching maindata.
     */
    public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] colnames, String[] types, String objfilter) {
        String sql = "";
        TemplateTable result = new TemplateTable();
        TemplateQuery query = new TemplateQuery();
        EventListener.registerPreQueryChild("Totaltime", childobject, parentid, field, colnames, types);
        if (tu.isEmptyValue(objfilter))
            sql = query.makeChildSql(getObject(), childobject, field, parentid, colnames, types);
        else
            sql = query.makeChildObjectFilterSql(getObject(), childobject, field, parentid, colnames, types, objfilter);
        query.setQuery(sql);
        // The query runs here, so the log line below shows a query that has already executed.
        result = query.getTableResultset();
        if (ACONST.GENERATE_LOG)
            logger.info(query.getQuery());
        // The post-query child event fires only when rows came back; an empty result skips it.
        if (result.getRowCount() > 0)
            EventListener.registerPostQueryChild("Totaltime", childobject, parentid, field, colnames, types);
        return result;
    }

    /**
     * Deletes the record with the stored parent ObjId along with the given child tables, and
     * returns true only when the delete query's result set reports rows.
     */
    public boolean DogetPostDelete(String[] childtables) {
        boolean returnvalue = false;
        TemplateQuery query = new TemplateQuery();
        String sql = "";
        sql = query.removeSql("Totaltime", getParentobjid(), childtables);
        // An empty SQL string from removeSql skips all rules, events and execution and returns
        // false.
        if (!tu.isEmptyValue(sql)) {
            // The before rule and pre-delete event run ahead of the query, so they see the record
            // while it still exists.
            tu.applyObjectRuleForDelete("Totaltime", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
            EventListener.registerPreDeleteEvent("Totaltime", getParentobjid());
            query.setQuery(sql);
            if (ACONST.GENERATE_LOG)
                logger.info(query.getQuery());
            // The after rule and post-delete event fire only on this success check, so a failed
            // delete leaves them unrun.
            if (query.getTableResultset().getRowCount() > 0) {
                tu.applyObjectRuleForDelete("Totaltime", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
                EventListener.registerPostDeleteEvent("Totaltime", getParentobjid());
                returnvalue = true;
            }
        }
        return returnvalue;
    }

    /**
     * Builds bulk insert SQL from the main XML, runs it and, on success, applies the after rules
     * and the many-to-many relation for the new record.
     */
    public boolean DogetPostInsert() {
        String parent_sql = null, child_sql = "";
        TemplateQuery query = new TemplateQuery();
        if (!tu.isEmptyValue(getMainxml())) {
            parent_sql = query.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
            maindata = query.getTableData();
            tu.applyObjectRule("Totaltime", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
            EventListener.registerPreInsertEvent("Totaltime", maindata);
        }
        // parent_sql stays null when the main XML is empty or makeBulkSQL returns null; both cases
        // log the duplicate warning and return false without running anything.
        if (parent_sql == null) {
            if (ACONST.GENERATE_LOG)
                logger.info(" WARNING: Parent record exists! Duplicate record");
            return false;
        }
        if (ACONST.GENERATE_LOG)
            logger.info("parent ObjId=" + query.getObjId());
        // Set before execution so applyMTMRelation below can use the new id; it stays set even
        // when the insert then returns false.
        setParentobjid(query.getObjId());
        // Closes the parent SQL block with " end;" before it runs.
        query.setQuery(parent_sql + "\t\t" + " end;");
        if (ACONST.GENERATE_LOG)
            logger.info(query.getQuery());
        if (query.getTableResultset().getRowCount() > 0) {
            child_sql = (child_sql.equals("")) ? "" : "\n\t"+" begin"+child_sql+"\n\t"+" end;";
            if (!(child_sql.equals("")))
                tu.executeQuery(child_sql);

            // The after rule receives the same maindata that the before rule and pre-insert event
            // saw.
            tu.applyObjectRule("Totaltime", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
            tu.applyMTMRelation("Totaltime","Totaltime",getParentobjid());
            EventListener.registerPostInsertEvent("Totaltime", maindata);
            return true;
        } else
            return false;
    }

    public String TotaltimeFilter = "";
}
