package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Object Type Bugscenerio business component.
 */

public class BugscenerioImpl {

	protected static Log logger = LogFactory.getLog(BugscenerioImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants ();
	/**
	 * Static, so tu, ACONST and logger are shared by every instance of this class.
	 */
	protected static TemplateUtility tu = new TemplateUtility();	
	/**
	 * Each select, and each insert with mainxml, replaces this field, so it holds what the last
	 * such call on this instance produced.
	 */
	protected TemplateTable maindata= new TemplateTable();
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
	protected int pagesize = 30;
	protected int page;
	protected String mainxml;
			
	public String BugscenerioFilter = "";
	
	/**
	 * set Object value in System. 
	 */
	public void setObject(String param){
		this.object=param;
	}
	
	/**
	 * get Object value in String.
	 * @return String return Object
	 */
	public String getObject(){
		return this.object;
	}

	/**
	 * this method is to set Filters.
	 * @param param String
	 */
	public void setFilters(String param){
		this.filters = param;					
	}
	/**
	 * this method is to get Object filter for Bugscenerio Object.
	 * @return filters String	
	 */
	public String getFilters(){
		return this.filters;		
	} 

	/**
	 * this method is to set Client Side Data.
	 * @param param String
	 */
	public void setData(String param){
		this.data = param;
	}
	/**
	 * this method is to get Client side Data.
	 * @return String Data
	 */
	public String getData(){
		return this.data;
	} 
	/**
	 * this method is to set Relation Filters.
	 * @param param String
	 */
	public void setRelationFilters(String param){
		this.relationfilter = param;
					
	}
	/**
	 * this method is to get Relation Filters.
	 * @return relationfilter String
	 */
	public String getRelationFilters(){
		return this.relationfilter;		
	} 
	
	/**
	 * this method is to set ClientMachine IpAddress.
	 * @param param String
	 */
	public void setClientip(String param){
		this.clientip = param;
					
	}
	/**
	 * this method is to get ClientMachine IpAddress.
	 * @return clientip	String
	 */
	public String getClientip(){
		return this.clientip;		
	} 
	/**
	 * this method is to set Pagesize
	 * @param param	int
	 */
	public void setPagesize(int param){
		this.pagesize = param;
	}
	/**
	 * this method is to get Pagesize
	 * @return int	PageSize
	 */
	public int getPagesize(){
		return this.pagesize;		
	} 
	/**
	 * this method is to set Current Page value
	 * @param param	int
	 */
	public void setPage(int param){
		this.page = param;					
	}
	/**
	 * this method is to get current Page value
	 * @return int	PageNo
	 */	
	public int getPage(){
		return this.page;		
	} 
	/**
	 * this method is to set Token ID used of current session.
	 * @param param	String
	 */
	public void setToken(String param){
		this.token = param;
					
	}
	/**
	 * this method is to get current session Token ID.
	 * @return token String
	 */
	public String getToken(){
		return this.token;		
	}
	/**
	 * this method is to set current Username
	 * @param param String
	 */
	public void setUsername(String param){
		this.username = param;					
	}
	/**
	 * this method is to get Current Username
	 * @return username String
	 */
	public String getUsername(){
		return this.username;		
	} 
	
	
	

	/**
	 * this method is to set Main Object Data As String XML format.
	 * @param param String
	 */
	public void setMainxml(String param){
		this.mainxml = param;		
	}
	/**
	 * this method is to get main data for Bugscenerio Object.
	 * @return mainxml String
	 */
	public String getMainxml(){
		return this.mainxml;		
	} 	

	/**
	 * this method is to set current Groupuser.
	 * @param param	String
	 */
	public void setGroupuser(String param){
		this.groupuser = param;
					
	}
	/**
	 * this method is to get current GroupUser. 
	 * @return groupuser	String
	 */
	public String getGroupuser(){
		return this.groupuser;		
	}
	/**
	 * this method is to set Session Search Object.
	 * @param param	String
	 */
	public void setSearchdata(String param){
		this.searchdata = param;					
	}
	/**
	 * this method is to get Search Data
	 * @return searchdata	String
	 */
	public String getSearchdata(){
		return this.searchdata;		
	} 
	/**
	 * this method is to set objid of Parent.
	 * @param param String
	 */
	public void setParentobjid(String param){
		this.parentobjid = param;					
	}
	/**
	 * this method is to get objid of parent.
	 * @return parentobjid	String
	 */
	public String getParentobjid(){
		return this.parentobjid;		
	} 	

		
	/**
	 * this method is used to fetch the list of Bugscenerio Object.
	 * @param attrname String[]
	 * @param types String[]
	 * @param objfilter String
	 * @return TemplateTable
	 */
	public TemplateTable DogetPostSelect(String[] attrname, String[] types, String objfilter) {
	
		String groupfilter = "";
		TemplateQuery tquery = new TemplateQuery();
		
		// Call Pre Query Event
		EventListener.registerPreQueryParent("Bugscenerio", attrname, types);
		
		// make request parameters
		tquery.setUserName(getUsername());	
		
		
		
		
		
		
		// These four branches cover every combination of an empty or set objfilter and
		// parentobjid. A parent objid selects by ObjId equal to it. Without one, the query is
		// built from the parsed searchdata. A non-empty objfilter switches to the object-filter
		// variant of each.
		if((tu.isEmptyValue(objfilter) )&&(!tu.isEmptyValue(this.getParentobjid()))){		
			tquery.makeTableSelect(this.getObject(),"ObjId","=",this.getParentobjid(), attrname, types);
		}else if((tu.isEmptyValue(objfilter) )&&(tu.isEmptyValue(this.getParentobjid()))){		
			tquery.makeSQL(this.getObject(), tquery.getArrayData(this.getSearchdata()), attrname, types);
		}else if ((!tu.isEmptyValue(objfilter) )&&(!tu.isEmptyValue(this.getParentobjid()))){
			tquery.makeTableSelectObjectFilter(this.getObject(),"ObjId","=",this.getParentobjid(), attrname, types, objfilter);
		}else if ((!tu.isEmptyValue(objfilter) )&&(tu.isEmptyValue(this.getParentobjid()))){
			tquery.makeObjectFilterSQL(this.getObject(),tquery.getArrayData(this.getSearchdata()), attrname, types, objfilter);
		}
		
		
		if(ACONST.GENERATE_LOG){
			// This runs before the paging values below are set on the query.
			logger.info(tquery.getQuery());
		}
		// make pagination condition
		if(this.getPage()>0){
			// Pages are counted from 1, so page 3 with pagesize 30 starts at row 60 and reads 30
			// rows. A page of 0 or below skips this block and sets no start row or row limit here.
			tquery.setStartRow((this.getPage()-1)*this.getPagesize());
			tquery.setNumRows(this.getPagesize());
		}
		
		// The result is also kept in maindata, and the same object is returned below.
		maindata = tquery.getTableResultset();
		
		// Call Post Query Event
		EventListener.registerPostQueryParent("Bugscenerio",attrname, types);
				
		return maindata;
	}
	
	/**
	 * this method is used to fetch the child list of Bugscenerio Object.
	 * @param childobject	String
	 * @param field	String
	 * @param parentid	String
	 * @param fields	String[]
	 * @param types	String[]
	 * @param objfilter	String
	 * @return TemplateTable
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] fields, String[] types, String objfilter) {
		
		String groupfilter = "";	
		TemplateTable childdata = new TemplateTable();
		
		TemplateQuery squery = new TemplateQuery();
		// Call Pre Child Event
		EventListener.registerPreQueryChild("Bugscenerio",childobject, parentid, field, fields, types);
		
		String childquery;
		// An empty objfilter builds the plain child query. Otherwise objfilter is passed as an object
		// filter.
		if(tu.isEmptyValue(objfilter))	
			childquery = squery.makeChildSql(this.getObject(),childobject, field, parentid, fields, types);
		else
			childquery = squery.makeChildObjectFilterSql(this.getObject(),childobject, field, parentid, fields, types, objfilter);
		squery.setQuery(childquery);
		
									
		childdata = squery.getTableResultset();
		
		
		// The child query is logged after it has run. The pre-child event always fires, but the
		// post-child event fires only when at least one row came back.
		if(ACONST.GENERATE_LOG)
			logger.info(squery.getQuery());
		// Call Post Query Child Event
		if(childdata.getRowCount()>0)
			EventListener.registerPostQueryChild("Bugscenerio",childobject, parentid, field, fields, types);
		
		return childdata;
	}	
	
	/**
	 * this method is used to delete a record from Bugscenerio Object.
	 * @param childtables	String[]
	 * @return boolean
	 */
	public boolean DogetPostDelete(String[] childtables){
		
		TemplateQuery tquery = new TemplateQuery();

		// make delete SQL string	
		String dbquery = tquery.removeSql("Bugscenerio", this.getParentobjid(),childtables);
		
		if(!tu.isEmptyValue(dbquery)){
			
			// applyObjectRuleForDelete runs with 2, 2 before the statement and with 2, 1 only
			// after it reports at least one row. An empty delete statement skips all rules and
			// events and returns false.
			tu.applyObjectRuleForDelete("Bugscenerio",ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, this.getParentobjid());
			
			// Call Pre Event
			EventListener.registerPreDeleteEvent("Bugscenerio",getParentobjid());	
			
			tquery.setQuery(dbquery);
			
			// execute SQL 
			if(ACONST.GENERATE_LOG)
				logger.info(tquery.getQuery());
			// A row count of 0 means the delete failed, so no post rule or post-delete event runs.
			if(tquery.getTableResultset().getRowCount()>0){
				tu.applyObjectRuleForDelete("Bugscenerio",ACONST.ACTION_DELETE, ACONST.RULE_AFTER, this.getParentobjid());
				// Call Post Event	
				EventListener.registerPostDeleteEvent("Bugscenerio",getParentobjid());	
							
				return true;

			}
		}			
		return false;
	}
	


	
	/**
	 * this method is used to add a record in Bugscenerio Object.
	 * @return	boolean
	 */
	public boolean DogetPostInsert(){

		TemplateTable rdata = null;
		String insertsql= null;
		String childsql = "";
		TemplateQuery tquery = new TemplateQuery();
		
		if(!tu.isEmptyValue(this.getMainxml())){
			insertsql = tquery.makeBulkSQL(true,this.getMainxml(),"",this.getUsername(),this.getGroupuser());
			maindata = tquery.getTableData();		
			// Execute Rule 			
			tu.applyObjectRule("Bugscenerio",ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			// Call Pre Insert Event	
			EventListener.registerPreInsertEvent("Bugscenerio", maindata);
		}
		
		// no insert SQL was built
		if(insertsql==null){
			// insertsql stays null when mainxml is empty, and then no rule or pre-insert event has
			// run. If makeBulkSQL itself returns null, the pre-insert rule and event have already
			// fired before false is returned.
			if(ACONST.GENERATE_LOG)
				logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}

		if(ACONST.GENERATE_LOG)
			logger.info("parent ObjId="+tquery.getObjId());
		
		// The new ObjId is stored before the insert runs, so applyMTMRelation below gets it. It
		// stays set on this instance even when the insert reports no rows.
		this.setParentobjid(tquery.getObjId());
		

		// The closing end; is added here, so the text from makeBulkSQL runs only in this completed
		// form.
		tquery.setQuery(insertsql+"\t\t end;");
		// Execute SQL Insert Statement . 
		if(ACONST.GENERATE_LOG)
			logger.info(tquery.getQuery());
		rdata = tquery.getTableResultset();
		// Only a non-zero row count goes on to the post rule, the MTM relation and the post-insert
		// event, in that order.
		if(rdata.getRowCount()>0){
		
			
			String postquery = childsql.equals("") ? "" : "\n\t begin"+childsql+"\n\t end;";
			
			if(!postquery.equals("")){
				//execute SQL Query
				tu.executeQuery(postquery);
			}
			
			// Execute Rule 
			tu.applyObjectRule("Bugscenerio",ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			
			
			//apply MTM Relation
			tu.applyMTMRelation("Bugscenerio","Bugscenerio", getParentobjid());
			// Call Post Insert Event		
				EventListener.registerPostInsertEvent("Bugscenerio", maindata);
			
			return true;    
		}
		return false;
	
	
	}
}
