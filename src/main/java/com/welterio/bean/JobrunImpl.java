package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobrunImpl.java Bean implementation class for Object
 * Job run properties filed are the attributes of the object and methods help to
 *  perform operations on BOs. Simple Object Properties
 */

public class JobrunImpl {

	protected static Log logger = LogFactory.getLog(JobrunImpl.class);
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
	public String JobrunFilter = "";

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

	public TemplateTable DogetPostSelect(String[] srcField,
			String[] drcField, String filters, boolean isForm) {
		// get post object select list data

		String strQry = "";

		cms.service.template.TemplateQuery to = new cms.service.template.TemplateQuery();

		// save event objected mapped to Object
		EventListener.registerPreQueryParent("Jobrun", srcField,
				drcField);
		// show which user is requesting data
		to.setUserName(getUsername());
		if (isForm) {
			// set true for links and check biz rules per object
			to.setIsForm(isForm);
		}
		if (tu.isEmptyValue(filters)) {
			if (!tu.isEmptyValue(getParentobjid())) {
				to.makeTableSelect(getObject(), "ObjId", "=",
						getParentobjid(), srcField, drcField);

			} else {
				String[] filter = to.getArrayData(getSearchdata());
				to.makeSQL(getObject(), filter, srcField, drcField);
			}

		} else {
			if (!tu.isEmptyValue(getParentobjid())) {
				to.makeTableSelectObjectFilter(getObject(), "ObjId", "=",
						getParentobjid(), srcField, drcField, filters);
			} else {
				// custom uses filters to pass name value pairs for additional
				// filters
				String[] filter = to.getArrayData(getSearchdata());
				to.makeObjectFilterSQL(getObject(), filter, srcField,
						drcField, filters);
			}
		}
		if (ACONST.GENERATE_LOG) {
			logger.info(to.getQuery());
		}
		if (getPage() > 0) {
			// logic to provide page based operation on the resultset
			to.setStartRow((this.getPage() - 1) * this.getPagesize());
			to.setNumRows(this.getPagesize());

		}
		maindata = to.getTableResultset();
		// set post select event for post Object select data set
		EventListener.registerPostQueryParent("Jobrun", srcField,
				drcField);
		return maindata;

	}

	public TemplateTable DogetPostSelectChild(String parentobject,
			String parentfield, String parentfieldvalue, String[] fields,
			String[] fieldTypes, String filters) {

		String strQry = "";

		TemplateTable qr = new TemplateTable();
		cms.service.template.TemplateQuery to = new cms.service.template.TemplateQuery();

		EventListener.registerPreQueryChild("Jobrun", parentobject,
				parentfieldvalue, parentfield, fields, fieldTypes);
		if (tu.isEmptyValue(filters)) {
			strQry = to.makeChildSql(getObject(), parentobject, parentfield,
					parentfieldvalue, fields, fieldTypes);

		} else {
			strQry = to.makeChildObjectFilterSql(getObject(), parentobject,
					parentfield, parentfieldvalue, fields, fieldTypes,
					filters);
		}
		to.setQuery(strQry);
		qr = to.getTableResultset();
		if (ACONST.GENERATE_LOG) {
			logger.info(to.getQuery());
		}
		if (qr.getRowCount() > 0) {

			EventListener.registerPostQueryChild("Jobrun", parentobject,
					parentfieldvalue, parentfield, fields, fieldTypes);

		}
		return qr;
	}

	public boolean DogetPostDelete(String[] fields) {
		cms.service.template.TemplateQuery to = new cms.service.template.TemplateQuery();
		String strQry = to.removeSql("Jobrun", this.getParentobjid(), fields);

		if (!tu.isEmptyValue(strQry)) {
			tu.applyObjectRuleForDelete("Jobrun", ACONST.ACTION_DELETE,
					ACONST.RULE_BEFORE, this.getParentobjid());
			EventListener.registerPreDeleteEvent("Jobrun",
					this.getParentobjid());
			to.setQuery(strQry);
			if (ACONST.GENERATE_LOG) {
				logger.info(to.getQuery());
			}
			TemplateTable qr = to.getTableResultset();
			if (qr.getRowCount() > 0) {
				// data deleted successfully, apply the post delete rules

				tu.applyObjectRuleForDelete("Jobrun", ACONST.ACTION_DELETE,
						ACONST.RULE_AFTER, this.getParentobjid());
				EventListener.registerPostDeleteEvent("Jobrun", this
						.getParentobjid());
				return true;
			}
		}
		return false;

	}

	public boolean DogetPostInsert() {
		String insertqry = null;
		cms.service.template.TemplateQuery to = new cms.service.template.TemplateQuery();
		String childqry = "";
		if (!tu.isEmptyValue(getMainxml())) {
			String ID = "";// passing ID as empty allows autogenearion of ID or
			// can use form data to pass ID for the record
			insertqry = to.makeBulkSQL(true, getMainxml(), ID,
					getUsername(), getGroupuser());
			maindata = to.getTableData();
			tu.applyObjectRule("Jobrun", ACONST.ACTION_INSERT,
					ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Jobrun", maindata);

		}
		if (insertqry == null) {
			if (ACONST.GENERATE_LOG) {
				logger.info(" WARNING: Parent record exists! Duplicate record");
			}
			return false;
		} else {
			if (ACONST.GENERATE_LOG) {
				logger.info("parent ObjId=" + to.getObjId());
			}
			setParentobjid(to.getObjId());
			insertqry = insertqry + "\t\t end;";
			to.setQuery(insertqry);
			if (ACONST.GENERATE_LOG) {
				logger.info(to.getQuery());
			}
			TemplateTable qr = to.getTableResultset();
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
				tu.applyObjectRule("Jobrun", ACONST.ACTION_INSERT,
						ACONST.RULE_AFTER, maindata);
				tu
						.applyMTMRelation("Jobrun", "Jobrun", getParentobjid());
				EventListener.registerPostInsertEvent("Jobrun", maindata);
				return true;

			} else {
				return false;
			}
		}
	}

}
