package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectImpl {

	protected static Log	logger	= LogFactory.getLog(ProjectImpl.class);

	/** The class holds application constants */

	protected static ApplicationConstants	ACONST	= new ApplicationConstants();

	/** The class is used for calling standard utility methods */

	protected static TemplateUtility		tu		= new TemplateUtility();

	/** The reference class data is used for holding results */

	protected TemplateTable						maindata		= new TemplateTable();

	/** The class variable holds search data */

	protected String							searchdata;

	/** The class variable is used for holding object name */

	protected String							object;

	/** The class variable is used for holding parent object id */

	protected String							parentobjid;

	/** The class variable is used for holding objects filter criteria */

	protected String							filters;

	/** The class variable is used for holding relations filter criteria */

	protected String							relationfilter;

	/** The class variable is used for holding coming xml data */

	protected String							data;

	/** The class variable is used for holding security parameter Username */

	protected String							username;

	/** The class variable holds user associated group */

	protected String							groupuser;

	/** The class variable is used for holding security token */

	protected String							token;

	/** The class variable is used for holding Client IP */

	protected String							clientip;

	/** The class variable holds admin group name */

	protected String							admingroup;

	/** The class variable is used for holding page size for search results */

	protected int								pagesize	= 30;

	/** The class variable is used for page position */

	protected int								page;

	/** The class variable is used for main object data */

	protected String							mainxml;

	/** The class variable is used for main object search filter */

	public String								ProjectFilter	= "";

	/**
	 * The method is used for setting the object name.
	 */

	public void setObject(String object) {
		this.object = object;
	}

	/**
	 * The method is used for accessing the object name.
	 */

	public String getObject() {
		return object;
	}

	/**
	 * The method is used for setting objects filter criteria.
	 */

	public void setFilters(String filters) {
		this.filters = filters;
	}

	/**
	 * The method is used for accessing objects filter criteria.
	 */

	public String getFilters() {
		return filters;
	}

	/**
	 * The method is used for setting coming xml object data.
	 */

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * The method is used for accessing coming xml object data.
	 */

	public String getData() {
		return data;
	}

	/**
	 * The method is used for setting relations filter criteria.
	 */

	public void setRelationFilters(String relationfilter) {
		this.relationfilter = relationfilter;
	}

	/**
	 * The method is used for accessing relations filter criteria.
	 */

	public String getRelationFilters() {
		return relationfilter;
	}

	/**
	 * The method is used for setting Client IP value.
	 */

	public void setClientip(String clientip) {
		this.clientip = clientip;
	}

	/**
	 * The method is used for accessing Client IP value.
	 */

	public String getClientip() {
		return clientip;
	}

	/**
	 * The method is used for setting main object search page size for results.
	 */

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	/**
	 * The method is used for accessing main object search page size for results.
	 */

	public int getPagesize() {
		return pagesize;
	}

	/**
	 * The method is used for setting main object search results page position.
	 */

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * The method is used for accessing main object search results page position.
	 */

	public int getPage() {
		return page;
	}

	/**
	 * The method is used for setting security token.
	 */

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The method is used for accessing security token.
	 */

	public String getToken() {
		return token;
	}

	/**
	 * The method is used for setting security login name.
	 * 
	 * username The class variable is used for holding security login name.
	 */

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * The method is used for accessing security login name.
	 * 
	 * username The class variable is used for holding security login name.
	 */

	public String getUsername() {
		return username;
	}

	/**
	 * The method is used for setting object data passed as xml.
	 * 
	 * mainxml The class variable contains passed object data in xml string format.
	 */

	public void setMainxml(String mainxml) {
		this.mainxml = mainxml;
	}

	/**
	 * The method is used for accessing object data passed as xml.
	 * 
	 * mainxml The class variable contains passed object data in xml string format.
	 */

	public String getMainxml() {
		return mainxml;
	}

	/**
	 * The method is used for setting user associated group.
	 */

	public void setGroupuser(String groupuser) {
		this.groupuser = groupuser;
	}

	/**
	 * The method is used for accessing user associated group.
	 */

	public String getGroupuser() {
		return groupuser;
	}

	/**
	 * The method is used for setting search data.
	 */

	public void setSearchdata(String searchdata) {
		this.searchdata = searchdata;
	}

	/**
	 * The method is used for accessing search data.
	 */

	public String getSearchdata() {
		return searchdata;
	}

	/**
	 * The method is used for setting parent object id.
	 */

	public void setParentobjid(String parentobjid) {
		this.parentobjid = parentobjid;
	}

	/**
	 * The method is used for accessing parent object id.
	 */

	public String getParentobjid() {
		return parentobjid;
	}

	/**
	 * This method returns all the corresponding information of current Object Name
	 */
	public TemplateTable DogetPostSelect(String[] fields, String[] types, String objectFilter, boolean isForm) {

		String filter = "";

		/** The query class variable holds utility methods */

		TemplateQuery maintq = new TemplateQuery();

		EventListener.registerPreQueryParent("Project", fields, types);

		maintq.setUserName(getUsername());

		if (isForm) {
			maintq.setIsForm(isForm);
		}

		if (tu.isEmptyValue(objectFilter)) {
			if (!tu.isEmptyValue(getParentobjid())) {
				maintq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fields, types);
			} else {
				maintq.makeSQL(getObject(), maintq.getArrayData(getSearchdata()), fields, types);
			}
		} else {
			if (!tu.isEmptyValue(getParentobjid())) {
				maintq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fields, types, objectFilter);
			} else {
				maintq.makeObjectFilterSQL(getObject(), maintq.getArrayData(getSearchdata()), fields, types, objectFilter);
			}
		}

		if (ACONST.GENERATE_LOG) {
			logger.info(maintq.getQuery());
		}

		if (getPage() > 0) {
			maintq.setStartRow((getPage() - 1) * getPagesize());
			maintq.setNumRows(getPagesize());
		}

		maindata = maintq.getTableResultset();

		EventListener.registerPostQueryParent("Project", fields, types);

		return maindata;
	}

	/**
	 * The method returns all corresponding child data information from the passed child object
	 */

	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] fields, String types[], String objectFilter) {

		/** The string variable is used for building sql */

		String sql = "";

		/** The table variable holds result set */

		TemplateTable resdata = new TemplateTable();

		/** The query variable is used for accessing library methods */

		TemplateQuery resq = new TemplateQuery();

		EventListener.registerPreQueryChild("Project", childobject, parentid, field, fields, types);

		if (tu.isEmptyValue(objectFilter)) {
			sql = resq.makeChildSql(getObject(), childobject, field, parentid, fields, types);
		} else {
			sql = resq.makeChildObjectFilterSql(getObject(), childobject, field, parentid, fields, types, objectFilter);
		}

		resq.setQuery(sql);
		resdata = resq.getTableResultset();

		if (ACONST.GENERATE_LOG) {
			logger.info(resq.getQuery());
		}

		if (resdata.getRowCount() > 0) {
			EventListener.registerPostQueryChild("Project", childobject, parentid, field, fields, types);
		}

		return resdata;
	}

	/**
	 * The method removes all corresponding information on corresponding parent object
	 */

	public boolean DogetPostDelete(String childtables[]) {
		TemplateQuery dmq = new TemplateQuery();
		String mainsql = dmq.removeSql("Project", this.getParentobjid(), childtables);

		if (!tu.isEmptyValue(mainsql)) {
			tu.applyObjectRuleForDelete("Project", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());

			EventListener.registerPreDeleteEvent("Project", getParentobjid());

			dmq.setQuery(mainsql);

			if (ACONST.GENERATE_LOG) {
				logger.info(dmq.getQuery());
			}

			if (dmq.getTableResultset().getRowCount() > 0) {
				tu.applyObjectRuleForDelete("Project", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Project", getParentobjid());
				return true;
			}
		}

		return false;
	}

	/**
	 * The method performs post insert operations and inserts data into corresponding tables
	 */

	public boolean DogetPostInsert() {

		String mainsql = null;
		String childsql = "";
		TemplateQuery maintq = new TemplateQuery();

		if (!tu.isEmptyValue(getMainxml())) {
			mainsql = maintq.makeBulkSQL(true, getMainxml(), childsql, getUsername(), getGroupuser());
			maindata = maintq.getTableData();
			tu.applyObjectRule("Project", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Project", maindata);
		}

		if (mainsql == null) {
			if (ACONST.GENERATE_LOG) {
				logger.info(" WARNING: Parent record exists! Duplicate record");
			}
			return false;
		}

		if (ACONST.GENERATE_LOG) {
			logger.info("parent ObjId=" + maintq.getObjId());
		}

		this.setParentobjid(maintq.getObjId());
		maintq.setQuery(mainsql + "\t\t end;");

		if (ACONST.GENERATE_LOG) {
			logger.info(maintq.getQuery());
		}

		if (maintq.getTableResultset().getRowCount() > 0) {

			String extquery = "";

			if (!childsql.equals("")) {
				extquery = "\n\t begin" + childsql + "\n\t end;";
			}

			if (!extquery.equals("")) {
				tu.executeQuery(extquery);
			}

			tu.applyObjectRule("Project", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			tu.applyMTMRelation("Project", "Project", getParentobjid());
			EventListener.registerPostInsertEvent("Project", maindata);
			return true;
		}

		return false;
	}
}
