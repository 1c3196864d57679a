/*
 * Reads, deletes and inserts Attachment records for a caller that sets string properties through
 * setters and then calls one of the Doget methods. Each method builds SQL through a new
 * TemplateQuery, runs it, and brackets the work with TemplateUtility object rules and
 * EventListener events. maindata keeps the last select result or the parsed rows of an insert. An
 * insert writes the new ObjId into parentobjid, which later selects and deletes read, and the
 * static logger, constants and utility are shared by all instances.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AttachmentImpl {
	protected static Log logger = LogFactory.getLog(AttachmentImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Overwritten by each select and by the parsed mainxml rows of an insert, which the
	 * after-insert rule reads again.
	 */
	protected TemplateTable maindata = new TemplateTable();
	protected java.lang.String searchdata;
	protected java.lang.String object;
	protected java.lang.String parentobjid;
	protected java.lang.String filters;
	protected java.lang.String relationfilter;
	protected java.lang.String data;
	protected java.lang.String username;
	protected java.lang.String groupuser;
	protected java.lang.String token;
	protected java.lang.String clientip;
	protected java.lang.String admingroup;
	/**
	 * Applied only when page is above zero.
	 */
	protected int pagesize = 30;
	/**
	 * Counts from 1; the default 0 leaves the result unpaged.
	 */
	protected int page;
	// --------------- insert xml ----------------------
	protected java.lang.String mainxml;
	public String AttachmentFilter = "";

	public void setObject(String obj) {
		this.object = obj;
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

	public void setRelationFilters(String rel) {
		this.relationfilter = rel;
	}

	public String getRelationFilters() {
		return relationfilter;
	}

	public void setClientip(String ip) {
		this.clientip = ip;
	}

	public String getClientip() {
		return clientip;
	}

	public void setPagesize(int rows) {
		this.pagesize = rows;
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

	public void setUsername(String nm) {
		this.username = nm;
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

	
     // ---------------------------------- db interface-------------------
	public TemplateTable DogetPostSelect(String[] fields, String[] types,
			String objfilter,boolean isForm) {
		String dsql = "";
		// Selects from the table named by object; username is set on the query before the SQL
		// builders run.
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryParent("Attachment", fields, types);
		query.setUserName(this.getUsername());
		// The form flag is passed only when true, so a false argument leaves the query's own
		// default in place.
		if(isForm)
			query.setIsForm(isForm);
		// An empty objfilter picks the unfiltered builders. A set parentobjid narrows the select to
		// that ObjId; otherwise searchdata drives the search.
		if (tu.isEmptyValue(objfilter)) {
			if (!tu.isEmptyValue(this.getParentobjid()))
				query.makeTableSelect(this.getObject(), "ObjId", "=",
						this.getParentobjid(), fields, types);
			else
				query.makeSQL(this.getObject(),
						query.getArrayData(this.getSearchdata()), fields,
						types);
		} else {
			if (!tu.isEmptyValue(this.getParentobjid()))
				query.makeTableSelectObjectFilter(this.getObject(), "ObjId",
						"=", this.getParentobjid(), fields, types, objfilter);
			else
				query.makeObjectFilterSQL(this.getObject(),
						query.getArrayData(this.getSearchdata()), fields,
						types, objfilter);
		}

		if (ApplicationConstants.GENERATE_LOG)
			logger.info(query.getQuery());
		// Page N skips (N - 1) * pagesize rows; page 2 with pagesize 10 starts at row 10 and
		// returns up to 10 rows. The query logged above does not yet include these settings.
		if (this.getPage() > 0) {
			query.setStartRow((this.getPage() - 1) * this.getPagesize());
			query.setNumRows(this.getPagesize());
		}
		this.maindata = query.getTableResultset();
		EventListener.registerPostQueryParent("Attachment", fields, types);
		return this.maindata;
	}

	/**
	 * Reads childobject rows joined through childkeyfield to parentid, with objfilter applied when
	 * present; parentobjid is not used here.
	 */
	public TemplateTable DogetPostSelectChild(String childobject,
			String childkeyfield, String parentid, String[] cfields,
			String[] types, String objfilter) {
		String dsql = "";
		TemplateTable childdata = new TemplateTable();
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryChild("Attachment", childobject,
				childkeyfield, parentid, cfields, types);
		if (tu.isEmptyValue(objfilter))
			dsql = query.makeChildSql(this.getObject(), childobject, childkeyfield,
					parentid, cfields, types);
		else
			dsql = query.makeChildObjectFilterSql(this.getObject(), childobject,
					childkeyfield, parentid, cfields, types, objfilter);
		// The child builders return the SQL string, so it is installed on the query before
		// running.
		query.setQuery(dsql);
		childdata = query.getTableResultset();
		if (ApplicationConstants.GENERATE_LOG)
			logger.info(query.getQuery());
		// The post-query event needs at least one row; an empty child result fires only the
		// pre-query event.
		if (childdata.getRowCount() > 0)
			EventListener.registerPostQueryChild("Attachment", childobject,
					childkeyfield, parentid, cfields, types);

		return childdata;
	}

	/**
	 * Removes the record at parentobjid and the listed child tables; empty SQL from removeSql
	 * means false with no rules or events.
	 */
	public boolean DogetPostDelete(String[] childtables) {
		TemplateQuery query = new TemplateQuery();
		String dsql = query.removeSql("Attachment", this.getParentobjid(),
				childtables);
		if (!tu.isEmptyValue(dsql)) {
			// rule applied before the delete runs
			tu.applyObjectRuleForDelete("Attachment",
					ACONST.ACTION_DELETE,
					ACONST.RULE_BEFORE, this.getParentobjid());
			EventListener.registerPreDeleteEvent("Attachment",
					this.getParentobjid());
			query.setQuery(dsql);
			if (ApplicationConstants.GENERATE_LOG)
				logger.info(query.getQuery());
			TemplateTable dt = query.getTableResultset();
			// With no rows back the method returns false, though the before-delete rule and the
			// pre-delete event have already fired.
			if (dt.getRowCount() > 0) {
				// rule applied after a successful delete
				tu.applyObjectRuleForDelete("Attachment",
						ACONST.ACTION_DELETE,
						ACONST.RULE_AFTER, this.getParentobjid());
				EventListener.registerPostDeleteEvent("Attachment",
						this.getParentobjid());
				return true;
			}
		}

		return false;
	}

	/**
	 * Inserts the parent rows from mainxml as one terminated SQL batch, then runs the after-insert
	 * rule, the MTM relation and the post-insert event.
	 */
	public boolean DogetPostInsert() {
		String msql = null;
		String osql = "";
		TemplateQuery query = new TemplateQuery();
		// Parent Data
		if (!tu.isEmptyValue(this.getMainxml())) {
			msql = query.makeBulkSQL(true, this.getMainxml(), "",
					this.getUsername(), this.getGroupuser());
			this.maindata = query.getTableData();
			tu.applyObjectRule("Attachment", ACONST.ACTION_INSERT,
					ACONST.RULE_BEFORE, this.maindata);
			EventListener.registerPreInsertEvent("Attachment", this.maindata);

		}
		// An empty mainxml or a null makeBulkSQL result returns false before any SQL runs.
		if (msql == null) {
			if (ApplicationConstants.GENERATE_LOG)
				logger.info(" WARNING: Parent record exists! Duplicate record");

			return false;
		}

		if (ApplicationConstants.GENERATE_LOG)
			logger.info("parent ObjId=" + query.getObjId());
		// Stored before execution so the MTM relation below, and any later select or delete,
		// target the new record.
		this.setParentobjid(query.getObjId());

		// Closes the batch that makeBulkSQL started.
		msql = msql + "\t\t end;";
		query.setQuery(msql);
		if (ApplicationConstants.GENERATE_LOG)
			logger.info(query.getQuery());
		TemplateTable out = query.getTableResultset();
		// Success is judged by the result having rows; otherwise false comes back without
		// after-insert work.
		if (out.getRowCount() > 0) {
			if (!osql.equals(""))
				osql = "\n\t begin" + osql + "\n\t end;";

			if (!osql.equals("")) {
				tu.executeQuery(osql);
			}
			tu.applyObjectRule("Attachment", ACONST.ACTION_INSERT,
					ACONST.RULE_AFTER, this.maindata);
			tu.applyMTMRelation("Attachment", "Attachment",this.getParentobjid());
			EventListener.registerPostInsertEvent("Attachment", this.maindata);
			return true;
		}

		return false;
	}

 	
}
