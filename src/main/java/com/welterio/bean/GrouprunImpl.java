/*
 * Loads, lists, deletes and inserts Grouprun records for a caller that first fills the String and
 * int properties. Each operation builds a new TemplateQuery and surrounds the query with
 * EventListener pre and post notifications. Deletes and inserts also apply TemplateUtility object
 * rules before and after. Selects choose their SQL by whether an objectFilter and a parent objid
 * are set. An insert writes the new record's objid back into parentobjid, so a later
 * DogetPostDelete or parent select on the same instance targets that record. The maindata field is
 * shared: a select replaces it with the result set, and an insert replaces it with the parsed
 * record that its rules and events receive.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GrouprunImpl {
    public GrouprunImpl() {
        super();
    }

    /**
     * Shared by every instance; each logger.info call below runs only when ACONST.GENERATE_LOG is
     * on.
     */
    protected static Log logger = LogFactory.getLog(GrouprunImpl.class);
    protected static ApplicationConstants ACONST =
        new ApplicationConstants(); // Global Application Constants
    /**
     * One TemplateUtility serves all instances for empty-value checks, object rules, the
     * many-to-many relation step and the child query call.
     */
    protected static TemplateUtility tu = new TemplateUtility();

    /**
     * Holds the last parent result set from DogetPostSelect or the record parsed from mainxml by
     * DogetPostInsert; each of those calls replaces it.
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
     * Rows per page, applied only when page is above zero.
     */
    protected int pagesize = 30; //default 30
    /**
     * One-based page number; the default 0, or any negative value, leaves the query unpaged.
     */
    protected int page;
    protected String mainxml;

    public String GrouprunFilter = 
        "product.name ProductName@GroupRun,product@GroupRun.GroupRun2product=product.objid";

    public void setObject(String object) {
        this.object = object;
    }

    public String getObject() {
        return this.object;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public String getFilters() {
        return this.filters;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return this.data;
    }

    public void setRelationFilters(String relationfilter) {
        this.relationfilter = relationfilter;
    }

    public String getRelationFilters() {
        return this.relationfilter;
    }

    public void setClientip(String clientip) {
        this.clientip = clientip;
    }

    public String getClientip() {
        return this.clientip;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public int getPagesize() {
        return this.pagesize;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return this.page;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }

    public void setMainxml(String mainxml) {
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

    public void setSearchdata(String searchdata) {
        this.searchdata = searchdata;
    }

    public String getSearchdata() {
        return this.searchdata;
    }

    public void setParentobjid(String parentobjid) {
        this.parentobjid = parentobjid;
    }

    public String getParentobjid() {
        return this.parentobjid;
    }

    /**
     * method to select main table
     * @param fields
     * @param types
     * @param objectFilter
     * @param isForm
     * @return
     */
    public TemplateTable DogetPostSelect(String[] fields, 
                                         String[] types, 
                                         String objectFilter, 
                                         boolean isForm) {

        String condition = "";
        TemplateQuery query = new TemplateQuery();

        // The pre-query event fires before any SQL is built and gets the same fields and types
        // arrays that the builder and the post event receive.
        EventListener.registerPreQueryParent("Grouprun", fields, types);

        query.setUserName(getUsername());
        // setIsForm is called only with true, so a false argument leaves the new query's own
        // setting.
        if (isForm)
            query.setIsForm(isForm);
        // Four cases: with no objectFilter and no parentobjid, makeSQL builds a search from the
        // searchdata array; with a parentobjid the select is narrowed to ObjId = parentobjid; a
        // nonempty objectFilter switches each case to its ObjectFilter variant, which also takes
        // the filter.
        if (tu.isEmptyValue(objectFilter)) {
            if (tu.isEmptyValue(getParentobjid()))
                query.makeSQL(getObject(), query.getArrayData(getSearchdata()), 
                              fields, types);
            else
                query.makeTableSelect(getObject(), "ObjId", "=", 
                                      getParentobjid(), fields, types);
        } else {
            if (tu.isEmptyValue(getParentobjid()))
                query.makeObjectFilterSQL(getObject(), 
                                          query.getArrayData(getSearchdata()), 
                                          fields, types, objectFilter);
            else
                query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", 
                                                  getParentobjid(), fields, 
                                                  types, objectFilter);
        }
        // Logged once the SQL is built and before paging is applied.
        if (ACONST.GENERATE_LOG)
            logger.info(query.getQuery());

        // Start row is (page - 1) * pagesize: page 3 with the default 30 gives start row 60 and 30
        // rows, and page 1 gives start row 0.
        if (getPage() > 0) {
            query.setStartRow((getPage() - 1) * getPagesize());
            query.setNumRows(getPagesize());
        }
        maindata = query.getTableResultset();

        // Unlike the child select, the post event fires even when no rows come back.
        EventListener.registerPostQueryParent("Grouprun", fields, types);

        return maindata;
    }


    /**
     * method to select related child table
     * @param childObject: Child table name
     * @param field: Child reference field
     * @param parentId: Parent record id
     * @param fields
     * @param types
     * @param objectFilter
     * @return
     */
    public TemplateTable DogetPostSelectChild(String childObject, 
                                              String field, 
                                              String parentId, 
                                              String[] fields, 
                                              String[] types, 
                                              String objectFilter) {
        String condition = "";

        TemplateTable result = new TemplateTable();
        TemplateQuery query = new TemplateQuery();
        // Child queries use the parentId argument, not the parentobjid property, so they do not
        // depend on an earlier insert or select.
        EventListener.registerPreQueryChild("Grouprun", childObject, 
                                            parentId, field, fields, 
                                            types);

        String query_sql = "";
        // An empty objectFilter picks makeChildSql, and otherwise makeChildObjectFilterSql adds
        // the filter; both take getObject() as the parent table.
        if (tu.isEmptyValue(objectFilter)) {
            query_sql = 
                    query.makeChildSql(getObject(), childObject, field, 
                                       parentId, fields, types);
        } else {
            query_sql = 
                    query.makeChildObjectFilterSql(getObject(), childObject, 
                                                   field, parentId, 
                                                   fields, types, 
                                                   objectFilter);
        }
        // Here the built SQL text is set on the query explicitly before the result set is read.
        query.setQuery(query_sql);
        result = query.getTableResultset();
        if (ACONST.GENERATE_LOG)
            logger.info(query.getQuery());
        // The post-child event fires only when at least one child row comes back; an empty result
        // skips it.
        if (result.getRowCount() > 0) {
            EventListener.registerPostQueryChild("Grouprun", childObject, 
                                                 parentId, field, 
                                                 fields, types);
        }
        return result;
    }


    /**
     * Deletes the Grouprun record whose objid is in parentobjid, passing the named child tables to
     * removeSql, and returns true only when the delete's result has rows.
     */
    public boolean DogetPostDelete(String[] childTables) {

        TemplateQuery query = new TemplateQuery();
        // An empty deleteSql means nothing runs, no rule or event fires, and false is returned.
        String deleteSql = query.removeSql("Grouprun", getParentobjid(), childTables);

        // The order is before-rule, pre-delete event, then the statement; if the result has no
        // rows, those two have already fired, but the after-rule and post event are skipped and
        // false is returned.
        if (!tu.isEmptyValue(deleteSql)) {
            // apply object business rule
            tu.applyObjectRuleForDelete("Grouprun", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
            EventListener.registerPreDeleteEvent("Grouprun", 
                                                 getParentobjid());

            query.setQuery(deleteSql);
            if (ACONST.GENERATE_LOG)
                logger.info(query.getQuery());
            if (query.getTableResultset().getRowCount() > 0) {
                // Filter Object for After Event
                tu.applyObjectRuleForDelete("Grouprun", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, 
                                            getParentobjid());
                EventListener.registerPostDeleteEvent("Grouprun", 
                                                      getParentobjid());
                return true;
            }
        }
        return false;
    }


    /**
     * Builds insert SQL from mainxml, runs it and returns true when the result has rows; along the
     * way parentobjid is replaced with the new record's objid.
     */
    public boolean DogetPostInsert() {
        String insertSql = null;
        String childSql = "";
        TemplateQuery query = new TemplateQuery();
        if (!tu.isEmptyValue(getMainxml())) {
            // The query's table data and objid are read from this same query right after, and a
            // null return is logged as a duplicate parent record.
            insertSql = 
                    query.makeBulkSQL(true, getMainxml(), "", getUsername(), 
                                      getGroupuser());
            // This parsed record is reused later by the after-rule and the post-insert event.
            maindata = query.getTableData();
            // apply object business rule
            tu.applyObjectRule("Grouprun", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
            EventListener.registerPreInsertEvent("Grouprun", maindata);
        }
        // insertSql also stays null when mainxml is empty, so empty input takes this branch and
        // returns false too.
        if (insertSql == null) {
            if (ACONST.GENERATE_LOG)
                logger.info(" WARNING: Parent record exists! Duplicate record");
            return false;
        } else {
            if (ACONST.GENERATE_LOG)
                logger.info("parent ObjId=" + query.getObjId());
            // parentobjid is set before the insert runs, so it keeps the new objid even when the
            // method then returns false.
            setParentobjid(query.getObjId());
        }
        query.setQuery(insertSql + "\t\t end;");
        if (ACONST.GENERATE_LOG)
            logger.info(query.getQuery());

        TemplateTable tt = query.getTableResultset();
        // A result with rows marks success; childSql is wrapped in begin and end only when
        // nonempty, and an empty string gives an empty childquery and no executeQuery call.
        if (tt.getRowCount() > 0) {
            String childquery = "";
            childquery = 
                    (childSql.equals("") ? "" : ("\n\t begin" + childSql + "\n\t end;"));
            if (!childquery.equals(""))
                tu.executeQuery(childquery);
            // The after-rule runs first, then the many-to-many relation step with the new
            // parentobjid, then the post-insert event.
            tu.applyObjectRule("Grouprun", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
            tu.applyMTMRelation("Grouprun", "Grouprun", getParentobjid());
            EventListener.registerPostInsertEvent("Grouprun", maindata);
            return true;
        } else
            return false;
    }
}
