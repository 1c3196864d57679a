/*
 * Holds request state for the Cloudsetting object and runs parent select, child select, delete and
 * insert against it. Callers fill the fields through the setters first. Each operation then builds
 * SQL with a fresh TemplateQuery, runs it and fires EventListener hooks around it, and delete and
 * insert also apply TemplateUtility object rules. The field maindata keeps the last parent select
 * or insert data. The field parentobjid drives select and delete, and a successful SQL build in
 * insert overwrites it with the generated ObjId.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CloudsettingImpl
{
      

	/**
	 * These static helpers are shared by every instance; only the fields below are per instance.
	 */
	protected static Log logger = LogFactory.getLog(CloudsettingImpl.class);
	protected static ApplicationConstants ACONST=new ApplicationConstants(); 
	protected static TemplateUtility tu=new TemplateUtility();
	/**
	 * Overwritten by DogetPostSelect and DogetPostInsert; the insert's before and after rules and
	 * events all read this same table.
	 */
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
	/**
	 * Page size is only used when page is above zero, so the default of 30 applies only to paged
	 * selects.
	 */
	protected int pagesize=30;
	protected int page;
	protected String mainxml;
	
	
	
	public String CloudsettingFilter = "";
	
	

	
	
	public void setObject( String object ) { this.object=object; }
	public String getObject() { return object;	}
	public void setFilters( String filters) { this.filters=filters;	}
	public String  getFilters() { return filters; }
	public void setData(String data) {	this.data=data;	}
	public String getData() { return data;	}
	public void setRelationFilters(String relationfilter) { this.relationfilter=relationfilter; 	}
	public String getRelationFilters() {	return relationfilter;	}
	public void setClientip(String clientip) {	this.clientip=clientip;	}
	public String getClientip() {	return clientip;	}
	public void setPagesize(int pagesize ) { this.pagesize=pagesize;	}
	public int getPagesize() {	return pagesize;	}
	public void setPage(int page ) {  this.page=page;	}
	public int getPage() {		return page;	}
	public void setToken(String token ) {	this.token=token;	}
	public String getToken() { return token;	}
	public void setUsername(String username ) {	this.username=username;	}
	public String getUsername() {	return username;	}
	public void setMainxml(String mainxml ) {	this.mainxml=mainxml;	}
	public String getMainxml() {return mainxml;}
	public void setGroupuser(String groupuser ) {	this.groupuser=groupuser;	}
	public String getGroupuser() {return groupuser;}
	public void setSearchdata(String searchdata ) {	this.searchdata=searchdata;	}
	public String getSearchdata() {		return searchdata;	}
	public void setParentobjid(String parentobjid ) {	this.parentobjid=parentobjid;	}
	public String getParentobjid() {		return parentobjid;	}

	
	
	
	
	
	/**
	 * Picks one of four query builders by two tests: whether objectFilter is empty, and whether a
	 * parent id is set. With a parent id, it selects the row whose ObjId equals it; without one,
	 * searchdata is turned into an array by getArrayData and used as search criteria. isForm is
	 * passed on only when true.
	 */
	public TemplateTable DogetPostSelect(String []fields, String []types, String objectFilter,boolean isForm)
	{			
		String unusedString ="";
		TemplateQuery query=new TemplateQuery();
		EventListener.registerPreQueryParent( "Cloudsetting",fields,types);
		query.setUserName(this.getUsername());
		 if(isForm)
		 {
			 query.setIsForm(isForm);
		 }
		if (tu.isEmptyValue(objectFilter))
		{
			if ( !tu.isEmptyValue(this.getParentobjid()) )
			{
				query.makeTableSelect(this.getObject(), "ObjId", "=", this.getParentobjid(), fields, types);
			}
			else
			{
				query.makeSQL(this.getObject(),query.getArrayData(this.getSearchdata()),fields, types);				
			}
		}
		else
		{
			
			if ( !tu.isEmptyValue(this.getParentobjid()) )
			{
				query.makeTableSelectObjectFilter(this.getObject(), "ObjId", "=", this.getParentobjid(), fields, types,objectFilter);
			}
			else
			{		
				query.makeObjectFilterSQL(this.getObject(),query.getArrayData(this.getSearchdata()),fields, types,objectFilter);								
			}
		}
		if (ACONST.GENERATE_LOG ) 		{
			logger.info(query.getQuery()); 
		}
		// Example: page 3 with pagesize 30 gives start row (3-1)*30 = 60 and 30 rows; page 0 or
		// below leaves the query unpaged.
		if(this.getPage()>0)
		{
			query.setStartRow( (this.getPage()-1)*this.getPagesize());
			query.setNumRows(this.getPagesize());
		}
		// The result replaces maindata before the post-query event fires, and the same table is
		// returned.
		maindata=query.getTableResultset();
		EventListener.registerPostQueryParent( "Cloudsetting",fields,types);			
		
		return maindata;
	}		
	
	
	
	/**
	 * Builds the child SQL from this object's name, the child object, the linking field and
	 * parentid, adding objectFilter when it is not empty; unlike the parent select, this neither
	 * reads nor changes the bean's own fields besides object.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String []fields, String []types, String objectFilter)
	{			
		String unusedString ="";
		TemplateTable tableresult=new TemplateTable();				
		TemplateQuery query=new TemplateQuery();
		//Pre Query Event handle 
		EventListener.registerPreQueryChild("Cloudsetting", childobject, parentid,field, fields, types);		
		String sql;
		if (tu.isEmptyValue(objectFilter))
		{
			sql =query.makeChildSql(this.getObject(),childobject,field, parentid, fields, types);
		}
		else
		{
				
			sql =query.makeChildObjectFilterSql(this.getObject(),childobject,field, parentid, fields, types,objectFilter);
		}				
		query.setQuery(sql);						
		tableresult=query.getTableResultset();					
		// Logging here happens after execution, so a failing query is not logged first.
		if (ACONST.GENERATE_LOG ) logger.info(query.getQuery());
		// The post-query child event fires only when rows came back; an empty result skips it.
		if(tableresult.getRowCount()>0)
		{
		 //Post Query Event handle
			EventListener.registerPostQueryChild("Cloudsetting",childobject,parentid,field,fields,types);
			}
		return 	tableresult; 
	}		
		

	/**
	 * Deletes the record named by parentobjid along with the given child tables. An empty
	 * generated SQL means nothing runs and false is returned. The before rule and pre-delete event
	 * run before execution; the after rule and post-delete event run only if the result has rows,
	 * which is also the only case returning true.
	 */
	public boolean DogetPostDelete(String []childtables)
	{
		TemplateQuery query=new TemplateQuery();
		 boolean isDeleted=false;
		String sql = query.removeSql("Cloudsetting",this.getParentobjid(),childtables);		
		if (!tu.isEmptyValue(sql))
		{
			//Business rule
			tu.applyObjectRuleForDelete("Cloudsetting", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE,this.getParentobjid());
				//delete Event handler
			EventListener.registerPreDeleteEvent("Cloudsetting",this.getParentobjid());
			query.setQuery(sql);						
			if (ACONST.GENERATE_LOG ) logger.info(query.getQuery());
			TemplateTable mainresult=query.getTableResultset();
			
			 if(mainresult.getRowCount()>0)
			 {
					//Business rule
					tu.applyObjectRuleForDelete("Cloudsetting", ACONST.ACTION_DELETE, ACONST.RULE_AFTER,this.getParentobjid());					
					//delete Event handler
					EventListener.registerPostDeleteEvent("Cloudsetting",this.getParentobjid());
					isDeleted=true;;
			 }
		}
		return 	isDeleted;
	}	
	


	
	
	
	public boolean DogetPostInsert()
		{
			String sql=null;	
			String postSqlBody ="";
			TemplateQuery query=new TemplateQuery();	
			// When mainxml is empty, sql stays null and the method returns false through the same
			// warning branch used for duplicates.
			if (!tu.isEmptyValue( this.getMainxml() ) )
			{
				 sql =query.makeBulkSQL( true, this.getMainxml(), "", this.getUsername(), this.getGroupuser()); 								
				maindata=query.getTableData();
				//Business rule
				tu.applyObjectRule("Cloudsetting", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);				
				EventListener.registerPreInsertEvent("Cloudsetting",maindata);	
			}			
			if(sql==null){
				if (ACONST.GENERATE_LOG ) logger.info(" WARNING: Parent record exists! Duplicate record");
				return false;
			}else{
				if (ACONST.GENERATE_LOG ) logger.info("parent ObjId="+query.getObjId());
				// The generated ObjId is stored before execution so the after rule and
				// applyMTMRelation below use the new record's id; a failed execution still leaves
				// it set.
				this.setParentobjid(query.getObjId());					
			}			
			// The closing end; is appended here, after makeBulkSQL, before the statement is
			// executed.
			sql=sql+"\t\t end;";
			query.setQuery(sql);						
			if (ACONST.GENERATE_LOG ) logger.info(query.getQuery());
			TemplateTable mainresult=query.getTableResultset();
			 // A non-empty result set is taken as success; otherwise false is returned without
			 // running the after rule or post-insert event.
			 if(mainresult.getRowCount()>0)
			 {
				String postSql="";				 
				 if(postSqlBody.equals("")) postSql=""; else postSql="\n\t begin"+postSqlBody +"\n\t end;";				 
				 if( !postSql.equals("") ) tu.executeQuery(postSql);
					//Business rule
				 tu.applyObjectRule("Cloudsetting", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);				
				// Applies many-to-many relations for the newly inserted parent id.
				tu.applyMTMRelation("Cloudsetting", "Cloudsetting", this.getParentobjid());	
				EventListener.registerPostInsertEvent("Cloudsetting",maindata);
				return true;
			 }
			 else
			 {
				 return false;
			 }
		}
	
	
	
	
	
	
	
	
	}
