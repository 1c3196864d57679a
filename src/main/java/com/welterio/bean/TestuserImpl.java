/*
 * Provides create, read and delete operations for Testuser records. Each operation builds SQL with
 * TemplateQuery, runs it, and brackets it with EventListener pre and post hooks, plus
 * TemplateUtility object rules for deletes and inserts. Callers set fields such as object,
 * parentobjid, searchdata, page, pagesize, mainxml, username and groupuser before calling a Doget
 * method, and the fields persist across calls on the same instance. An insert writes the new ObjId
 * into parentobjid, so a later select or delete targets that record. The logger, constants and
 * utility are static and shared by every instance.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestuserImpl {

    protected static Log logger = LogFactory.getLog(TestuserImpl.class);
    protected static ApplicationConstants ACONST = new ApplicationConstants();


    protected static TemplateUtility tu = new TemplateUtility();
    /**
     * Replaced by each select result and by the parsed insert data that the insert rules and
     * events receive.
     */
    protected TemplateTable maindata = new TemplateTable();

    protected  String searchdata;
    protected  String object;
    /**
     * Acts as the current record id for selects, deletes and the many-to-many step after an
     * insert.
     */
    protected  String parentobjid;
    protected  String filters;
    protected  String relationfilter;
    protected  String data;
    protected  String username;
    protected  String groupuser;
    protected  String token;
    protected  String clientip;
    protected  String admingroup;
    /**
     * Default page length, applied only when page is greater than zero.
     */
    protected int pagesize=30;
    protected int page;
    protected String mainxml;

	public String TestuserFilter = "";


    public void setObject(String aImpl) {object = aImpl;}
    public String getObject() {return object;}

    public void setFilters(String aImpl) {filters = aImpl;}
    public String getFilters() {return filters;}

    public void setData(String aImpl) {data = aImpl;}
    public String getData() {return data;}

    public void setRelationFilters(String aImpl) {relationfilter = aImpl;}
    public String getRelationFilters() {return relationfilter;}

    public void setClientip(String aImpl) {clientip = aImpl;}
    public String getClientip() {return clientip;}



    public void setPagesize(int aImpl) {pagesize = aImpl;}
    public int getPagesize() {return pagesize;}

    public void setPage(int aImpl) {page = aImpl;}
    public int getPage() {return page;}

    public void setToken(String aImpl) {token = aImpl;}
    public String getToken() {return token;}

    public void setUsername(String aImpl) {username = aImpl;}
    public String getUsername() {return username;}

    public void setMainxml(String aImpl) {mainxml = aImpl;}
    public String getMainxml() {return mainxml;}

    public void setGroupuser(String aImpl) {groupuser = aImpl;}
    public String getGroupuser() {return groupuser;}

    public void setSearchdata(String aImpl) {searchdata = aImpl;}
    public String getSearchdata() {return searchdata;}

    public void setParentobjid(String aImpl) {parentobjid = aImpl;}
    public String getParentobjid() {return parentobjid;}



	/**
	 * Branches on objectFilter and parentobjid to pick a TemplateQuery builder, runs the query
	 * with optional paging, stores the result in maindata and returns it.
	 */
	public TemplateTable DogetPostSelect(String[] sfields, String[] types, String objectFilter, boolean isForm) {
		String sql = "";
        TemplateQuery tq = new TemplateQuery();
        EventListener.registerPreQueryParent("Testuser", sfields, types);
		tq.setUserName(this.getUsername());

		if(isForm) {
		tq.setIsForm(isForm);
		}


		if(tu.isEmptyValue(objectFilter)) {
		if(!tu.isEmptyValue(this.getParentobjid())) {
            // A set parent id means a single-record lookup by ObjId, and searchdata is not used.
            tq.makeTableSelect(this.getObject(),"ObjId","=",this.getParentobjid(),sfields, types);
        } else {

			// No parent id: the criteria come from searchdata parsed by getArrayData.
			tq.makeSQL(this.getObject(),tq.getArrayData(this.getSearchdata()),sfields, types);
		}

		} else {
		if(!tu.isEmptyValue(this.getParentobjid())) {
            tq.makeTableSelectObjectFilter(this.getObject(),"ObjId","=",this.getParentobjid(),sfields, types, objectFilter);
        } else {
            tq.makeObjectFilterSQL(this.getObject(),tq.getArrayData(this.getSearchdata()),sfields, types, objectFilter);
		}

		}




		if(ACONST.GENERATE_LOG) {logger.info(tq.getQuery());}
		// Example: page 2 with pagesize 30 starts at row 30 and fetches 30 rows; page 0 fetches
		// without a window from this method.
		if(this.getPage()>0){
			tq.setStartRow((this.getPage()-1)*this.getPagesize());
			tq.setNumRows(this.getPagesize());
		}
		maindata=tq.getTableResultset();

		EventListener.registerPostQueryParent("Testuser", sfields, types);

		return maindata;
	}

	/**
	 * Loads child rows for the parentid argument; registerPostQueryChild is skipped when the table
	 * is empty.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] sfields, String[] types, String objectFilter) {
        TemplateTable table = new TemplateTable();
        String sql = "";
        TemplateQuery tq = new TemplateQuery();

		EventListener.registerPreQueryChild("Testuser", childobject, parentid, field, sfields, types);

		if(tu.isEmptyValue(objectFilter)){
			sql = tq.makeChildSql(this.getObject(),childobject, field, parentid, sfields, types);
		} else {
			sql = tq.makeChildObjectFilterSql(this.getObject(),childobject, field, parentid, sfields, types, objectFilter);
		}

        tq.setQuery(sql);
        table=tq.getTableResultset();
		if(ACONST.GENERATE_LOG) {logger.info(tq.getQuery());}

		if(table.getRowCount()>0){
                EventListener.registerPostQueryChild("Testuser", childobject, parentid, field, sfields, types);

		}
		return table;
	}

    /**
     * Returns false without firing any hook when removeSql yields an empty statement; otherwise
     * runs the before rules and event, executes, and runs the after rules and event only if rows
     * come back.
     */
    public boolean DogetPostDelete(String[] childtables) {

		String sql = "";
        TemplateQuery tq = new TemplateQuery();
        sql = tq.removeSql("Testuser",this.getParentobjid(),childtables);

		if(!tu.isEmptyValue(sql)) {
			tu.applyObjectRuleForDelete("Testuser", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, this.getParentobjid());
            EventListener.registerPreDeleteEvent("Testuser", this.getParentobjid());

            tq.setQuery(sql);
            if(ACONST.GENERATE_LOG) {logger.info(tq.getQuery());}
            // The returned row count is the only success signal for the delete.
            if(tq.getTableResultset().getRowCount() >0){

			tu.applyObjectRuleForDelete("Testuser", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, this.getParentobjid());
            EventListener.registerPostDeleteEvent("Testuser", this.getParentobjid());

            return true;
      		} else { return false;}
		} else { return false;}
	}

    /**
     * Needs mainxml to be set; otherwise insertsql stays null and the method returns false before
     * any rule or event.
     */
    public boolean DogetPostInsert() {
        String insertsql = null;
        String strSelect = "";
        String sql = "";
        TemplateQuery tq = new TemplateQuery();

		if(!tu.isEmptyValue(this.getMainxml())) {
            // Passes "TestUser2PrivilegeGroup" as the third argument, where TeststepsImpl passes
            // an empty string.
            insertsql =tq.makeBulkSQL(true, this.getMainxml(), "TestUser2PrivilegeGroup", this.getUsername(), this.getGroupuser());
            maindata=tq.getTableData();
			tu.applyObjectRule("Testuser", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE,maindata);
            EventListener.registerPreInsertEvent("Testuser",maindata);
		}

        // A null statement from makeBulkSQL is logged as a duplicate parent record and the insert
        // stops.
        if(insertsql == null)
        {
			if(ACONST.GENERATE_LOG) {logger.info(" WARNING: Parent record exists! Duplicate record"); }
            return false;
        }
		if(ACONST.GENERATE_LOG) {logger.info("parent ObjId=" + tq.getObjId()); }
		// Set before execution, so the id remains even if the script then returns no rows.
		this.setParentobjid(tq.getObjId());

		if(strSelect.equals("")) {
			// Closes the bulk insert script with its terminating end statement.
			sql = insertsql + "\t\t end;";

		} else {
			sql =  insertsql+"\n\t commit;\n\t"+strSelect;

		}

		tq.setQuery(sql);
		if(ACONST.GENERATE_LOG) {logger.info(tq.getQuery());}
		// The after-insert rules, the relation step and the post event run only when the script
		// returns rows.
		if(tq.getTableResultset().getRowCount() >0) {
            String childsql = "";
            if(childsql.equals("")){
                childsql = "";
            } else {
                childsql = "\n\t begin"+childsql+"\n\t end;";
            }
			if(!childsql.equals("")){
				tu.executeQuery(childsql);
			}

			tu.applyObjectRule("Testuser", ACONST.ACTION_INSERT, ACONST.RULE_AFTER,maindata);
			// Applies many-to-many relations for the newly inserted record id.
			tu.applyMTMRelation("Testuser", "Testuser", this.getParentobjid());

            EventListener.registerPostInsertEvent("Testuser",maindata);
            return true;
		} else {
        return false;
        }
	}
}
