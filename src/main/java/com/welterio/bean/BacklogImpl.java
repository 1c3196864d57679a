/*
 * Runs select, delete and insert operations for Backlog records by building SQL through
 * TemplateQuery, with TemplateUtility rule hooks and EventListener notifications around each
 * execution. Callers fill the bean through its setters first: object names the table, parentobjid
 * targets one record, searchdata drives unfiltered searches, page and pagesize window the select,
 * and mainxml feeds the insert. The parent select and an insert with non-blank mainxml leave their
 * rows in maindata. A successful insert replaces parentobjid with the new record's ObjId, so a
 * later select or delete on the same instance acts on that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BacklogImpl {
	
	protected static Log logger = LogFactory.getLog(BacklogImpl.class);
	/**
	 * The constants and utility objects are static, so every instance shares one of each;
	 * GENERATE_LOG gates every query log line below.
	 */
	protected static ApplicationConstants ACONST=new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Holds the rows of the last parent select or the parsed insert data, which the insert rules
	 * and events then receive.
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
	/**
	 * Rows per page when page is positive; 30 applies until setPagesize is called.
	 */
	protected int pagesize=30;
	/**
	 * Page number counted from 1; the default 0, or any negative value, turns paging off so the
	 * whole result is fetched.
	 */
	protected int page;
	protected String mainxml;

	public String BacklogFilter = "";

	public BacklogImpl(){}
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
     * Picks one of four query builders: a blank filterstr with a parentobjid selects that one
     * record by ObjId, a blank filterstr without one builds a search from searchdata, and a
     * non-blank filterstr chooses the object-filter variant of the same two paths.
     */
    public TemplateTable DogetPostSelect(String[] fields,String[] types,String filterstr){

		String existquery = "";

		TemplateQuery tq = new TemplateQuery();

		EventListener.registerPreQueryParent("Backlog",fields,types);

		tq.setUserName(getUsername());

		if(tu.isEmptyValue(filterstr)){

			if(!tu.isEmptyValue(this.getParentobjid())){

				tq.makeTableSelect(this.getObject(),"ObjId","=",this.getParentobjid(),fields,types);
			}
			else{

				tq.makeSQL(this.getObject(),tq.getArrayData(this.getSearchdata()),fields,types);
			}
		}
		else{

			if(!tu.isEmptyValue(this.getParentobjid())){

				tq.makeTableSelectObjectFilter(this.getObject(),"ObjId","=",this.getParentobjid(), fields,types,filterstr);
			}
			else{

				tq.makeObjectFilterSQL(this.getObject(),tq.getArrayData(this.getSearchdata()),fields,types,filterstr);
			}
		}

		// The query is logged before paging is set, so the logged text does not show the row
		// window.
		if(ACONST.GENERATE_LOG){
			logger.info(tq.getQuery());
		}

		// Turns the page number into a row offset, e.g. page 3 with pagesize 30 starts at row 60
		// and fetches 30 rows.
		if(this.getPage()>0){

			tq.setStartRow((this.getPage()-1)*this.getPagesize());

			tq.setNumRows(this.getPagesize());
		}

		// The result is kept in maindata as well as returned.
		maindata = tq.getTableResultset();

		EventListener.registerPostQueryParent("Backlog",fields,types);

		return maindata;
	}


	/**
	 * Builds the child query against parentid, using the object-filter variant only when
	 * objectfilter is non-blank, then runs it with no paging.
	 */
	public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid,String[] fields, String[] types,String objectfilter){

		String existquery = "";

		TemplateTable resultset = new TemplateTable();

		TemplateQuery tq = new TemplateQuery();

		EventListener.registerPreQueryChild("Backlog",childobject,parentid,field,fields,types);

		String tempquery = "";

		if(tu.isEmptyValue(objectfilter)){

			tempquery=tq.makeChildSql(this.getObject(),childobject,field,parentid,fields,types);
		}
		else{

			tempquery=tq.makeChildObjectFilterSql(this.getObject(),childobject,field,parentid,fields,types,objectfilter);
		}

		tq.setQuery(tempquery);

		resultset = tq.getTableResultset();

		if(ACONST.GENERATE_LOG){
			logger.info(tq.getQuery());
		}

		// The post-query child event fires only when at least one child row came back.
		if(resultset.getRowCount()>0){

			EventListener.registerPostQueryChild("Backlog",childobject,parentid,field,fields,types);
		}

		return resultset;
	}

	/**
	 * Deletes the record named by parentobjid together with the given child tables, so parentobjid
	 * must be set beforehand.
	 */
	public boolean DogetPostDelete(String[] childtables){

		TemplateQuery tq = new TemplateQuery();

        String deletesql = tq.removeSql("Backlog",this.getParentobjid(),childtables);

		// A blank delete statement returns false before any rule or event runs.
		if(!tu.isEmptyValue(deletesql)){

			tu.applyObjectRuleForDelete("Backlog",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,this.getParentobjid());

			EventListener.registerPreDeleteEvent("Backlog",this.getParentobjid());

			tq.setQuery(deletesql);

			if(ACONST.GENERATE_LOG){
				logger.info(tq.getQuery());
			}

			TemplateTable result = tq.getTableResultset();

			// After-delete rules and the post-delete event run only when the result has rows;
			// otherwise false is returned after the before hooks have already run.
			if(result.getRowCount()>0){

				tu.applyObjectRuleForDelete("Backlog",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,this.getParentobjid());

				EventListener.registerPostDeleteEvent("Backlog",this.getParentobjid());

				return true;
			}
			else{

				return false;
			}
		}
		else{

			return false;
		}
	}

	/**
	 * Inserts the record described by mainxml and returns true only when execution yields rows.
	 */
	public boolean DogetPostInsert(){
		
		String bulkprepquery=null;
		String blocksql="";

		TemplateTable result = new TemplateTable();

		TemplateQuery tq = new TemplateQuery();

		// With a blank mainxml no statement is built, bulkprepquery stays null and the method
		// returns false below.
		if(!tu.isEmptyValue(this.getMainxml())){

			bulkprepquery=tq.makeBulkSQL(true,this.getMainxml(),"",this.getUsername(),this.getGroupuser());

            maindata = tq.getTableData();

			tu.applyObjectRule("Backlog",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);

			EventListener.registerPreInsertEvent("Backlog",maindata);
		}

		// A null statement is reported as a duplicate parent; the before rule and pre-insert event
		// may already have run by this point.
		if(bulkprepquery==null){

			if(ACONST.GENERATE_LOG){
				logger.info(" WARNING: Parent record exists! Duplicate record");
			}
			return false;
		}
		else{

			if(ACONST.GENERATE_LOG){
				logger.info("parent ObjId="+tq.getObjId());
			}
			// Stores the generated ObjId so the relation step below and later calls on this
			// instance use the new record.
			this.setParentobjid(tq.getObjId());
		}

		// Appends the block terminator to the prepared bulk statement before it runs.
		String executequery=bulkprepquery+
		"\t\t end;";

		tq.setQuery(executequery);

		if(ACONST.GENERATE_LOG){
			logger.info(tq.getQuery());
		}

		result = tq.getTableResultset();

		if(result.getRowCount()>0){

			if(blocksql.equals("")){

				blocksql="";
			}
			else{

				blocksql="\n"+
				"\t begin"+blocksql+"\n"+
				"\t end;";
			}

			if(!blocksql.equals("")){

				tu.executeQuery(blocksql);
			}

			// After-insert rules, the many-to-many relation step for the new ObjId and the
			// post-insert event run in that order, only after a successful execution.
			tu.applyObjectRule("Backlog",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
            
            tu.applyMTMRelation("Backlog","Backlog",this.getParentobjid());
			EventListener.registerPostInsertEvent("Backlog",maindata);

			return true;
		}
		else{

			return false;
		}
	}


}
