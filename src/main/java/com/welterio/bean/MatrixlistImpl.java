/*
 * Serves select, child select, delete and insert requests for the Matrixlist object through the
 * template query layer. Callers first fill the bean through its setters (object name, parent
 * ObjId, search data, paging, user, XML payload), then call one operation, which reads that state.
 * Delete and insert run a before rule and a pre event ahead of execution, and an after rule and a
 * post event only when the result has rows. Insert stores the ObjId it obtains in parentobjid, so
 * later calls on the same instance target that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MatrixlistImpl {

    protected static Log logger = LogFactory.getLog(MatrixlistImpl.class);
    /**
     * Static and shared by every instance, like tu below; together they supply the log switch, the
     * action and rule constants, and the emptiness, rule and raw-query helpers.
     */
    protected static ApplicationConstants ACONST = new ApplicationConstants();
    protected static TemplateUtility tu = new TemplateUtility();

    /**
     * Holds the outcome of whichever of DogetPostSelect (its result set) or DogetPostInsert (the
     * rows parsed from mainxml) ran last.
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

    protected int pagesize = 30;
    /**
     * One-based page number; the default 0, or any value below 1, turns paging off in
     * DogetPostSelect.
     */
    protected int page;

    protected String mainxml;


    public String MatrixlistFilter = "";



    //getter and setter methods

    public void setObject(String object) {

        this.object = object;

    }

    public String getObject() {

        return object;

    }


    public void setFilters(String filters) {

        this.filters = filters;

    }

    public String getFilters() {

        return filters;

    }


    public void setData(String data) {

        this.data = data;

    }

    public String getData() {

        return data;

    }


    public void setRelationFilters(String relationfilter) {

        this.relationfilter = relationfilter;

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


    public void setPagesize(int pagesize) {

        this.pagesize = pagesize;

    }

    public int getPagesize() {

        return pagesize;

    }

    public void setPage(int page) {

        this.page = page;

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


    public void setMainxml(String mainxml) {

        this.mainxml = mainxml;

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


    // Select Function for parent

    public TemplateTable DogetPostSelect(String[] fields, String[] types, String objectFilter) {

        String searchfields = "";

        TemplateQuery tbobj = new TemplateQuery();

        // The pre-query event fires before any SQL is built; the post-query event fires only after
        // execution.
        EventListener.registerPreQueryParent("Matrixlist", fields, types);

        tbobj.setUserName(getUsername());

        // With no object filter, an empty parent ObjId searches by the parsed searchdata, while a
        // set one selects rows whose ObjId equals it and ignores searchdata; with a filter, the
        // ObjectFilter variants take the same inputs plus objectFilter.
        if (tu.isEmptyValue(objectFilter)) {

            if (tu.isEmptyValue(getParentobjid())) {

                tbobj.makeSQL(getObject(), tbobj.getArrayData(getSearchdata()), fields, types);

            } else {

                tbobj.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fields, types);

            }

        } else {

            if (tu.isEmptyValue(getParentobjid())) {

                tbobj.makeObjectFilterSQL(getObject(), tbobj.getArrayData(getSearchdata()), fields, types, objectFilter);

            } else {

                tbobj.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fields, types, objectFilter);

            }

        }

        if(ACONST.GENERATE_LOG){
            logger.info(tbobj.getQuery());
        }

        // Page 2 with pagesize 30 gives start row (2 - 1) * 30 = 30 and 30 rows; page 1 starts at
        // row 0.
        if (getPage() > 0) {

            tbobj.setStartRow((getPage() - 1) * getPagesize());

            tbobj.setNumRows(getPagesize());

        }


        maindata = tbobj.getTableResultset();
        EventListener.registerPostQueryParent("Matrixlist", fields, types);

        return maindata;

    }

// Select Function for Child.
    public TemplateTable DogetPostSelectChild(String childObject, String relation, String parentId, String[] fields, String[] types, String objectFilter) {

        String sql = "";

        TemplateTable childdata = new TemplateTable();

        TemplateQuery tbobj = new TemplateQuery();

        EventListener.registerPreQueryChild("Matrixlist", childObject, parentId, relation, fields, types);

        // Unlike the parent select, these builders return the SQL string, which must be installed
        // with setQuery before it can run.
        if (tu.isEmptyValue(objectFilter)) {

            sql = tbobj.makeChildSql(getObject(), childObject, relation, parentId, fields, types);

        } else {
            sql = tbobj.makeChildObjectFilterSql(getObject(), childObject, relation, parentId, fields, types, objectFilter);

        }

        tbobj.setQuery(sql);

        childdata = tbobj.getTableResultset();

        if(ACONST.GENERATE_LOG){
            logger.info(tbobj.getQuery());
        }

        // An empty child result skips the post-query event, though the pre-query event has already
        // fired.
        if (childdata.getRowCount() > 0) {

            EventListener.registerPostQueryChild("Matrixlist", childObject, parentId, relation, fields, types);

        }

        return childdata;

    }

//Delete function
    public boolean DogetPostDelete(String[] childTables) {

        TemplateQuery tbobj = new TemplateQuery();

        // removeSql builds the delete for the parent ObjId plus the given child tables; an empty
        // result returns false without running rules, events or SQL.
        String sql = tbobj.removeSql("Matrixlist", getParentobjid(), childTables);
        if (!tu.isEmptyValue(sql)) {
            tu.applyObjectRuleForDelete("Matrixlist", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());

            EventListener.registerPreDeleteEvent("Matrixlist", getParentobjid());

            tbobj.setQuery(sql);

            if(ACONST.GENERATE_LOG){
                logger.info(tbobj.getQuery());
            }

            // Success means the executed statement produced a non-empty result set; a failed run
            // returns false with the before rule and pre event already applied.
            if (tbobj.getTableResultset().getRowCount() > 0) {

                tu.applyObjectRuleForDelete("Matrixlist", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());

                EventListener.registerPostDeleteEvent("Matrixlist", getParentobjid());

                return true;

            }
        }

        return false;

    }

// Main insert function
    public boolean DogetPostInsert() {

        // sql stays null when mainxml is empty, which falls into the duplicate-record branch below
        // and returns false.
        String sql = null;

        String childsql = "";

        TemplateQuery tbobj = new TemplateQuery();

        if (!tu.isEmptyValue(getMainxml())) {

            // makeBulkSQL turns the XML into the insert statement; afterwards tbobj supplies the
            // parsed rows through getTableData and an ObjId through getObjId.
            sql = tbobj.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());

            maindata = tbobj.getTableData();

            tu.applyObjectRule("Matrixlist", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);

            EventListener.registerPreInsertEvent("Matrixlist", maindata);

        }

        // When makeBulkSQL itself returned null, the before rule and pre-insert event have already
        // run before this branch returns false.
        if (sql == null) {
            if(ACONST.GENERATE_LOG){
                logger.info(" WARNING: Parent record exists! Duplicate record");
            }
            return false;

        } else {
            if(ACONST.GENERATE_LOG){
                logger.info("parent ObjId=" + tbobj.getObjId());
            }
            // Storing the ObjId here lets applyMTMRelation below, and later calls on this instance
            // such as DogetPostDelete, work on the inserted record.
            setParentobjid(tbobj.getObjId());

        }
        tbobj.setQuery(sql + "\t\t end;");

        if(ACONST.GENERATE_LOG){
            logger.info(tbobj.getQuery());
        }

        // Only a non-empty result counts as success; the after rule, applyMTMRelation for the new
        // ObjId and the post-insert event then run in that order.
        if (tbobj.getTableResultset().getRowCount() > 0) {
            childsql = childsql.equals("") ? "" : "\n\t begin" + childsql + "\n\t end;";

            if (!childsql.equals("")) {

                tu.executeQuery(childsql);

            }


            tu.applyObjectRule("Matrixlist", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);

            tu.applyMTMRelation("Matrixlist", "Matrixlist", getParentobjid());

            EventListener.registerPostInsertEvent("Matrixlist", maindata);

            return true;

        } else {

            return false;

        }

    }

}
