/*
 * Holds request settings for Tasknote records and uses them to read, delete and insert those
 * records, building a fresh TemplateQuery on each call. Each operation runs between EventListener
 * pre and post calls, and delete and insert also run TemplateUtility object rules before and
 * after. A select needs object, username and either parentobjid or searchdata set first.
 * parentobjid is the id handed to removeSql on delete, and an insert replaces it with the id
 * reported after building. maindata keeps the latest fetched or built table, so one instance
 * carries state from call to call.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TasknoteImpl {
    /**
     * These three fields are static, so every instance shares one logger, one constants object and
     * one TemplateUtility.
     */
    protected static Log logger = LogFactory.getLog(TasknoteImpl.class);
    protected static ApplicationConstants ACONST = new ApplicationConstants();
    protected static TemplateUtility tu = new TemplateUtility();
    /**
     * Holds the last parent result set from DogetPostSelect or the table data built from mainxml
     * in DogetPostInsert; each of those calls overwrites it.
     */
    protected TemplateTable maindata = new TemplateTable();
    protected String searchdata;
    protected String object;
    protected String parentobjid;
    protected String filters;
    protected String relationfilter;
    protected String data;
    protected String username;
    protected String groupuser;
    protected String token;
    protected String clientip;
    protected String admingroup;
    /**
     * Rows per page, used only when page is positive; defaults to 30.
     */
    protected int pagesize = 30;
    /**
     * Page number counted from 1; the default 0, or any value below 1, leaves pagination off in
     * DogetPostSelect.
     */
    protected int page;
    protected String mainxml;
    public String TasknoteFilter = "";

    public void setObject(String value) {
        object = value;
    }

    public String getObject() {
        return object;
    }

    public void setFilters(String value) {
        filters = value;
    }

    public String getFilters() {
        return filters;
    }

    public void setData(String value) {
        data = value;
    }

    public String getData() {
        return data;
    }

    public void setRelationFilters(String value) {
        relationfilter = value;
    }

    public String getRelationFilters() {
        return relationfilter;
    }

    public void setClientip(String clientip) {
        this.clientip = clientip;
    }

    public String getClientip() {
        return clientip;
    }

    public void setPagesize(int value) {
        pagesize = value;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPage(int value) {
        page = value;
    }

    public int getPage() {
        return page;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setMainxml(String value) {
        mainxml = value;
    }

    public String getMainxml() {
        return mainxml;
    }

    public void setGroupuser(String groupuser) {
        this.groupuser = groupuser;
    }

    public String getGroupuser() {
        return groupuser;
    }

    public void setSearchdata(String searchdata) {
        this.searchdata = searchdata;
    }

    public String getSearchdata() {
        return searchdata;
    }

    public void setParentobjid(String parentobjid) {
        this.parentobjid = parentobjid;
    }

    public String getParentobjid() {
        return parentobjid;
    }

    /**
     * Picks one of four builders from two tests: whether objfilter is empty and whether
     * parentobjid is set. A set parentobjid selects on ObjId equality and ignores searchdata;
     * otherwise getArrayData turns searchdata into the search terms. The fetched rows become
     * maindata and are returned, and the pre and post query events fire on every call, including
     * an empty result.
     */
    public TemplateTable DogetPostSelect(String[] fields, String[] types, String objfilter, boolean isform) {
        String filter = "";
        TemplateQuery TQ = new TemplateQuery();
        //Make Pre Query Parent
        EventListener.registerPreQueryParent("Tasknote", fields, types);
        TQ.setUserName(getUsername());
        // The form flag is only ever set to true here; a false argument leaves the TemplateQuery's
        // own default in place.
        if (isform)
            TQ.setIsForm(isform);
        if (tu.isEmptyValue(objfilter)) {
            if (!tu.isEmptyValue(getParentobjid()))
                TQ.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fields, types);
            else
                TQ.makeSQL(getObject(), TQ.getArrayData(getSearchdata()), fields, types);
        } else {
            if (!tu.isEmptyValue(getParentobjid()))
                TQ.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fields, types, objfilter);
            else
                TQ.makeObjectFilterSQL(getObject(), TQ.getArrayData(getSearchdata()), fields, types, objfilter);
        }
        if (ACONST.GENERATE_LOG) logger.info(TQ.getQuery());
        //Set Pagination Filter
        if (getPage() > 0) {
            // Example: page 3 with pagesize 30 starts at row 60 and fetches 30 rows; page 1 starts
            // at row 0.
            TQ.setStartRow((getPage()-1) * getPagesize());
            TQ.setNumRows(getPagesize());
        }
        maindata = TQ.getTableResultset();
        //Make Post Query Parent
        EventListener.registerPostQueryParent("Tasknote", fields, types);
        return maindata;
    }

    /**
     * Reads childobject rows linked to parentid through relation, using this bean's object as the
     * parent type; a non-empty objfilter switches to the filtered builder. Unlike the parent
     * select, it takes the parent id as an argument, applies no paging and leaves maindata alone.
     */
    public TemplateTable DogetPostSelectChild(String childobject, String relation, String parentid, String[] fields, String[] types, String objfilter) {
        String filter = "";
        TemplateTable table = new TemplateTable();
        TemplateQuery TQ = new TemplateQuery();
        String sql = "";
        //Make Pre Query Child
        EventListener.registerPreQueryChild("Tasknote", childobject, parentid, relation, fields, types);
        if (tu.isEmptyValue(objfilter))
            sql = TQ.makeChildSql(getObject(), childobject, relation, parentid,	fields, types);
        else
            sql = TQ.makeChildObjectFilterSql(getObject(), childobject, relation, parentid, fields, types, objfilter);
        // The built SQL is set as the query explicitly before the result set is fetched.
        TQ.setQuery(sql);
        table = TQ.getTableResultset();
        // The post-query child event below fires only when at least one row came back.
        if (ACONST.GENERATE_LOG) logger.info(TQ.getQuery());
        //Make Post Query Child
        if (table.getRowCount() > 0)
            EventListener.registerPostQueryChild("Tasknote", childobject, parentid, relation, fields, types);
        return table;
    }

    /**
     * Deletes using parentobjid and passes childtables to removeSql. If the built statement is
     * empty, nothing runs: no rules, no events, and the result is false. Otherwise the before-rule
     * and pre-delete event run first. The after-rule and post-delete event run only when the
     * statement returns at least one row, and that is the only path that returns true.
     */
    public boolean DogetPostDelete(String[] childtables) {
        TemplateQuery TQ = new TemplateQuery();
        String sql = TQ.removeSql("Tasknote", getParentobjid(), childtables);
        if (!tu.isEmptyValue(sql)) {
            //Register Object Rule
            tu.applyObjectRuleForDelete("Tasknote", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
            //Make Pre Register Event
            EventListener.registerPreDeleteEvent("Tasknote", getParentobjid());
            TQ.setQuery(sql);
            if (ACONST.GENERATE_LOG) logger.info(TQ.getQuery());
            //Execute Query
            if (TQ.getTableResultset().getRowCount() > 0) {
                //Register Object Rule
                tu.applyObjectRuleForDelete("Tasknote", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
                //Make Post Register OnEvent
                EventListener.registerPostDeleteEvent("Tasknote", getParentobjid());
                return true;
            } 
        }
        return false;
    }

    /**
     * Builds the insert from mainxml and runs it. On success it applies the after-rule, the
     * applyMTMRelation step for the new id and the post-insert event.
     */
    public boolean DogetPostInsert() {
        TemplateQuery TQ = new TemplateQuery();
        String insertsql = null;
        String triggerSQL = "";
        // With an empty mainxml nothing is built, insertsql stays null and the method returns
        // false below before any rule or event.
        if (!tu.isEmptyValue(getMainxml())) {
            // maindata is read from the TemplateQuery right after this call, so the before-rule
            // and pre-insert event get the table built from mainxml.
            insertsql = TQ.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
            //Register Object Rule
            maindata = TQ.getTableData();
            tu.applyObjectRule("Tasknote", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
            //Make Pre Register Event
            EventListener.registerPreInsertEvent("Tasknote", maindata);
        }
        // A null insertsql, from an empty mainxml or from makeBulkSQL returning null, ends the
        // insert with false; the log text calls it a duplicate parent.
        if (insertsql == null) {
            if (ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
            return false;
        } 
        if (ACONST.GENERATE_LOG) logger.info("parent ObjId=" + TQ.getObjId());
        // The id read here replaces parentobjid, so applyMTMRelation below and any later call on
        // this instance use it.
        setParentobjid(TQ.getObjId());
        // A closing end; is appended before the text becomes the query.
        insertsql = insertsql + "\t\t end;";
        TQ.setQuery(insertsql);
        // Success means the result set has at least one row; otherwise the method returns false
        // even though the before-rule and pre-insert event have already run.
        if (ACONST.GENERATE_LOG) logger.info(TQ.getQuery());
        //Execute Query
        if (TQ.getTableResultset().getRowCount() > 0) {
            triggerSQL = (triggerSQL.equals("")) ? "" : "\n\t begin" + triggerSQL + "\n\t end;";
            if (!triggerSQL.equals("")) {
                //Execute Trigger Object Rule
                tu.executeQuery(triggerSQL);
            }
            //Register Object Rule
            tu.applyObjectRule("Tasknote", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
            //Apply MTM Relation
            tu.applyMTMRelation("Tasknote", "Tasknote", getParentobjid());
            //Make Post Register OnEvent
            EventListener.registerPostInsertEvent("Tasknote", maindata);
            return true;
        }
        return false;
    }
}
