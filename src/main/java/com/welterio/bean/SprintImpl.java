/*
 * Carries the request state and runs the query, delete and insert flows for the "Sprint" object. A
 * caller sets fields such as object, parentobjid, searchdata, paging and mainxml, then calls one
 * DogetPost method. That method builds a new TemplateQuery, runs it, and notifies EventListener
 * before and after. Writes also apply TemplateUtility object rules on both sides of the SQL. After
 * a successful insert, parentobjid holds the generated ObjId, which later selects and deletes on
 * the same instance reuse.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SprintImpl{
	protected static Log logger = LogFactory.getLog(SprintImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();

	/**
	 * Replaced by each DogetPostSelect call with the fetched table, and by DogetPostInsert with
	 * the rows parsed from mainxml.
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
	 * Rows per page, applied only when page is greater than zero.
	 */
	protected int pagesize = 30;
	/**
	 * Defaults to 0, which turns paging off; page 1 is the first page.
	 */
	protected int page;
	protected String mainxml;
	public String SprintFilter = "";
	/**
	 *
	 * For SETTER methods
	 */
	public void setObject(String val){
		this.object = val;
	}
	public void setFilters(String val){
		this.filters = val;
	}
	public void setData(String val){
		this.data = val;
	}
	public void setRelationFilters(String val){
		this.relationfilter = val;
	}
	public void setClientip(String val){
		this.clientip = val;
	}
	public void setPagesize(int val){
		this.pagesize = val;
	}
	public void setPage(int val){
		this.page = val;
	}
	public void setToken(String val){
		this.token = val;
	}
	public void setUsername(String val){
		this.username = val;
	}
	public void setMainxml(String val){
		this.mainxml = val;
	}
	public void setGroupuser(String val){
		this.groupuser = val;
	}
	public void setSearchdata(String val){
		this.searchdata = val;
	}
	public void setParentobjid(String val){
		this.parentobjid = val;
	}
	/**
	 *
	 * For GETTER methods
	 */
	public String getObject(){
		return this.object;
	}
	public String getFilters(){
		return this.filters;
	}
	public String getData(){
		return this.data;
	}
	public String getRelationFilters(){
		return this.relationfilter;
	}
	public String getClientip(){
		return this.clientip;
	}
	public int getPagesize(){
		return this.pagesize;
	}
	public int getPage(){
		return this.page;
	}
	public String getToken(){
		return this.token;
	}
	public String getUsername(){
		return this.username;
	}
	public String getMainxml(){
		return this.mainxml;
	}
	public String getGroupuser(){
		return this.groupuser;
	}
	public String getSearchdata(){
		return this.searchdata;
	}
	public String getParentobjid(){
		return this.parentobjid;
	}

	/********* ADVANCE SELECT **********/

	public TemplateTable DogetPostSelect(String[] inputFields, String[] types, String objfilter,boolean isForm) {

		String results = "";
		TemplateQuery tq = new TemplateQuery();

		EventListener.registerPreQueryParent("Sprint",inputFields,types);

		// The user name is set on the query before any builder method runs.
		tq.setUserName(getUsername());
		if(isForm)
		 tq.setIsForm(isForm);
		// objfilter chooses between the filtered and the plain builders. Inside each branch, a
		// non-empty parentobjid fetches that one record by ObjId, and otherwise searchdata is
		// used.
		if (tu.isEmptyValue(objfilter)) {
			if (!tu.isEmptyValue(getParentobjid()))
			tq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(),inputFields, types);
			else
				tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), inputFields, types);
		} else {
			if (!tu.isEmptyValue(getParentobjid()))
				tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(),inputFields, types,objfilter);
				else
					tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), inputFields, types,objfilter);
		}
		if (ACONST.GENERATE_LOG) {
			logger.info(tq.getQuery());
		}
	    // Example: page 2 with the default pagesize of 30 gives start row 30 and 30 rows. Paging
	    // is set after the SQL is built but before the fetch that uses it.
	    if (this.getPage() > 0) {
	    	tq.setStartRow((this.getPage() - 1) * this.getPagesize());
	    	tq.setNumRows(this.getPagesize());
	      }

		maindata = tq.getTableResultset();
		EventListener.registerPostQueryParent("Sprint",inputFields,types);

		return maindata;
	}


	/**
	 * Runs the child query for parentid through field and returns its rows, possibly none. It does
	 * not touch maindata or the paging fields.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] inputFields, String[] types, String objfilter) {
		String results = "";
		TemplateTable tableresultset = new TemplateTable();
		TemplateQuery tq = new TemplateQuery();
		String relsql = "";
		EventListener.registerPreQueryChild("Sprint",childobject,parentid,field,inputFields,types);

		if (tu.isEmptyValue(objfilter))
		relsql = tq.makeChildSql(getObject(), childobject, field, parentid,inputFields, types);
		else
			relsql = tq.makeChildObjectFilterSql(getObject(), childobject, field, parentid,inputFields, types,objfilter);

		// The built child SQL is stored on the query and then executed; the log shows the
		// statement after it has run.
		tq.setQuery(relsql);
		tableresultset = tq.getTableResultset();

		if (ACONST.GENERATE_LOG) {
			logger.info(tq.getQuery());
		}
		if(tableresultset.getRowCount() > 0 ){
			EventListener.registerPostQueryChild("Sprint",childobject,parentid,field,inputFields,types);
		}
		return tableresultset;
	}


	/********** ADVANCE DELETE **********/
	public boolean DogetPostDelete(String[] childtables) {
		TemplateQuery tq = new TemplateQuery();
		// An empty statement from removeSql skips the rules, the events and the execution, and the
		// method returns false.
		String deletesql = tq.removeSql("Sprint",getParentobjid(), childtables);
		if (!tu.isEmptyValue(deletesql)) {

			// The before rule and pre-delete event run before the statement executes, and they run
			// even if the delete later yields no rows.
			tu.applyObjectRuleForDelete("Sprint", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent("Sprint",getParentobjid());
			tq.setQuery(deletesql);
			if (ACONST.GENERATE_LOG) {
				logger.info(tq.getQuery());
			}
			if (tq.getTableResultset().getRowCount() > 0) {
				tu.applyObjectRuleForDelete("Sprint", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Sprint", getParentobjid());
				return true;
			}
		}
		return false;
	}



	/********** ADVANCE INSERT **********/

	public boolean DogetPostInsert() {
		String bulkStrSQL = null;
		String result = "";
		TemplateQuery tq = new TemplateQuery();

		if (!tu.isEmptyValue(getMainxml())) {
			bulkStrSQL = tq.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
			// maindata takes the rows parsed from mainxml, which the before-insert rule and event
			// receive.
			maindata = tq.getTableData();


				tu.applyObjectRule("Sprint", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
				EventListener.registerPreInsertEvent("Sprint",maindata);
			}

		// A null statement from the builder is reported as an existing parent record. An empty
		// mainxml also ends here, since bulkStrSQL was never assigned.
		if (bulkStrSQL == null) {
			if (ACONST.GENERATE_LOG) { logger.info(" WARNING: Parent record exists! Duplicate record"); }
			return false;
		}

		if (ACONST.GENERATE_LOG) {
			logger.info("parent ObjId=" + tq.getObjId());
		}
		// Stores the new ObjId so that applyMTMRelation, and later calls on this instance, refer
		// to the inserted record.
		setParentobjid(tq.getObjId());

		// The closing "end;" is appended to the builder's output before execution.
		tq.setQuery(bulkStrSQL + "\t\t end;");
		if (ACONST.GENERATE_LOG) {
			logger.info(tq.getQuery());
		}
		// Success requires at least one row from the executed insert; otherwise no after rule or
		// post event fires, and the method returns false.
		if (tq.getTableResultset().getRowCount() > 0)	{
			bulkStrSQL = (result.equals("") ? "" : "\n\t begin" + result + "\n\t end;");
			if (!bulkStrSQL.equals("")) tu.executeQuery(bulkStrSQL);

			tu.applyObjectRule("Sprint", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			tu.applyMTMRelation("Sprint", "Sprint", getParentobjid());
			EventListener.registerPostInsertEvent("Sprint",maindata);
			return true;
		}
		return false;
	}
}
