/*
 * Reads, deletes and inserts Groupresult records, with each operation building its own
 * TemplateQuery from the bean state that callers set through the setters. Every operation brackets
 * its database step with EventListener pre and post hooks. Delete and insert also run object rules
 * before and after the step, keyed by ACONST action and timing constants. Select picks an ObjId
 * lookup when parentobjid is set and a searchdata-driven query otherwise, switching to
 * filter-aware builders when a filter is given. Insert replaces parentobjid with the new ObjId
 * before the relation record is created, and select and insert both store their table in the
 * maindata field.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupresultImpl {

	protected static Log logger = LogFactory.getLog(GroupresultImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	/**
	 * This static instance is shared by every object of the class and is used for empty checks,
	 * rules, relations and direct query execution.
	 */
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Set by DogetPostSelect to its result and by DogetPostInsert to the parsed mainxml data. Both
	 * the insert rules and the insert events receive it.
	 */
	protected TemplateTable maindata = new TemplateTable();
	protected String searchdata;
	protected String object;
	/**
	 * The key shared by all three operations: select filters ObjId on it, delete targets it, and
	 * insert replaces it with the generated ObjId.
	 */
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
	 * Rows per page, used only while page is above zero.
	 */
	protected int pagesize = 30;
	/**
	 * Page numbering starts at 1. The default of 0 turns paging off.
	 */
	protected int page;
	protected String mainxml;
	public String GroupresultFilter = "";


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


    /**
     * Returns the parent rows for object. Whether filter and parentobjid are empty decides between
     * the filtered or plain builders and between an ObjId lookup or a searchdata search.
     */
    public TemplateTable DogetPostSelect(String[] properties,
                                      String[] types, String filter,
                                      boolean isForm){

        TemplateQuery templatequery = new TemplateQuery();

        // This hook runs before any query is built, so it fires even for an empty result.
        EventListener.registerPreQueryParent("Groupresult",  properties, types);
        templatequery.setUserName(getUsername());
        // Only true is forwarded to setIsForm; false keeps the query's default.
        if (isForm) {
            templatequery.setIsForm(isForm);
        }
        if (!tu.isEmptyValue(filter)) {
            if(!tu.isEmptyValue(getParentobjid())){
                templatequery.makeTableSelectObjectFilter(getObject(),
                                                      "ObjId",
                                                      "=",
                                                      getParentobjid(),
                                                      properties, types, filter);
            }
            else{
            // With no parent id, getArrayData turns searchdata into the search values for the
            // filtered builder.
            templatequery.makeObjectFilterSQL(getObject(),
                                              templatequery.getArrayData(getSearchdata()),
                                              properties, types, filter);
            }

        }
        else {

            if(!tu.isEmptyValue(getParentobjid())){
                templatequery.makeTableSelect(getObject(),"ObjId","=",getParentobjid(),properties, types);
            }
            else{

                  templatequery.makeSQL(getObject(),templatequery.getArrayData((getSearchdata())),properties,types);
            }

         }
        // The logged query does not yet carry the paging bounds set just below.
        if (ACONST.GENERATE_LOG) logger.info(templatequery.getQuery());

        // Example: page 2 with pagesize 30 gives start row 30 and 30 rows. With page at 0 or
        // below, no start row or row count is set.
        if (getPage() > 0) {
            templatequery.setStartRow((getPage() - 1) * getPagesize());
            templatequery.setNumRows(getPagesize());
        }
         // The returned table is also kept in maindata.
         maindata = templatequery.getTableResultset();

        EventListener.registerPostQueryParent("Groupresult",properties, types);

        return maindata;
     }

    /**
     * Returns the child rows for childobject, linked by field to parentid. The pre-query hook
     * receives these arguments in a different order from the SQL builders.
     */
    public TemplateTable DogetPostSelectChild(String childobject,
                                                   String field,
                                                   String parentid,
                                                   String[] cproperties,
                                                   String[] ctypes,
                                                   String filter) {

          String query = "";
          TemplateTable childdata = new TemplateTable();
          TemplateQuery templatequery = new TemplateQuery();

          EventListener.registerPreQueryChild("Groupresult", childobject, parentid,
                                         field, cproperties, ctypes);

          if (tu.isEmptyValue(filter)) {
              query = templatequery.makeChildSql(getObject(), childobject, field,
                                            parentid, cproperties, ctypes);
          }
          else {
              query = templatequery.makeChildObjectFilterSql(getObject(), childobject,
                      field, parentid, cproperties, ctypes, filter);
          }
          // SQL from either builder is executed only after being set here.
          templatequery.setQuery(query);
          childdata = templatequery.getTableResultset();
          if (ACONST.GENERATE_LOG) logger.info(templatequery.getQuery());
          // The post-query child event is skipped when no rows are returned.
          if (childdata.getRowCount() > 0) {
              EventListener.registerPostQueryChild("Groupresult", childobject,
                                              parentid, field, cproperties,
                                              ctypes);
          }

          return childdata;

      }
    public boolean DogetPostDelete(String[] childtables){

        TemplateQuery templatequery = new TemplateQuery();
        String deletesql ="";
        // Deletes the record whose id is parentobjid, together with the given childtables.
        // parentobjid must be set first.
        deletesql = templatequery.removeSql("Groupresult", getParentobjid(), childtables);
        // If removeSql yields no SQL, the method returns false before any rule, event or
        // execution.
        if (tu.isEmptyValue(deletesql)) return false;
        // The before-rule and the pre-delete event both run ahead of execution, even if the delete
        // later reports no rows.
        tu.applyObjectRuleForDelete("Groupresult", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
        EventListener.registerPreDeleteEvent("Groupresult",getParentobjid());
        templatequery.setQuery(deletesql);
        if (ACONST.GENERATE_LOG) logger.info(templatequery.getQuery());
        // The delete counts as successful only when the result row count is above zero.
        boolean status = templatequery.getTableResultset().getRowCount() > 0 ? true : false;
         if(status){
          tu.applyObjectRuleForDelete("Groupresult", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
           //now register post delete event (if any) defined in lifecycle
           EventListener.registerPostDeleteEvent("Groupresult",getParentobjid());
         }
         // The after-delete rule and the post-delete event have run only when this is true.
         return status;
      }

    /**
     * Creates a record from mainxml, then applies the after-insert rule, the many-to-many relation
     * and the post-insert event. Returns true only when rows were inserted.
     */
    public boolean DogetPostInsert(){

        boolean status = false;
        String insertsql = null;
        String childsql = "";
         TemplateQuery templatequery = new TemplateQuery();

        // With empty mainxml, insertsql stays null and the method returns false below without
        // touching the database.
        if (!tu.isEmptyValue(getMainxml())) {
             // makeBulkSQL also fills the table data and ObjId that are read back through
             // getTableData and getObjId.
             insertsql = templatequery.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
                 maindata = templatequery.getTableData();
                 //apply object rule at this point IF specified in xml
                 tu.applyObjectRule("Groupresult", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
                 //now register pre insert event (if any) defined in lifecycle
                 EventListener.registerPreInsertEvent("Groupresult", maindata);
         }

         // A null insertsql, from empty mainxml or from makeBulkSQL, ends the insert with false.
         // The pre-insert rule and event may already have run.
         if(insertsql == null){
            if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
            return status;
       }

      if(ACONST.GENERATE_LOG)logger.info("parent ObjId="+templatequery.getObjId());

      // parentobjid must change before the insert, because applyMTMRelation below uses it to link
      // the new record.
      setParentobjid(templatequery.getObjId());
      // The body executes once; the trailing break leaves the loop on both success and failure.
      for(;;){

          // The SQL from makeBulkSQL is executed only after this end; terminator is appended.
          insertsql += "\t\t end;";
          templatequery.setQuery(insertsql);
         if(ACONST.GENERATE_LOG)logger.info(templatequery.getQuery());
         TemplateTable templatetable = templatequery.getTableResultset();
          int rowsInserted = templatetable.getRowCount();
         if(rowsInserted > 0){
             //we have parent successful


             if(!childsql.equals("")) {
                 // childsql begins empty. It is wrapped in begin/end and executed only when it
                 // holds text.
                 childsql = "\n\t begin"+ childsql + "\n\t end;";
             }
            if(!childsql.equals("")) tu.executeQuery(childsql);


            // The after-insert rule, the relation record and the post-insert event run only when
            // rows were inserted, in that order.
            tu.applyObjectRule("Groupresult", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
             //now create relation record
            tu.applyMTMRelation("Groupresult", "Groupresult",getParentobjid());

             //now register post insert event (if any) defined in lifecycle
             EventListener.registerPostInsertEvent("Groupresult", maindata);


             status = true;
        }
        break;
     }
     // Returns false when no rows were inserted; in that case parentobjid still holds the ObjId
     // from makeBulkSQL.
     return status;
   }

}
