/*
 * Holds the request state for Epic records as bean properties and turns it into select, child
 * select, delete and insert calls on TemplateQuery. Each database call is wrapped in
 * TemplateUtility object rules and EventListener pre and post events. Callers set the properties
 * first, then call one Doget method, which reads them through the getters. The three static
 * helpers are shared by every instance, while maindata and featuredata keep the rows of the latest
 * select or insert. An insert can carry Feature rows in the same query, tied to the new Epic id.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpicImpl {

	protected static Log logger = LogFactory.getLog(EpicImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();

	/**
	 * Rows from the latest DogetPostSelect, or the parsed main XML of the latest DogetPostInsert;
	 * each call overwrites it.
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
	 * Rows per page, default 30; read only when page is above zero.
	 */
	protected int pagesize = 30;
	/**
	 * One-based page number; the default 0 leaves the query unpaged.
	 */
	protected int page;
	protected String mainxml;
	protected String featurexml;
	protected String featuredeleteid;
	/**
	 * Parsed feature rows from the last insert that had featurexml; kept between calls and passed
	 * to the Feature after-insert rules on every successful insert.
	 */
	protected TemplateTable featuredata = new TemplateTable();

	/* setter and getter methods */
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

	public String getFeaturexml() {
		return this.featurexml;
	}

	public void setFeaturexml(String featurexml) {
		this.featurexml = featurexml;
	}

	public String getFeaturedeleteid() {
		return this.featuredeleteid;
	}

	public void setFeaturedeleteid(String featuredeleteid) {
		this.featuredeleteid = featuredeleteid;
	}

	public String EpicFilter = "";
	public String FeatureFilter = "project.name ProjectName@project,feature@project.objid=feature.feature2project";

	/**
	 * Builds one of four queries. Without objfilter it looks up getObject() by ObjId when
	 * parentobjid is set, or else searches with the searchdata array; with objfilter, the same two
	 * shapes carry the filter. The result is also stored in maindata.
	 */
	public TemplateTable DogetPostSelect(String[] selectlist, String[] types,
			String objfilter, boolean isform) {
		String eventimplq = "";
		TemplateQuery tq = new TemplateQuery();

		// register event for parent event implementation
		EventListener.registerPreQueryParent("Epic", selectlist, types);
		tq.setUserName(getUsername());
		if (isform)
			tq.setIsForm(isform);
		if (tu.isEmptyValue(objfilter)) {
			if (!tu.isEmptyValue(getParentobjid()))
				tq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(),
						selectlist, types);
			else {
				tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), selectlist,
						types);
			}

		} else {
			if (!tu.isEmptyValue(getParentobjid()))
				tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=",
						getParentobjid(), selectlist, types, objfilter);
			else {
				tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()),
						selectlist, types, objfilter);
			}
		}

		if (ACONST.GENERATE_LOG)
			logger.info(tq.getQuery());

		// Paging is set after the SQL is built but before getTableResultset runs; page 3 with
		// pagesize 30 gives start row 60 and 30 rows.
		if (getPage() > 0) {
			tq.setStartRow((getPage() - 1) * getPagesize());
			tq.setNumRows(getPagesize());
		}

		maindata = tq.getTableResultset();
		// register event for parent event implementation
		EventListener.registerPostQueryParent("Epic", selectlist, types);

		return maindata;
	}

	public TemplateTable DogetPostSelectChild(String childobject, String field,
			String parentid, String[] selectlist, String[] types, String objfilter) {
		String eventimplq = "";
		TemplateTable childdata = new TemplateTable();
		TemplateQuery tq = new TemplateQuery();
		// register event for child event implementation
		EventListener.registerPreQueryChild("Epic", childobject, parentid, field,
				selectlist, types);

		String sql = "";
		if (tu.isEmptyValue(objfilter))
			sql = tq.makeChildSql(getObject(), childobject, field, parentid, selectlist,
					types);
		else
			sql = tq.makeChildObjectFilterSql(getObject(), childobject, field, parentid,
					selectlist, types, objfilter);

		tq.setQuery(sql);
		childdata = tq.getTableResultset();

		if (ACONST.GENERATE_LOG)
			logger.info(tq.getQuery());

		// The post-query child event fires only when rows came back, while the pre event above
		// fires on every call.
		if (childdata.getRowCount() > 0) {
			// register event for child event implementation
			EventListener.registerPostQueryChild("Epic", childobject, parentid, field,
					selectlist, types);
		}
		return childdata;
	}

	/**
	 * An empty delete SQL returns false with no rule or event. Otherwise before-rules and the
	 * pre-delete event run, and after-rules and the post event run only when the query returns a
	 * row, which is also the only true result.
	 */
	public boolean DogetPostDelete(String[] childtables) {
		TemplateQuery tq = new TemplateQuery();
		String deletesql = tq.removeSql("Epic", getParentobjid(), childtables);

		if (!tu.isEmptyValue(deletesql)) {
			// delete request, pre event
			tu.applyObjectRuleForDelete("Epic", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent("Epic", getParentobjid());
			tq.setQuery(deletesql);

			if (ACONST.GENERATE_LOG)
				logger.info(tq.getQuery());

			if (tq.getTableResultset().getRowCount() > 0) {
				// delete request, post event
				tu.applyObjectRuleForDelete("Epic", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Epic", getParentobjid());
				return true;
			}
		}
		return false;
	}

	/**
	 * Before-rules and pre-insert events run while the SQL is built, before anything executes.
	 * After-rules, many-to-many relations and post events run only when the combined query returns
	 * rows.
	 */
	public boolean DogetPostInsert() {

		String insertsql = null;
		String childsql = "";
		TemplateQuery tq = new TemplateQuery();

		if (!tu.isEmptyValue(getMainxml())) {
			insertsql = tq.makeBulkSQL(true, getMainxml(), "", getUsername(),
					getGroupuser());
			maindata = tq.getTableData();

			// insert request, pre event
			tu.applyObjectRule("Epic", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Epic", maindata);
		}

		// insertsql stays null when mainxml is empty, and makeBulkSQL may also return null; either
		// way nothing runs and false is returned.
		if (insertsql == null) {
			if (ACONST.GENERATE_LOG)
				logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		} else {
			if (ACONST.GENERATE_LOG)
				logger.info("parent ObjId=" + tq.getObjId());
		}

		// The new id is stored before the feature SQL is built, so the relation calls below use
		// it.
		setParentobjid(tq.getObjId());
		if (!tu.isEmptyValue(getFeaturexml())) {
			insertsql += tq.makeBulkSQL(false, getFeaturexml(), "Feature2Epic",
					getUsername(), getGroupuser());
			featuredata = tq.getTableData();

			tu.applyObjectRule("Feature", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, featuredata);
			EventListener.registerPreInsertEvent("Feature", featuredata);
		}
		// The appended end; closes the combined parent and feature text, which then runs as one
		// query.
		tq.setQuery(insertsql + "\t\t end;");

		if (ACONST.GENERATE_LOG)
			logger.info(tq.getQuery());

		if (tq.getTableResultset().getRowCount() > 0) {
			childsql = (childsql.equals("")) ? "" : "\n\t begin" + childsql + "\n\t end;";

			if (!childsql.equals(""))
				tu.executeQuery(childsql);

			// insert request, post event
			tu.applyObjectRule("Epic", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			tu.applyMTMRelation("Epic", "Epic", getParentobjid());
			EventListener.registerPostInsertEvent("Epic", maindata);
			// Feature after-rules run even when no featurexml was given, using featuredata as it
			// stands.
			tu.applyObjectRule("Feature", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, featuredata);
			tu.applyMTMRelation("feature", "Epic", getParentobjid());
			EventListener.registerPostInsertEvent("Feature", featuredata);
			return true;
		}
		return false;
	}
}
