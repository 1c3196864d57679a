package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Request-scoped bean for the Featuregroup object. It works like the other generated beans, and its
 * insert also takes feature map rows from featuremapxml in the same run.
 */
public class FeaturegroupImpl {
	protected static Log logger = LogFactory.getLog(FeaturegroupImpl.class);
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
	// Rows per page, used only when page is above zero.
	protected int pagesize = 30;
	protected int page;

	//Featuregroup main table
	protected String mainxml;
	public void setMainxml(String mainxml){
		this.mainxml = mainxml;
	}
	public String getMainxml(){
		return mainxml;
	}

	//Feature maps - one-to-many child - FeatureMap
	protected String featuremapxml;
	public String getFeaturemapxml() { return featuremapxml; }
	public void setFeaturemapxml(String featuremapxml) { this.featuremapxml = featuremapxml; }
	protected TemplateTable featuremapdata = new TemplateTable();

	//Filters
	public String FeaturegroupFilter = "product.name ProductName@featuregroup,product@featuregroup.featuregroup2product=product.objid";
	public String FeaturemapFilter = "";

	public void setObject(String object){
		this.object = object;
	}
	public String getObject(){
		return object;
	}
	public void setFilters(String filters){
		this.filters = filters;
	}
	public String getFilters(){
		return filters;
	}
	public void setData(String data){
		this.data = data;
	}
	public String getData(){
		return data;
	}
	public void setRelationFilters(String relationfilter){
		this.relationfilter = relationfilter;
	}
	public String getRelationFilters(){
		return relationfilter;
	}
	public void setClientip(String clientip){
		this.clientip = clientip;
	}
	public String getClientip(){
		return clientip;
	}
	public void setPagesize(int pagesize){
		this.pagesize = pagesize;
	}
	public int getPagesize(){
		return pagesize;
	}
	public void setPage(int page){
		this.page = page;
	}
	public int getPage(){
		return page;
	}
	public void setToken(String token){
		this.token = token;
	}
	public String getToken(){
		return token;
	}
	public void setUsername(String username){
		this.username = username;
	}
	public String getUsername(){
		return username;
	}
	public void setGroupuser(String groupuser){
		this.groupuser = groupuser;
	}
	public String getGroupuser(){
		return groupuser;
	}
	public void setSearchdata(String searchdata){
		this.searchdata = searchdata;
	}
	public String getSearchdata(){
		return searchdata;
	}
	public void setParentobjid(String parentobjid){
		this.parentobjid = parentobjid;
	}
	public String getParentobjid(){
		return parentobjid;
	}

