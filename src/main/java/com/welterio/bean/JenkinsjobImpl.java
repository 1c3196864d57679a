package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JenkinsjobImpl.java Bean implementation class for Object
 * Jenkins job Properties filed are the attributes of the object and methods help to
 * perform operations on BOs. Simple Object Properties
 */

public class JenkinsjobImpl {

	protected static Log logger = LogFactory.getLog(JenkinsjobImpl.class);

	protected static ApplicationConstants ACONST = new ApplicationConstants();

	protected static TemplateUtility tu = new TemplateUtility();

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

	protected int page;

	protected String mainxml;

	public String JenkinsjobFilter = "";

	public void setObject(String value) {
		object = value;
	}

	public String getObject() {
		return object;
	}

	public void setFilters(String value) {
		filters = value;
	}

	public String getFilters() {
		return filters;
	}

	public void setData(String value) {
		data = value;
	}

	public String getData() {
		return data;
	}

	public void setRelationFilters(String value) {
		relationfilter = value;
	}

	public String getRelationFilters() {
		return relationfilter;
	}

	public void setClientip(String value) {
		clientip = value;
	}

	public String getClientip() {
		return clientip;
	}

	public void setPagesize(int value) {
		pagesize = value;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setToken(String value) {
		token = value;
	}

	public String getToken() {
		return token;
	}

	public void setUsername(String value) {
		username = value;
	}

	public String getUsername() {
		return username;
	}

	public void setPage(int value) {
		page = value;
	}

	public int getPage() {
		return page;
	}

	public void setMainxml(String value) {
		mainxml = value;
	}

	public String getMainxml() {
		return mainxml;
	}

	public void setGroupuser(String value) {
		groupuser = value;
	}

	public String getGroupuser() {
		return groupuser;
	}

	public void setSearchdata(String value) {
		searchdata = value;
	}

	public String getSearchdata() {
		return searchdata;
	}

	public void setParentobjid(String value) {
		parentobjid = value;
	}

	public String getParentobjid() {
		return parentobjid;
	}

	public TemplateTable DogetPostSelect(String[] fields,
			String[] types, String objfilter, boolean isForm) {
		// get post object select list data

		String strQry = "";

        TemplateQuery query = new cms.service.template.TemplateQuery();					

		// save event objected mapped to Object
		EventListener.registerPreQueryParent("Jenkinsjob", fields,
				types);
		// show which user is requesting data
		query.setUserName(getUsername());
		if (isForm) {
			// set true for links and check biz rules per object
			query.setIsForm(isForm);
		}
		if (tu.isEmptyValue(objfilter)) {
			if (!tu.isEmptyValue(getParentobjid())) {
				query.makeTableSelect(getObject(), "ObjId", "=",
						getParentobjid(), fields, types);
			} else {
				String[] conditions = query.getArrayData(getSearchdata());
				query.makeSQL(getObject(), conditions, fields, types);
			}

		} else {
			if (!tu.isEmptyValue(getParentobjid())) {
				query.makeTableSelectObjectFilter(getObject(), "ObjId", "=",
						getParentobjid(), fields, types, objfilter);
			} else {
				// custom uses filters to pass name value pairs for additional
				// filters
				String[] conditions = query.getArrayData(getSearchdata());
				query.makeObjectFilterSQL(getObject(), conditions, fields,
						types, objfilter);
			}
		}

		if (ACONST.GENERATE_LOG) {
			logger.info(query.getQuery());
		}

		if (getPage() > 0) {
			// logic to provide page based operation on the resultset
			query.setStartRow((this.getPage() - 1) * this.getPagesize());
			query.setNumRows(this.getPagesize());
		}
		maindata = query.getTableResultset();
		// set post select event for post Object select data set
		EventListener.registerPostQueryParent("Jenkinsjob", fields,
				types);

		return maindata;
	}

	public TemplateTable DogetPostSelectChild(String childobject,
			String field, String parentfieldvalue, String[] fields,
			String[] fieldTypes, String objfilter) {

		String strQry = "";

		TemplateTable childdata = new TemplateTable();
		cms.service.template.TemplateQuery query = new cms.service.template.TemplateQuery();


		EventListener.registerPreQueryChild("Jenkinsjob", childobject,
				parentfieldvalue, field, fields, fieldTypes);
		if (tu.isEmptyValue(objfilter)) {
			strQry = query.makeChildSql(getObject(), childobject, field,
					parentfieldvalue, fields, fieldTypes);
		} else {
			strQry = query.makeChildObjectFilterSql(getObject(), childobject,
					field, parentfieldvalue, fields, fieldTypes,
					objfilter);
		}

		query.setQuery(strQry);
		childdata = query.getTableResultset();

		if (ACONST.GENERATE_LOG) {
			logger.info(query.getQuery());
		}
		if (childdata.getRowCount() > 0) {

			EventListener.registerPostQueryChild("Jenkinsjob", childobject,
					parentfieldvalue, field, fields, fieldTypes);

		}
		return childdata;
	}

	public boolean DogetPostDelete(String[] childtables) {
		// remove the record of the current parent object id
		cms.service.template.TemplateQuery query = new cms.service.template.TemplateQuery();
		String strQry = query.removeSql("Jenkinsjob", this.getParentobjid(), childtables);
		if (!tu.isEmptyValue(strQry)) {
			tu.applyObjectRuleForDelete("Jenkinsjob", ACONST.ACTION_DELETE,
					ACONST.RULE_BEFORE, this
							.getParentobjid());
			EventListener.registerPreDeleteEvent("Jenkinsjob", this
					.getParentobjid());
			query.setQuery(strQry);
			if (ACONST.GENERATE_LOG) {
				logger.info(query.getQuery());
			}
			TemplateTable qr = query.getTableResultset();
			if (qr.getRowCount() > 0) {
				// data deleted successfully, apply the post delete rules

				tu.applyObjectRuleForDelete("Jenkinsjob",
						ACONST.ACTION_DELETE, ACONST.RULE_AFTER,
						this.getParentobjid());
				EventListener.registerPostDeleteEvent("Jenkinsjob", this
						.getParentobjid());
				return true;
			}
		}
		return false;

	}

	public boolean DogetPostInsert() {
		String insertqry = null;
		cms.service.template.TemplateQuery query = new cms.service.template.TemplateQuery();
		String childqry = "";

		if (!tu.isEmptyValue(getMainxml())) {
			// passing ID as empty allows autogenearion of ID or
			// can use form data to pass ID for the record
			// xml property of the http form must be object name xml containing
			// xml DOM document containing Parent Object column data and child
			// list with data

			insertqry = query.makeBulkSQL(true, getMainxml(), "",
					getUsername(), getGroupuser());

			maindata = query.getTableData();

			// apply the object rules to the insert data before it is posted
			tu.applyObjectRule("Jenkinsjob", ACONST.ACTION_INSERT,
					ACONST.RULE_BEFORE, maindata);
		
			// register insert data before it post
			EventListener.registerPreInsertEvent("Jenkinsjob", maindata);
		
		}

		if (insertqry == null) {
			if (ACONST.GENERATE_LOG) {
				logger.info(" WARNING: Parent record exists! Duplicate record");
			}
			return false;
		} else {
			if (ACONST.GENERATE_LOG) {
				logger.info("parent ObjId=" + query.getObjId());
			}
			setParentobjid(query.getObjId());
			insertqry = insertqry + "\t\t end;";
			query.setQuery(insertqry);
			if (ACONST.GENERATE_LOG) {
				logger.info(query.getQuery());
			}
			TemplateTable qr = query.getTableResultset();
			if (qr.getRowCount() > 0) {

				if (childqry.equals(""))
					childqry = "";
				else
					childqry = "\n\t begin" + childqry + "\n\t end;";
				if (!childqry.equals("")) {
					tu.executeQuery(childqry);
				}
				// data is successfully inserted , apply the object rules
				// to the inserted data
				tu.applyObjectRule("Jenkinsjob", ACONST.ACTION_INSERT,
						ACONST.RULE_AFTER, maindata);
				// check related forms
				tu
						.applyMTMRelation("Jenkinsjob",
								"Jenkinsjob", getParentobjid());
				//register post event
				EventListener.registerPostInsertEvent("Jenkinsjob", maindata);
				
				return true;

			} else {
				return false;
			}
		}
	}
}
