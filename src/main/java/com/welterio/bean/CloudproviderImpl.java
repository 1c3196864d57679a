package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CloudproviderImpl {

	protected static Log logger = LogFactory.getLog(CloudproviderImpl.class);
	protected static ApplicationConstants  ACONST  = new ApplicationConstants();
	protected static TemplateUtility  tu  = new TemplateUtility();


	protected TemplateTable maindata=new TemplateTable();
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
	public String CloudproviderFilter="";

	public CloudproviderImpl  ( ) {

	}

	public void setObject(String object)
	{
	  this.object=object;
	}

	public String getObject()
	{
	  return object;
	}

	public void setFilters(String filters)
	{
	  this.filters=filters;
	}

	public String getFilters()
	{
	  return filters;
	}

	public void setData(String data)
	{
	  this.data=data;
	}

	public String getData()
	{
	  return data;
	}
 	public void setRelationFilters(String relationfilter)
	{
	  this.relationfilter=relationfilter;
	}

	public String getRelationFilters()
	{
	  return relationfilter;
	}

	public void setClientip(String clientip)
	{
	  this.clientip=clientip;
	}

	public String getClientip()
	{
	  return clientip;
	}

	public void setPagesize(int pagesize)
	{
	  this.pagesize=pagesize;
	}

	public int getPagesize()
	{
	  return pagesize;
	}
 	public void setPage(int page)
	{
	  this.page=page;
	}

	public int getPage()
	{
	  return page;
	}

	public void setToken(String token)
	{
	  this.token=token;
	}

	public String getToken()
	{
	  return token;
	}

	public void setUsername(String username)
	{
	  this.username=username;
	}

	public String getUsername()
	{
	  return username;
	}


	public void setMainxml(String mainxml)
	{
	  this.mainxml=mainxml;
	}

	public String getMainxml()
	{
	  return mainxml;
	}

	public void setGroupuser(String groupuser)
	{
	  this.groupuser=groupuser;
	}

	public String getGroupuser()
	{
	  return groupuser;
	}

	public void setSearchdata(String searchdata)
	{
	  this.searchdata=searchdata;
	}

	public String getSearchdata()
	{
	  return searchdata;
	}
	public void setParentobjid(String parentobjid)
	{
		this.parentobjid=parentobjid;
	}

	public String getParentobjid()
	{
		return parentobjid;
	}

 
	public TemplateTable DogetPostSelect(String[] objparentlists, String[] attchildlists, String reportlists, boolean isObjectFilter) {
		String stringreturn = "";
		TemplateQuery output_str = new TemplateQuery();
		EventListener.registerPreQueryParent(   "Cloudprovider", objparentlists,  attchildlists);

		output_str.setUserName( getUsername());
		if( isObjectFilter )
			output_str.setIsForm( isObjectFilter);

		if(  tu.isEmptyValue(reportlists) ) {
			if(! tu.isEmptyValue(getParentobjid())) {
				output_str.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), objparentlists, attchildlists);
			} else {
				output_str.makeSQL(getObject(), output_str.getArrayData(getSearchdata()),objparentlists, attchildlists);
			}
		} else {
			if(! tu.isEmptyValue(getParentobjid())) {
				output_str.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), objparentlists, attchildlists, reportlists);
			} else {
				output_str.makeObjectFilterSQL(getObject(), output_str.getArrayData(getSearchdata()),objparentlists, attchildlists, reportlists);
			}
		}

		if( ACONST.GENERATE_LOG) logger.info(output_str.getQuery());

		if(getPage() > 0) {
			output_str.setStartRow((getPage() - 1) * getPagesize());
			output_str.setNumRows(getPagesize());
		}

	    maindata=output_str.getTableResultset();

		//register audits
		EventListener.registerPostQueryParent(   "Cloudprovider", objparentlists,  attchildlists);
		return maindata;
	}

	public TemplateTable DogetPostSelectChild(String wherefield, String  whereoper, String wherevalue, String [] objreportlists,
	String [] reportchildlists, String isObjectFilter)
	{
	    String stringreturn="";
	    String childquery ="";
    	TemplateTable childresult = new TemplateTable();
		TemplateQuery output_str=new TemplateQuery();

		//register pre query child event.
		EventListener.registerPreQueryChild(   "Cloudprovider", wherefield, wherevalue, whereoper, objreportlists, reportchildlists);
		if(  tu.isEmptyValue(isObjectFilter))
			childquery =output_str.makeChildSql(getObject(), wherefield, whereoper, wherevalue, objreportlists,  reportchildlists);
		else
			childquery =output_str.makeChildObjectFilterSql(getObject(), wherefield, whereoper, wherevalue, objreportlists,  reportchildlists, isObjectFilter);

		output_str.setQuery(childquery);
		childresult=output_str.getTableResultset();

		if( ACONST.GENERATE_LOG) logger.info(output_str.getQuery());
		if (childresult.getRowCount() > 0 ) {
			//register post query child event.
			EventListener.registerPostQueryChild(   "Cloudprovider", wherefield, wherevalue, whereoper, objreportlists, reportchildlists);
		}
		return childresult;
	}

	public boolean DogetPostDelete(String[] objchildlists)
	 {
		TemplateTable dataTable;
		TemplateQuery sqlquery=new TemplateQuery( );
		String sql=sqlquery.removeSql(  "Cloudprovider",  getParentobjid(), objchildlists);
		if( !tu.isEmptyValue(sql)) {

			//register pre delete event
			tu.applyObjectRuleForDelete(    "Cloudprovider", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent( "Cloudprovider",  getParentobjid());

 			sqlquery.setQuery(sql);
            if( ACONST.GENERATE_LOG) logger.info(sqlquery.getQuery());
			dataTable=sqlquery.getTableResultset();
			if (dataTable.getRowCount() > 0 ) {
				tu.applyObjectRuleForDelete(    "Cloudprovider", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent( "Cloudprovider", getParentobjid());
				return true;
			} 
		}
		return false;
	 }

	public boolean DogetPostInsert() {

		TemplateQuery appObj = new TemplateQuery();
	    String _PARENT_="";
 		String parentquery =null;
 		String childquery="";
		if( !tu.isEmptyValue(getMainxml())) {
 			parentquery=appObj.makeBulkSQL( true, getMainxml(),"", getUsername(), getGroupuser());
			maindata=appObj.getTableData();
			//register pre insert
			tu.applyObjectRule(    "Cloudprovider", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent( "Cloudprovider", maindata);
		}

		if (parentquery == null) {
			if( ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}

		if( ACONST.GENERATE_LOG) logger.info("parent ObjId=" + appObj.getObjId());
		setParentobjid(appObj.getObjId());

		_PARENT_+= "\t\t end;" ;
		appObj.setQuery(parentquery + _PARENT_);
		if( ACONST.GENERATE_LOG) logger.info(appObj.getQuery());
		if(appObj.getTableResultset().getRowCount() <= 0)
			return false;

		String child="";
			if(child.equals(""))
				childquery="";
			else
				childquery= "\n\t begin" + child + "\n\t end;";
				if( !childquery.equals(""))
				tu.executeQuery( childquery);

				tu.applyObjectRule(    "Cloudprovider", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
				tu.applyMTMRelation( "Cloudprovider",    "Cloudprovider", getParentobjid());
				EventListener.registerPostInsertEvent( "Cloudprovider", maindata);
				return true;
	}




 
}
