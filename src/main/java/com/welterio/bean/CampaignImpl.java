/*
 * Holds the request state for a Campaign record and uses TemplateQuery to read it and its
 * children, delete it, or insert it from XML. Callers fill the fields through the setters and then
 * call a Do method, which reads those fields. Each query run sits between EventListener pre and
 * post registrations. Insert and delete also apply TemplateUtility object rules before and after.
 * A successful insert path sets parentobjid to the new record's id, so later calls on the instance
 * target that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CampaignImpl {

	protected static Log logger = LogFactory.getLog(CampaignImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();

	/**
	 * Result of the last DogetPostSelect, or the rows parsed from mainxml during insert; the
	 * insert before and after rules both receive this table.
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
	 * Default page size of 30, applied only when page is above zero.
	 */
	protected int pagesize = 30;
	protected int page;

	protected String mainxml;

	public String CampaignFilter="";

	public void setObject(String object){
		this.object = object;
	}

	public String getObject(){
		return this.object;
	}

	public void setFilters(String filters){
		this.filters = filters;
	}

	public String getFilters(){
		return this.filters;
	}

	public void setData(String data){
		this.data = data;
	}

	public String getData(){
		return this.data;
	}

	public void setRelationFilters(String relationfilter){
		this.relationfilter = relationfilter;
	}

	public String getRelationFilters(){
		return this.relationfilter;
	}

	public void setClientip(String clientip){
		this.clientip = clientip;
	}

	public String getClientip(){
		return this.clientip;
	}

	public void setPagesize(int pagesize){
		this.pagesize = pagesize;
	}

	public int getPagesize(){
		return this.pagesize;
	}

	public void setPage(int page){
		this.page = page;
	}

	public int getPage(){
		return this.page;
	}

	public void setToken(String token){
		this.token = token;
	}

	public String getToken(){
		return this.token;
	}

	public void setUsername(String username){
		this.username = username;
	}

	public String getUsername(){
		return this.username;
	}

	public void setMainxml(String mainxml){
		this.mainxml = mainxml;
	}

	public String getMainxml(){
		return this.mainxml;
	}

	public void setGroupuser(String groupuser){
		this.groupuser = groupuser;
	}

	public String getGroupuser(){
		return this.groupuser;
	}

	public void setSearchdata(String searchdata){
		this.searchdata = searchdata;
	}

	public String getSearchdata(){
		return this.searchdata;
	}

	public void setParentobjid(String parentobjid){
		this.parentobjid = parentobjid;
	}

	public String getParentobjid(){
		return this.parentobjid;
	}

	/**
	 * Uses the parent-id filter when parentobjid is set, otherwise conditions parsed from
	 * searchdata, and adds objfilter when it is not empty. The result is stored in maindata and
	 * returned.
	 */
	public TemplateTable DogetPostSelect(String[] fields, String[] types, String objfilter, boolean isform) {
		String sql = "";
		TemplateQuery dq = new TemplateQuery();

		EventListener.registerPreQueryParent("Campaign",fields,types);

		dq.setUserName(getUsername());
		if(isform){
			dq.setIsForm(isform);
		}
		if (TemplateUtility.isEmptyValue(objfilter)) {
			if (!TemplateUtility.isEmptyValue(getParentobjid())) {
				dq.makeTableSelect(getObject(),"ObjId","=",getParentobjid(),fields, types);
			} else {
				String conditions[] = dq.getArrayData(getSearchdata());
				dq.makeSQL(getObject(),conditions,fields, types);
			}
		} else {
			if (!TemplateUtility.isEmptyValue(getParentobjid())) {
				dq.makeTableSelectObjectFilter(getObject(),"ObjId","=",getParentobjid(),fields, types,objfilter);
			} else {
				String conditions[] = dq.getArrayData(getSearchdata());
				dq.makeObjectFilterSQL(getObject(),conditions,fields, types,objfilter);
			}
		}

		if(ApplicationConstants.GENERATE_LOG){
			logger.info(dq.getQuery());
		}

		// Page numbers start at 1: page 2 with pagesize 30 starts at row 30 and reads 30 rows. A
		// page of zero or below returns every matching row.
		if (getPage() > 0) {
			dq.setStartRow((getPage() - 1) * getPagesize());
			dq.setNumRows(getPagesize());
		}

		maindata = dq.getTableResultset();
		EventListener.registerPostQueryParent("Campaign",fields, types);
		return maindata;
	}

	/**
	 * Reads rows of childobject tied to parentid through field under the object from getObject().
	 * The post-query event fires only when rows are found.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] fields, String[] types,String objfilter) {
		String sql = "";
		TemplateTable childdata= new TemplateTable();
		TemplateQuery dq = new TemplateQuery();
		EventListener.registerPreQueryChild("Campaign",childobject,parentid,field,fields,types);

		if (TemplateUtility.isEmptyValue(objfilter)) {
			sql = dq.makeChildSql(getObject(),childobject,field,parentid,fields,types);
		}else{
			sql = dq.makeChildObjectFilterSql(getObject(),childobject,field,parentid,fields,types,objfilter);
		}

		dq.setQuery(sql);
		childdata=dq.getTableResultset();

		if(ApplicationConstants.GENERATE_LOG){
			logger.info(dq.getQuery());
		}
		if(childdata.getRowCount()>0){
			EventListener.registerPostQueryChild("Campaign",childobject,parentid,field,fields,types);
		}

		return childdata;
	}

	/**
	 * Deletes the record in parentobjid together with the listed child tables. It returns true
	 * only when the delete SQL yields one or more rows.
	 */
	public boolean DogetPostDelete(String[] childtables) {
		boolean isdeleted = false;

		TemplateQuery dq = new TemplateQuery();
		String sql=dq.removeSql("Campaign",getParentobjid(),childtables);

		// Empty SQL from removeSql means nothing runs, no hooks fire, and the result is false.
		if(!TemplateUtility.isEmptyValue(sql)){
			tu.applyObjectRuleForDelete("Campaign",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
			EventListener.registerPreDeleteEvent("Campaign",getParentobjid());
			dq.setQuery(sql);
			if(ApplicationConstants.GENERATE_LOG){
				logger.info(dq.getQuery());
			}
			if (dq.getTableResultset().getRowCount() > 0) {
				isdeleted = true;
				tu.applyObjectRuleForDelete("Campaign",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
				EventListener.registerPostDeleteEvent("Campaign",getParentobjid());
			}
		}
		return isdeleted;
	}

	/**
	 * Turns mainxml into an SQL block, runs it, and on a non-empty result applies the after-insert
	 * rule, the many-to-many relation and the post event for Campaign.
	 */
	public boolean DogetPostInsert() {
		boolean isinsert = false;
		String mainobjid = null;
		String sqlheader = null;
		String lookupsql="";
		TemplateQuery dq = new TemplateQuery();
		if(!TemplateUtility.isEmptyValue(getMainxml())){
			sqlheader = dq.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
			maindata=dq.getTableData();
			tu.applyObjectRule("Campaign",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
			EventListener.registerPreInsertEvent("Campaign",maindata);
		}

		// A null header, from empty mainxml or from the builder, logs the duplicate warning and
		// returns false with nothing executed.
		if (sqlheader != null) {
			isinsert=false;
		}else{
			if(ApplicationConstants.GENERATE_LOG){
				logger.info(" WARNING: Parent record exists! Duplicate record");
			}
			return isinsert;
		}

		mainobjid=dq.getObjId();
		if(ApplicationConstants.GENERATE_LOG){
			logger.info("parent ObjId="+mainobjid);
		}
		// Saved before execution so that applyMTMRelation below, and later calls on this bean, get
		// the id of the new record.
		setParentobjid(mainobjid);


		// The block returned by makeBulkSQL is closed here with the end suffix before it is
		// executed.
		String sql = sqlheader+"\t\t end;";
		dq.setQuery(sql);
		if (ApplicationConstants.GENERATE_LOG){
			logger.info(dq.getQuery());
		}
		if (dq.getTableResultset().getRowCount() > 0) {
			isinsert = true;
			if(lookupsql.equals("")){
				lookupsql="";
			}else{
				lookupsql="\n\t begin"+lookupsql+"\n\t end;";
			}
			if (!lookupsql.equals("")) {
				tu.executeQuery(lookupsql);
			}
			tu.applyObjectRule("Campaign",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
			tu.applyMTMRelation("Campaign","Campaign",getParentobjid());
			EventListener.registerPostInsertEvent("Campaign",maindata);

		}

		return isinsert;
	}

}
