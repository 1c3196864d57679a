/*
 * Runs select, child select, delete and insert operations for the "Objectprivilege" object through
 * TemplateQuery, driven by state that callers set beforehand through the setters (object name,
 * parent id, search data, paging, user names). Each operation registers EventListener pre and post
 * events around its query. Delete and insert also apply TemplateUtility object rules before and
 * after the query runs. DogetPostSelect and DogetPostInsert both overwrite maindata, and
 * DogetPostInsert also replaces parentobjid with the id of the newly inserted record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObjectprivilegeImpl {

	protected static Log logger = LogFactory.getLog(ObjectprivilegeImpl.class);

	protected static ApplicationConstants ACONST = new ApplicationConstants();

	protected static TemplateUtility tu = new TemplateUtility();

	/**
	 * Holds the last table read by DogetPostSelect or built by DogetPostInsert; insert passes it
	 * to the object rules and insert events.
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
	 * Only takes effect when page is above zero; the default of 30 then sets the row count per
	 * page.
	 */
	protected int pagesize = 30;

	/**
	 * Page numbers start at 1; the default 0, or any negative value, returns all rows without
	 * paging.
	 */
	protected int page;

	protected String mainxml;

	public String ObjectprivilegeFilter = "";

	public void setObject(String oData) {
		object = oData;
	}

	public String getObject() {
		return object;
	}

	public void setFilters(String pData) {
		filters = pData;
	}

	public String getFilters() {
		return filters;
	}

	public void setData(String rData) {
		data = rData;
	}

	public String getData() {
		return data;
	}

	public void setRelationFilters(String pData) {
		relationfilter = pData;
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
		return this.mainxml;
	}

	public void setGroupuser(String groupuser) {
		this.groupuser = groupuser;
	}

	public String getGroupuser() {
		return this.groupuser;
	}

	public void setSearchdata(String sData) {
		searchdata = sData;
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
	 * Builds one of four query forms from two checks: whether filter is empty, and whether
	 * parentobjid is set. The result is stored in maindata and also returned.
	 */
	public TemplateTable DogetPostSelect(String[] fields, String[] types, String filter, boolean isform) {
		String query = "";
		TemplateQuery tq = new TemplateQuery();
		EventListener.registerPreQueryParent("Objectprivilege", fields, types);
		tq.setUserName(this.getUsername());
		if (isform) tq.setIsForm(isform);

		if (TemplateUtility.isEmptyValue(filter)) {
			// With a parent id, rows are selected by ObjId equality. Without one, the search data
			// is parsed by getArrayData into the criteria.
			if (!TemplateUtility.isEmptyValue(this.getParentobjid())) {
				tq.makeTableSelect(this.getObject(), "ObjId", "=", this.getParentobjid(), fields, types);
			} else {
				tq.makeSQL(this.getObject(), tq.getArrayData(this.getSearchdata()), fields, types);
			}
		} else {
			if (!TemplateUtility.isEmptyValue(this.getParentobjid())) {
				tq.makeTableSelectObjectFilter(this.getObject(), "ObjId", "=", this.getParentobjid(), fields, types, filter);
			} else {
				tq.makeObjectFilterSQL(this.getObject(), tq.getArrayData(this.getSearchdata()), fields, types, filter);
			}
		}
		// The query is logged before paging is applied, so the logged text does not show the start
		// row or row count.
		if (ACONST.GENERATE_LOG) {
			logger.info(tq.getQuery());
		}
		if (this.getPage() > 0) {
			// For example, page 3 with pagesize 30 gives start row (3-1)*30 = 60 and reads 30
			// rows.
			tq.setStartRow((this.getPage() - 1) * this.getPagesize());
			tq.setNumRows(this.getPagesize());
		}
		this.maindata = tq.getTableResultset();

		EventListener.registerPostQueryParent("Objectprivilege", fields, types);
		return maindata;
	}

	/**
	 * Reads rows of childobject linked to parentid through field. The post-query event fires only
	 * when at least one row comes back.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] fields, String[] types, String objfilter) {
		String query = "";
		TemplateTable dataTable = new TemplateTable();
		TemplateQuery tq = new TemplateQuery();
		EventListener.registerPreQueryChild("Objectprivilege", childobject, parentid, field, fields, types);

		if (TemplateUtility.isEmptyValue(objfilter)) {
			query = tq.makeChildSql(this.getObject(), childobject, field, parentid, fields, types);
		} else {
			query = tq.makeChildObjectFilterSql(this.getObject(), childobject, field, parentid, fields, types, objfilter);
		}
		// The make* methods return the SQL text, so it is set on tq explicitly before the query
		// runs.
		tq.setQuery(query);

		dataTable = tq.getTableResultset();
		if (ACONST.GENERATE_LOG) logger.info(tq.getQuery());
		if (dataTable.getRowCount() > 0) {
			EventListener.registerPostQueryChild("Objectprivilege", childobject, parentid, field, fields, types);
		}
		return dataTable;
	}

	/**
	 * Deletes the record identified by parentobjid together with the listed child tables.
	 */
	public boolean DogetPostDelete(String[] childtables) {
		String query = "";
		TemplateQuery tq = new TemplateQuery();
		query = tq.removeSql("Objectprivilege", this.getParentobjid(), childtables);
		// When removeSql returns an empty query, no rules or events run and the method returns
		// false.
		if (!TemplateUtility.isEmptyValue(query)) {
			tu.applyObjectRuleForDelete("Objectprivilege", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, this.getParentobjid());
			EventListener.registerPreDeleteEvent("Objectprivilege", this.getParentobjid());
			tq.setQuery(query);
			if (ACONST.GENERATE_LOG) logger.info(tq.getQuery());
			TemplateTable rSet = tq.getTableResultset();
			// The after-rule and post-delete event need a non-empty result; without one the method
			// returns false, even though the before-rule and pre-delete event have already run.
			if (rSet.getRowCount() > 0) {
				tu.applyObjectRuleForDelete("Objectprivilege", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, this.getParentobjid());
				EventListener.registerPostDeleteEvent("Objectprivilege", this.getParentobjid());
				return true;
			}
		}
		return false;
	}

	public boolean DogetPostInsert() {
		TemplateQuery tq = new TemplateQuery();
		String insertsql = null;
		String query = "";
		if (!TemplateUtility.isEmptyValue(this.getMainxml())) {
			// insertsql stays null when mainxml is empty. In that case no rules or events run, and
			// control ends in the warning branch below.
			insertsql = tq.makeBulkSQL(true, this.getMainxml(), "ObjectPrivilege2PrivilegeGroup", this.getUsername(), this.getGroupuser());
			maindata = tq.getTableData();
			tu.applyObjectRule("Objectprivilege", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Objectprivilege", maindata);
		}
		if (!(insertsql == null)) {
			if (ACONST.GENERATE_LOG) logger.info("parent ObjId=" + tq.getObjId());
			// parentobjid is replaced with the generated id so that applyMTMRelation further down
			// links relations to the new record.
			this.setParentobjid(tq.getObjId());
			// Closes the bulk SQL block by appending "end;" before the whole block runs as one
			// query.
			query = insertsql + "\t\t" + " end;";
			tq.setQuery(query);
			if (ACONST.GENERATE_LOG) logger.info(tq.getQuery());
			TemplateTable rSet = tq.getTableResultset();
			if (rSet.getRowCount() > 0) {
				String childsql = "";
				if (!(childsql.equals(""))) childsql = "\n" + "\t" + " begin" + childsql + "\n" + "\t" + " end;";
				if (!childsql.equals("")) tu.executeQuery(childsql);

				// The after-rule, many-to-many relation step and post-insert event run only when
				// the insert returned rows.
				tu.applyObjectRule("Objectprivilege", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
				tu.applyMTMRelation("Objectprivilege", "Objectprivilege", this.getParentobjid());
				EventListener.registerPostInsertEvent("Objectprivilege", maindata);
				return true;
			}
		} else {
			// This branch is reached whenever insertsql is null, which includes the case where
			// mainxml was empty.
			if (ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
		}
		return false;
	}
}
