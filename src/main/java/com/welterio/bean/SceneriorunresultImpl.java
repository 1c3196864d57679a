/*
 * Runs the select, child-select, delete and insert flows for the "Sceneriorunresult" object
 * through TemplateQuery. Each flow is wrapped in EventListener pre and post notifications, and
 * insert and delete also apply before and after object rules from TemplateUtility. Callers first
 * fill the request state through the setters (object, parentobjid, searchdata, paging, mainxml,
 * user and group), then call one DogetPost method. Each method builds its own TemplateQuery, so
 * only the instance fields carry state between calls. A successful insert stores the new ObjId in
 * parentobjid, so a later select or delete on the same instance targets that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SceneriorunresultImpl{
	protected static Log logger = LogFactory.getLog(SceneriorunresultImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	/**
	 * Static, so every instance shares it; it supplies the emptiness checks, the object rules and
	 * the direct query execution used below.
	 */
	protected static TemplateUtility tu = new TemplateUtility();

	/**
	 * Holds the table from the latest DogetPostSelect, or the parsed input rows from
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
	protected int pagesize = 30;
	/**
	 * Page numbers start at one; the default 0, or any negative value, leaves the query unpaged.
	 */
	protected int page;
	protected String mainxml;
	public String SceneriorunresultFilter = "";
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

		// The pre-query event fires before any SQL is built, and the post-query event fires only
		// after the result set is fetched.
		EventListener.registerPreQueryParent("Sceneriorunresult",inputFields,types);

		tq.setUserName(getUsername());
		// setIsForm is called only when isForm is true; false leaves the query at its own default.
		if(isForm)
		 tq.setIsForm(isForm);
		// An empty objfilter picks the plain builders. A set parentobjid selects the single record
		// by ObjId; otherwise searchdata drives the search.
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
	    // Converts the page number to a zero-based start row. For example, page 3 with pagesize 30
	    // starts at row 60 and reads 30 rows. These calls must come before getTableResultset for
	    // the paging to reach the fetch.
	    if (this.getPage() > 0) {
	    	tq.setStartRow((this.getPage() - 1) * this.getPagesize());
	    	tq.setNumRows(this.getPagesize());
	      }

		maindata = tq.getTableResultset();
		EventListener.registerPostQueryParent("Sceneriorunresult",inputFields,types);

		return maindata;
	}


	/**
	 * Fetches rows of childobject linked to parentid through field, using the filtered builder
	 * when objfilter is non-empty. The result set is returned even when it is empty.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] inputFields, String[] types, String objfilter) {
		String results = "";
		TemplateTable tableresultset = new TemplateTable();
		TemplateQuery tq = new TemplateQuery();
		String relsql = "";
		EventListener.registerPreQueryChild("Sceneriorunresult",childobject,parentid,field,inputFields,types);

		if (tu.isEmptyValue(objfilter))
		relsql = tq.makeChildSql(getObject(), childobject, field, parentid,inputFields, types);
		else
			relsql = tq.makeChildObjectFilterSql(getObject(), childobject, field, parentid,inputFields, types,objfilter);

		tq.setQuery(relsql);
		tableresultset = tq.getTableResultset();

		if (ACONST.GENERATE_LOG) {
			logger.info(tq.getQuery());
		}
		// The post-query child event fires only when at least one row came back; an empty result
		// skips it.
		if(tableresultset.getRowCount() > 0 ){
			EventListener.registerPostQueryChild("Sceneriorunresult",childobject,parentid,field,inputFields,types);
		}
		return tableresultset;
	}


	/********** ADVANCE DELETE **********/
	public boolean DogetPostDelete(String[] childtables) {
		TemplateQuery tq = new TemplateQuery();
		// Builds the delete for the record in parentobjid together with the given child tables. An
		// empty result means nothing is run, no rule or event fires, and the method returns false.
		String deletesql = tq.removeSql("Sceneriorunresult",getParentobjid(), childtables);
		if (!tu.isEmptyValue(deletesql)) {

			tu.applyObjectRuleForDelete("Sceneriorunresult", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent("Sceneriorunresult",getParentobjid());
			tq.setQuery(deletesql);
			if (ACONST.GENERATE_LOG) {
				logger.info(tq.getQuery());
			}
			// The after-delete rule and post-delete event run only when the executed statement
			// yields at least one row, and only that case returns true.
			if (tq.getTableResultset().getRowCount() > 0) {
				tu.applyObjectRuleForDelete("Sceneriorunresult", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Sceneriorunresult", getParentobjid());
				return true;
			}
		}
		return false;
	}



	/********** ADVANCE INSERT **********/

	public boolean DogetPostInsert() {
		// Stays null when mainxml is empty, which sends the call to the duplicate-record branch
		// below and returns false.
		String bulkStrSQL = null;
		String result = "";
		TemplateQuery tq = new TemplateQuery();

		if (!tu.isEmptyValue(getMainxml())) {
			// Builds the bulk insert from mainxml and keeps the parsed rows in maindata, so the
			// before and after insert rules and events all see the same data.
			bulkStrSQL = tq.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
			maindata = tq.getTableData();


				tu.applyObjectRule("Sceneriorunresult", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
				EventListener.registerPreInsertEvent("Sceneriorunresult",maindata);
			}

		if (bulkStrSQL == null) {
			if (ACONST.GENERATE_LOG) { logger.info(" WARNING: Parent record exists! Duplicate record"); }
			return false;
		}

		if (ACONST.GENERATE_LOG) {
			logger.info("parent ObjId=" + tq.getObjId());
		}
		// The ObjId generated by the builder is stored before the SQL runs, so the many-to-many
		// step below and any later call on this instance use the new record.
		setParentobjid(tq.getObjId());

		// The builder's SQL is completed by appending the closing "end;" before it is executed.
		tq.setQuery(bulkStrSQL + "\t\t end;");
		if (ACONST.GENERATE_LOG) {
			logger.info(tq.getQuery());
		}
		if (tq.getTableResultset().getRowCount() > 0)	{
			bulkStrSQL = (result.equals("") ? "" : "\n\t begin" + result + "\n\t end;");
			if (!bulkStrSQL.equals("")) tu.executeQuery(bulkStrSQL);

			// The after rule, the many-to-many relation and the post-insert event run only after
			// the insert yields at least one row.
			tu.applyObjectRule("Sceneriorunresult", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			tu.applyMTMRelation("Sceneriorunresult", "Sceneriorunresult", getParentobjid());
			EventListener.registerPostInsertEvent("Sceneriorunresult",maindata);
			return true;
		}
		return false;
	}
}
