package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Request-scoped bean for the Attachment object. It has the same select, delete and insert flow as
 * the other beans, but no child XML.
 */
public class AttachmentImpl {
	protected static Log logger = LogFactory.getLog(AttachmentImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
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
	protected int pagesize = 30;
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

	public void setMainxml(String data) {
		this.mainxml = data;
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
	public TemplateTable DogetPostSelect(String[] fields, String[] labels,
			String lQuery,boolean isForm) {
		String dsql = "";
		TemplateQuery oqaBean = new TemplateQuery();
		EventListener.registerPreQueryParent("Attachment", fields, labels);
		oqaBean.setUserName(this.getUsername());
		// Passed only when true, so false leaves the query's own setting in place.
		if(isForm)
			oqaBean.setIsForm(isForm);
		// An empty lQuery picks the unfiltered builders. A set parentobjid narrows the select to
		// that ObjId; otherwise searchdata drives the search.
		if (tu.isEmptyValue(lQuery)) {
			if (!tu.isEmptyValue(this.getParentobjid()))
				oqaBean.makeTableSelect(this.getObject(), "ObjId", "=",
						this.getParentobjid(), fields, labels);
			else
				oqaBean.makeSQL(this.getObject(),
						oqaBean.getArrayData(this.getSearchdata()), fields,
						labels);
		} else {
			if (!tu.isEmptyValue(this.getParentobjid()))
				oqaBean.makeTableSelectObjectFilter(this.getObject(), "ObjId",
						"=", this.getParentobjid(), fields, labels, lQuery);
			else
				oqaBean.makeObjectFilterSQL(this.getObject(),
						oqaBean.getArrayData(this.getSearchdata()), fields,
						labels, lQuery);
		}

		if (ApplicationConstants.GENERATE_LOG)
			logger.info(oqaBean.getQuery());
		// Page numbers start at 1. Page 2 with pagesize 30 starts at row 30. Page 0 or below
		// returns every row. This must come before getTableResultset.
		if (this.getPage() > 0) {
			oqaBean.setStartRow((this.getPage() - 1) * this.getPagesize());
			oqaBean.setNumRows(this.getPagesize());
		}
		this.maindata = oqaBean.getTableResultset();
		// This fires whether or not rows came back.
		EventListener.registerPostQueryParent("Attachment", fields, labels);
		return this.maindata;
	}

	public TemplateTable DogetPostSelectChild(String cobj,
			String childkeyfield, String objkeyfield, String[] cfields,
			String[] labels, String lQuery) {
		String dsql = "";
		TemplateTable mdata = new TemplateTable();
		TemplateQuery oqaBean = new TemplateQuery();
		EventListener.registerPreQueryChild("Attachment", cobj,
				childkeyfield, objkeyfield, cfields, labels);
		if (tu.isEmptyValue(lQuery))
			dsql = oqaBean.makeChildSql(this.getObject(), cobj, childkeyfield,
					objkeyfield, cfields, labels);
		else
			dsql = oqaBean.makeChildObjectFilterSql(this.getObject(), cobj,
					childkeyfield, objkeyfield, cfields, labels, lQuery);
		oqaBean.setQuery(dsql);
		mdata = oqaBean.getTableResultset();
		if (ApplicationConstants.GENERATE_LOG)
			logger.info(oqaBean.getQuery());
		// The child post-query event fires only when rows came back.
		if (mdata.getRowCount() > 0)
			EventListener.registerPostQueryChild("Attachment", cobj,
					childkeyfield, objkeyfield, cfields, labels);

		return mdata;
	}

	public boolean DogetPostDelete(String[] fields) {
		TemplateQuery oqaBean = new TemplateQuery();
		String dsql = oqaBean.removeSql("Attachment", this.getParentobjid(),
				fields);
		// An empty delete statement returns false with no rule or event run.
		if (!tu.isEmptyValue(dsql)) {
			// rule applied before the delete runs
			tu.applyObjectRuleForDelete("Attachment",
					ACONST.ACTION_DELETE,
					ACONST.RULE_BEFORE, this.getParentobjid());
			EventListener.registerPreDeleteEvent("Attachment",
					this.getParentobjid());
			oqaBean.setQuery(dsql);
			if (ApplicationConstants.GENERATE_LOG)
				logger.info(oqaBean.getQuery());
			TemplateTable dt = oqaBean.getTableResultset();
			// Zero rows means the pre-delete rule and event ran, but the post ones did not.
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
	 * Inserts one parent record from mainxml. Returns false if mainxml is empty or the insert
	 * returns no rows.
	 */
	public boolean DogetPostInsert() {
		String msql = null;
		String osql = "";
		TemplateQuery oqaBean = new TemplateQuery();
		// Parent Data
		if (!tu.isEmptyValue(this.getMainxml())) {
			msql = oqaBean.makeBulkSQL(true, this.getMainxml(), "",
					this.getUsername(), this.getGroupuser());
			this.maindata = oqaBean.getTableData();
			tu.applyObjectRule("Attachment", ACONST.ACTION_INSERT,
					ACONST.RULE_BEFORE, this.maindata);
			EventListener.registerPreInsertEvent("Attachment", this.maindata);

		}
		// Null here means nothing was built, so nothing is executed.
		if (msql == null) {
			if (ApplicationConstants.GENERATE_LOG)
				logger.info(" WARNING: Parent record exists! Duplicate record");

			return false;
		}

		if (ApplicationConstants.GENERATE_LOG)
			logger.info("parent ObjId=" + oqaBean.getObjId());
		// Overwrites any earlier parentobjid. applyMTMRelation below reads the new value.
		this.setParentobjid(oqaBean.getObjId());
		osql += "";

		// The closing end must be appended last.
		msql = msql + "\t\t end;";
		oqaBean.setQuery(msql);
		if (ApplicationConstants.GENERATE_LOG)
			logger.info(oqaBean.getQuery());
		TemplateTable out = oqaBean.getTableResultset();
		// Post-insert rules and events run only when the insert returned rows.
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
