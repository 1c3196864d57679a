/*
 * Reads, pages, deletes and inserts Grouprunresult records through a bean whose properties a
 * caller sets before calling an operation. Each operation creates its own TemplateQuery, fires
 * EventListener notifications around the query, and for writes applies TemplateUtility object
 * rules before and after. Parent selects pick one of four SQL builders by whether objectFilter and
 * parentobjid are empty. An insert stores the generated objid into parentobjid, which later parent
 * selects and deletes on the same instance read. maindata is shared instance state: a select
 * overwrites it with rows, and an insert overwrites it with the record parsed from mainxml.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GrouprunresultImpl {
    public GrouprunresultImpl() {
        super();
    }

    /**
     * Static and shared; logging below happens only when ACONST.GENERATE_LOG is set.
     */
    protected static Log logger = LogFactory.getLog(GrouprunresultImpl.class);
    protected static ApplicationConstants ACONST =
        new ApplicationConstants(); // Global Application Constants
    /**
     * A single static helper shared by all instances, used for emptiness tests, rules, the
     * relation step and running child SQL.
     */
    protected static TemplateUtility tu = new TemplateUtility();

    /**
     * Replaced by every DogetPostSelect (result rows) and every DogetPostInsert that has mainxml
     * (parsed record).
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
     * Used as the row count per page and as the multiplier for the start row.
     */
    protected int pagesize = 30; //default 30
    /**
     * Paging applies only for values of 1 or more; 0, the default, returns the query unpaged.
     */
    protected int page;
    protected String mainxml;

    public String GrouprunresultFilter = "";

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

        // Fired before the SQL is chosen, with the same fields and types later passed to the
        // builder and to the post event.
        EventListener.registerPreQueryParent("Grouprunresult", fields, 
                                             types);

        query.setUserName(getUsername());
        // Only a true value is pushed to the query; false is never set explicitly.
        if (isForm)
            query.setIsForm(isForm);
        // Without an objectFilter: no parentobjid means a makeSQL search over the parsed
        // searchdata, and a parentobjid means a select where ObjId equals it; with a filter, the
        // ObjectFilter versions of the same two builders are used instead.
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
        // Written to the log after the SQL is built but before paging is set.
        if (ACONST.GENERATE_LOG)
            logger.info(query.getQuery());

        // Example: page 2 with pagesize 30 starts at row 30 and fetches 30 rows; page 1 starts at
        // row 0.
        if (getPage() > 0) {
            query.setStartRow((getPage() - 1) * getPagesize());
            query.setNumRows(getPagesize());
        }
        maindata = query.getTableResultset();

        // Fires regardless of how many rows came back.
        EventListener.registerPostQueryParent("Grouprunresult", fields, 
                                              types);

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
        // The parent id comes from the argument here, not from parentobjid, so this method does
        // not rely on state left by other calls.
        EventListener.registerPreQueryChild("Grouprunresult", childObject, 
                                            parentId, field, fields, 
                                            types);

        String query_sql = "";
        // The filter choice mirrors the parent select: makeChildSql when objectFilter is empty,
        // and makeChildObjectFilterSql with the filter otherwise.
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
        // The generated text is assigned to the query before its result set is requested.
        query.setQuery(query_sql);
        result = query.getTableResultset();
        if (ACONST.GENERATE_LOG)
            logger.info(query.getQuery());
        // With zero child rows the post-child event is not raised.
        if (result.getRowCount() > 0) {
            EventListener.registerPostQueryChild("Grouprunresult", 
                                                 childObject, parentId, 
                                                 field, fields, 
                                                 types);
        }
        return result;
    }


    /**
     * Returns true only when removing the record named by parentobjid, along with the given child
     * tables, yields a result with rows.
     */
    public boolean DogetPostDelete(String[] childTables) {

        TemplateQuery query = new TemplateQuery();
        // An empty deleteSql skips everything below: no rule, no event, no statement, and false is
        // returned.
        String deleteSql = 
            query.removeSql("Grouprunresult", getParentobjid(), childTables);

        // The before-rule and pre-delete event fire ahead of the statement, so they have already
        // run even when the delete then yields no rows and the method returns false.
        if (!tu.isEmptyValue(deleteSql)) {
            // apply object business rule
            tu.applyObjectRuleForDelete("Grouprunresult", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, 
                                        getParentobjid());
            EventListener.registerPreDeleteEvent("Grouprunresult", 
                                                 getParentobjid());

            query.setQuery(deleteSql);
            if (ACONST.GENERATE_LOG)
                logger.info(query.getQuery());
            if (query.getTableResultset().getRowCount() > 0) {
                // Filter Object for After Event
                tu.applyObjectRuleForDelete("Grouprunresult", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, 
                                            getParentobjid());
                EventListener.registerPostDeleteEvent("Grouprunresult", 
                                                      getParentobjid());
                return true;
            }
        }
        return false;
    }


    /**
     * Inserts the record described by mainxml, updates parentobjid to its new objid, and returns
     * true only when the insert's result has rows.
     */
    public boolean DogetPostInsert() {
        String insertSql = null;
        String childSql = "";
        TemplateQuery query = new TemplateQuery();
        if (!tu.isEmptyValue(getMainxml())) {
            // The table data and objid read next come from this same query after makeBulkSQL; a
            // null result is logged as a duplicate parent.
            insertSql = 
                    query.makeBulkSQL(true, getMainxml(), "", getUsername(), 
                                      getGroupuser());
            // The parsed record is what the before-rule, pre-insert event, after-rule and
            // post-insert event all receive.
            maindata = query.getTableData();
            // apply object business rule
            tu.applyObjectRule("Grouprunresult", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
            EventListener.registerPreInsertEvent("Grouprunresult", maindata);
        }
        // Empty mainxml also leaves insertSql null, so it lands here and returns false as well.
        if (insertSql == null) {
            if (ACONST.GENERATE_LOG)
                logger.info(" WARNING: Parent record exists! Duplicate record");
            return false;
        } else {
            if (ACONST.GENERATE_LOG)
                logger.info("parent ObjId=" + query.getObjId());
            // Assigned before the insert statement runs, so parentobjid holds the new id even if
            // the row check below fails.
            setParentobjid(query.getObjId());
        }
        query.setQuery(insertSql + "\t\t end;");
        if (ACONST.GENERATE_LOG)
            logger.info(query.getQuery());

        TemplateTable tt = query.getTableResultset();
        // Success is a result with rows; a child block wrapped in begin and end would run only if
        // childSql were nonempty, and here it is an empty string.
        if (tt.getRowCount() > 0) {
            String childquery = "";
            childquery = 
                    (childSql.equals("") ? "" : ("\n\t begin" + childSql + "\n\t end;"));
            if (!childquery.equals(""))
                tu.executeQuery(childquery);
            // After-rule, then the many-to-many relation step keyed by the new parentobjid, then
            // the post-insert event, in that order.
            tu.applyObjectRule("Grouprunresult", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
            tu.applyMTMRelation("Grouprunresult", "Grouprunresult", 
                                getParentobjid());
            EventListener.registerPostInsertEvent("Grouprunresult", maindata);
            return true;
        } else
            return false;
    }
}