	//Select records, either by parent ObjId or by search data
	public TemplateTable DogetPostSelect(String[] fields, String[] types, String objectfilter, boolean isForm){
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryParent("Featuregroup", fields, types);
		query.setUserName(getUsername());
		if(isForm) query.setIsForm(isForm);

		if(tu.isEmptyValue(objectfilter)){
			//If a parent ObjId is given select that record, else build the search query
			if(!tu.isEmptyValue(getParentobjid()))
				query.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fields, types);
			else
				query.makeSQL(getObject(), query.getArrayData(getSearchdata()), fields, types);
		}
		else{
			//If a parent ObjId is given select that record, else build the search query
			if(!tu.isEmptyValue(getParentobjid()))
				query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fields, types, objectfilter);
			else
				query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), fields, types, objectfilter);
		}
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());

		//Pagination: pages are 1-based, page 0 sets no row window
		if(getPage() > 0){
			query.setStartRow((getPage()-1)*getPagesize());
			query.setNumRows(getPagesize());
		}

		maindata = query.getTableResultset();
		EventListener.registerPostQueryParent("Featuregroup", fields, types);
		return maindata;
	}

	//Query child objects of the parent: childobject rows whose field (when "", childobject2featuregroup) is parentvalue
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentvalue, String[] fields,
			String[] types, String objectfilter){
		TemplateTable childdata = new TemplateTable();
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryChild("Featuregroup", childobject, parentvalue, field, fields, types);
		String sql;
		if(tu.isEmptyValue(objectfilter))
			sql = query.makeChildSql(getObject(), childobject, field, parentvalue, fields, types);
		else
			sql = query.makeChildObjectFilterSql(getObject(), childobject, field, parentvalue, fields, types, objectfilter);
		query.setQuery(sql);
		childdata = query.getTableResultset();
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		//The post-query child event fires only when rows came back
		if(childdata.getRowCount() > 0){
			EventListener.registerPostQueryChild("Featuregroup", childobject, parentvalue, field, fields, types);
		}
		return childdata;
	}

	//Delete a specific Featuregroup and its child tables
	public boolean DogetPostDelete(String[] childtables){
		boolean success = false;
		TemplateQuery query = new TemplateQuery();
		String deletesql = query.removeSql("Featuregroup", getParentobjid(), childtables);
		if(!tu.isEmptyValue(deletesql)){
			tu.applyObjectRuleForDelete("Featuregroup", ACONST.CHANGE___TYPE_DELETE, ACONST.STATE_ON_START, getParentobjid());
			EventListener.registerPreDeleteEvent("Featuregroup", getParentobjid());
			query.setQuery(deletesql);
			if(ACONST.GENERATE_LOG) logger.info(query.getQuery());

			if(query.getTableResultset().getRowCount() > 0){
				tu.applyObjectRuleForDelete("Featuregroup", ACONST.CHANGE___TYPE_DELETE, ACONST.STATE_ON_COMPLETE, getParentobjid());
				EventListener.registerPostDeleteEvent("Featuregroup", getParentobjid());
				success = true;
			}
		}
		return success;
	}

	//Insert a new record in Featuregroup with its children
	public boolean DogetPostInsert(){
		String insertsql = null;
		String customsql = "";
		TemplateQuery query = new TemplateQuery();

		//Featuregroup main table
		if(!tu.isEmptyValue(getMainxml())){
			insertsql = query.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
			maindata = query.getTableData();
			tu.applyObjectRule("Featuregroup", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_START, maindata);
			EventListener.registerPreInsertEvent("Featuregroup", maindata);
		}
		if(insertsql == null){
			if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}
		if(ACONST.GENERATE_LOG) logger.info("parent ObjId=" + query.getObjId());
		//Stored before the SQL runs, so the relation steps below get the new id
		setParentobjid(query.getObjId());

		//Feature maps - one-to-many child - FeatureMap
		if(!tu.isEmptyValue(getFeaturemapxml())){
			insertsql = insertsql + query.makeBulkSQL(false, getFeaturemapxml(), "FeatureMap2FeatureGroup", getUsername(), getGroupuser());
			featuremapdata = query.getTableData();
			tu.applyObjectRule("Featuremap", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_START, featuremapdata);
			EventListener.registerPreInsertEvent("FeatureMap", featuremapdata);
		}

		//Parent and children run together as one statement text
		query.setQuery(insertsql + "\t\t end;");
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		if(query.getTableResultset().getRowCount() > 0){
			//Wrap any post-insert SQL in its own block, and fire it only when there is some
			if(!customsql.equals("")) customsql = "\n\t begin" + customsql + "\n\t end;";
			if(!customsql.equals("")) tu.executeQuery(customsql);

			tu.applyObjectRule("Featuregroup", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_COMPLETE, maindata);
			tu.applyMTMRelation("Featuregroup", "Featuregroup", getParentobjid());
			EventListener.registerPostInsertEvent("Featuregroup", maindata);

			//Feature maps - one-to-many child - FeatureMap
			tu.applyObjectRule("Featuremap", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_COMPLETE, featuremapdata);
			tu.applyMTMRelation("featuremap", "Featuregroup", getParentobjid());
			EventListener.registerPostInsertEvent("FeatureMap", featuremapdata);
			return true;
		}
		return false;
	}
}
