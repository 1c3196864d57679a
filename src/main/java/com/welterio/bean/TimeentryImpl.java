/*
 * Runs select, child select, delete and insert operations for the Timeentry object through
 * TemplateQuery, wrapping each database call with object rules from TemplateUtility and events
 * from EventListener. Callers set request state through the setters first, chiefly object,
 * parentobjid, searchdata, page and mainxml, and then call one Doget method. The parent ObjId is
 * shared state: selects filter on it when it is set, delete removes the record it names, and
 * insert replaces it with the new record's ObjId. The maindata table keeps the data from the last
 * select or insert.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimeentryImpl {
	/**
	 * The logger, constants and utility are static, so every instance of this class shares them.
	 */
	protected static Log logger = LogFactory.getLog(TimeentryImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Overwritten by DogetPostSelect with the query result and by DogetPostInsert with the table
	 * data built from mainxml.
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
	/**
	 * Rows per page for DogetPostSelect; it takes effect only when page is above zero.
	 */
	protected int pagesize = 30;
	/**
	 * One-based page number; the default of zero leaves the select unpaged.
	 */
	protected int page;
	protected String mainxml;
	public String TimeentryFilter = "";

	public void setObject(String obj) {
		this.object = obj;
	}

	public String getObject() {
		return (object);
	}

	public void setFilters(String filters) {
		this.filters = filters;
	}

	public String getFilters() {
		return (filters);
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return (data);
	}

	public void setRelationFilters(String filters) {
		this.relationfilter = filters;
	}

	public String getRelationFilters() {
		return (relationfilter);
	}


	public void setClientip(String clientip) {
		this.clientip = clientip;
	}

	public String getClientip() {
		return (clientip);
	}

	public void setPagesize(int len) {
		this.pagesize = len;
	}

	public int getPagesize() {
		return (pagesize);
	}

	public void setPage(int pg) {
		this.page = pg;
	}

	public int getPage() {
		return (page);
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return (token);
	}

	public void setUsername(String name) {
		this.username = name;
	}

	public String getUsername() {
		return (username);
	}

	public void setMainxml(String xml) {
		this.mainxml = xml;
	}

	public String getMainxml() {
		return (mainxml);
	}

	public void setGroupuser(String groupuser) {
		this.groupuser = groupuser;
	}

	public String getGroupuser() {
		return (groupuser);
	}

	public void setSearchdata(String data) {
		this.searchdata = data;
	}

	public String getSearchdata() {
		return (searchdata);
	}

	public void setParentobjid(String objid) {
		this.parentobjid = objid;
	}

	public String getParentobjid() {
		return (parentobjid);
	}

	/**
	 * Picks one of four query builders from two tests: whether objfilter is empty and whether a
	 * parent ObjId is set. With an ObjId, the query matches that single ObjId and ignores
	 * searchdata; without one, it is built from searchdata parsed by getArrayData. The pre-query
	 * event fires before the query is built, and the post-query event fires after the result is
	 * read.
	 */
	public TemplateTable DogetPostSelect(String fields[], String types[],
			String objfilter) {
		TemplateQuery qry = new TemplateQuery();

		EventListener.registerPreQueryParent("Timeentry", fields, types);
		qry.setUserName(getUsername());

		if (tu.isEmptyValue(objfilter)) {
			if (!tu.isEmptyValue(getParentobjid())) {
				qry.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(),
						fields, types);
			} else
				qry.makeSQL(getObject(), qry.getArrayData(getSearchdata()), fields,
						types);
		} else {
			if (!tu.isEmptyValue(getParentobjid())) {
				qry.makeTableSelectObjectFilter(getObject(), "ObjId", "=",
						getParentobjid(), fields, types, objfilter);
			} else
				qry.makeObjectFilterSQL(getObject(),
						qry.getArrayData(getSearchdata()), fields, types,objfilter);
		}

		if (ACONST.GENERATE_LOG)
			logger.info(qry.getQuery());
		// Paging is set after the query text is built but before getTableResultset reads the rows.
		// For page 3 and pagesize 30, the start row is (3-1)*30 = 60 and 30 rows are read.
		if (getPage() > 0) {
			qry.setStartRow((getPage() - 1) * (getPagesize()));
			qry.setNumRows(getPagesize());
		}
		maindata = qry.getTableResultset();
		EventListener.registerPostQueryParent("Timeentry", fields, types);
		return (maindata);
	}

	/**
	 * Reads childobject rows linked to parentid through field. The pre-query event always
	 * fires, but the post-query event fires only when rows come back.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String fields[], String types[],
			String objfilter){
		String queryStr = "";
		TemplateTable resultSet = new TemplateTable();
		TemplateQuery qry = new TemplateQuery();

		EventListener.registerPreQueryChild("Timeentry", childobject, parentid, field, fields, types);

		if (tu.isEmptyValue(objfilter)) {
			queryStr = qry.makeChildSql(getObject(),childobject,field, parentid, fields, types);
		} else {
			queryStr = qry.makeChildObjectFilterSql(getObject(),childobject, field, parentid, fields, types,objfilter);
		}

		// The child builders return the query text rather than keeping it, so it is set on qry
		// explicitly before the rows are read.
		qry.setQuery(queryStr);
		resultSet = qry.getTableResultset();
		if (ACONST.GENERATE_LOG)
			logger.info(qry.getQuery());
		if(resultSet.getRowCount() > 0){

			EventListener.registerPostQueryChild("Timeentry", childobject, parentid, field, fields, types);

		}

		return resultSet;
	}
	/**
	 * Deletes the record named by parentobjid together with the childtables given to removeSql. If
	 * the built query is empty, no rule or event runs and false is returned. The before-delete
	 * rule and pre-delete event run before the query. The after-delete rule and post-delete event
	 * run, and true is returned, only when the result has at least one row.
	 */
	public boolean DogetPostDelete(String childtables[]){

		TemplateQuery qry = new TemplateQuery();
		String query = qry.removeSql("Timeentry", getParentobjid(), childtables);

		if (!tu.isEmptyValue(query)){
			tu.applyObjectRuleForDelete("Timeentry", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());

			EventListener.registerPreDeleteEvent("Timeentry", getParentobjid());

			qry.setQuery(query);

			if (ACONST.GENERATE_LOG)
				logger.info(qry.getQuery());

			TemplateTable rset = qry.getTableResultset();

			if (rset.getRowCount() > 0) {
				// apply object rule
				tu.applyObjectRuleForDelete("Timeentry", ACONST.ACTION_DELETE, ACONST.RULE_AFTER,
						getParentobjid());
				EventListener.registerPostDeleteEvent("Timeentry", getParentobjid());
				return true;
			}
		}
		return false;

	}	
	/**
	 * Inserts the record described by mainxml. makeBulkSQL builds the statement and the table
	 * data, which is kept in maindata and passed to the before and after insert rules and events.
	 * If mainxml is empty, or makeBulkSQL returns null, nothing is executed and false is returned.
	 */
	public boolean DogetPostInsert() {
		String query = null;
		String postquery = "";
		TemplateQuery qry = new TemplateQuery();

		if (!tu.isEmptyValue(getMainxml())) {
			query = qry.makeBulkSQL(true, getMainxml(), postquery,
					getUsername(), getGroupuser());
			maindata = qry.getTableData();

			tu.applyObjectRule("Timeentry", ACONST.ACTION_INSERT,
					ACONST.RULE_BEFORE, maindata);//call parent object event before save



			EventListener.registerPreInsertEvent("Timeentry", maindata);//call object event before save
		}

		if (query == null) {
			if (ACONST.GENERATE_LOG)
				logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}

		if (ACONST.GENERATE_LOG)
			logger.info("parent ObjId=" + qry.getObjId());
		// Stores the new ObjId before the query runs, so applyMTMRelation below and any later call
		// on this instance use it.
		setParentobjid(qry.getObjId());
		// The bulk text is completed with a trailing end; before it is executed.
		query = query + "\t\t end;";
		qry.setQuery(query);

		if (ACONST.GENERATE_LOG)
			logger.info(qry.getQuery());


		TemplateTable rset = qry.getTableResultset();

		// The after-save steps run only when the executed query returns rows. Otherwise false is
		// returned, even though the before-insert rule and event have already fired.
		if (rset.getRowCount() > 0) {
			postquery = postquery.equals("") ? "" : "\n\t begin"
					+ postquery + "\n\t end;";
			if (!postquery.equals(""))
				tu.executeQuery(postquery);


			tu.applyObjectRule("Timeentry", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);//call parent object insert after save 

			tu.applyMTMRelation("Timeentry", "Timeentry", getParentobjid());//call MTM event after save   

			EventListener.registerPostInsertEvent("Timeentry", maindata);// call after save event
			return true;
		}
		return false;
	}	

}
