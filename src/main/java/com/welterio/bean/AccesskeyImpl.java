/*
 * Serves as a per-request bean for the Accesskey object. Callers fill its fields through the
 * setters, then call one Doget method, which builds SQL with a fresh TemplateQuery, runs it, and
 * wraps the run in EventListener notifications. Inserts and deletes also apply TemplateUtility
 * object rules. DogetPostInsert writes the new ObjId back into parentobjid, and the static logger,
 * constants and utility are shared by all instances.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccesskeyImpl {

    protected static Log logger = LogFactory.getLog(AccesskeyImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Holds the table last produced by DogetPostSelect or the parsed insert data from
	 * DogetPostInsert; DogetPostSelectChild leaves it untouched.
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
	protected int pagesize = 30;
	/**
	 * Stays 0 unless set, and any value of 0 or below turns paging off in DogetPostSelect.
	 */
	protected int page;
	protected String mainxml;
   public String AccesskeyFilter ="";
    public AccesskeyImpl(){
    }

	public void setObject(String value){
		object = value;
	}

	public String getObject( ){
		return this.object;
	}
	public void setFilters(String value){
		filters = value;
	}

	public String getFilters( ){
		return this.filters;
	}
	public void setData(String value){
		data = value;
	}

	public String getData( ){
		return this.data;
	}

	public void setRelationFilters(String value){
		relationfilter = value;
	}

	public String getRelationFilters( ){
		return this.relationfilter;
	}
	public void setClientip(String value){
		clientip = value;
	}

	public String getClientip( ){
		return this.clientip;
	}
	public void setPagesize(int value){
		pagesize = value;
	}

	public int getPagesize( ){
		return this.pagesize;
	}
	public void setPage(int value){
		page = value;
	}

	public int getPage( ){
		return this.page;
	}
	public void setToken(String value){
		token = value;
	}

	public String getToken( ){
		return this.token;
	}
	public void setUsername(String value){
		username = value;
	}

	public String getUsername( ){
		return this.username;
	}
	public void setMainxml(String value){
		mainxml = value;
	}

	public String getMainxml( ){
		return this.mainxml;
	}
	public void setGroupuser(String value){
		groupuser = value;
	}

	public String getGroupuser( ){
		return this.groupuser;
	}
	public void setSearchdata(String value){
		searchdata = value;
	}

	public String getSearchdata( ){
		return this.searchdata;
	}
	public void setParentobjid(String value){
		parentobjid = value;
	}

	public String getParentobjid( ){
		return this.parentobjid;
	}

/**
 * Builds and runs the parent select between the pre- and post-query events, and both stores the
 * result in maindata and returns it.
 */
public TemplateTable DogetPostSelect(String[] selectFields,String[] types,String objectFilter,boolean isForm){
        String sql = "";
		TemplateQuery query = new TemplateQuery();

		EventListener.registerPreQueryParent("Accesskey",selectFields,types);

        query.setUserName( getUsername() );

        if (isForm)
            query.setIsForm( isForm );


		// Picks one of four builders: a non-empty objectFilter selects the object-filter variants,
		// a non-empty parentobjid narrows to the row whose ObjId equals it, and otherwise
		// searchdata is parsed into search conditions.
		if (tu.isEmptyValue( objectFilter ))
			if (!tu.isEmptyValue( getParentobjid() ))
			    query.makeTableSelect( getObject(), "ObjId", "=", getParentobjid(), selectFields, types );
			else
			    query.makeSQL( getObject(), query.getArrayData( getSearchdata() ), selectFields, types );
		else
			if (!tu.isEmptyValue( getParentobjid() ))
			    query.makeTableSelectObjectFilter( getObject(), "ObjId", "=", getParentobjid(), selectFields, types, objectFilter );
			else
			    query.makeObjectFilterSQL( getObject(), query.getArrayData( getSearchdata() ), selectFields, types, objectFilter );

		if( ACONST.GENERATE_LOG )
			logger.info( query.getQuery() );

	    // Paging is 1-based: page 3 with pagesize 30 gives start row (3-1)*30 = 60 and 30 rows.
	    if( (getPage() > 0)){
		    query.setStartRow(((getPage()-1)*getPagesize()));
		    query.setNumRows( getPagesize() );
	    }

	    maindata = query.getTableResultset();

		EventListener.registerPostQueryParent("Accesskey",selectFields,types);

		return maindata;
    }

public TemplateTable DogetPostSelectChild(String childObj,String childField,String objectId,String[] selectFields,String[] types,String objectFilter){
		// This local shadows the maindata field, so child results never replace the parent result
		// kept on the instance.
		TemplateTable maindata = new TemplateTable();
        String sql = "";
			TemplateQuery query = new TemplateQuery();

		EventListener.registerPreQueryChild("Accesskey",childObj,objectId,childField,selectFields,types);

		if (tu.isEmptyValue( objectFilter ))
			sql = query.makeChildSql( getObject(), childObj, childField, objectId, selectFields, types );
		else
			sql = query.makeChildObjectFilterSql( getObject(), childObj, childField, objectId, selectFields, types, objectFilter );

		query.setQuery( sql );
		maindata = query.getTableResultset();
		if( ACONST.GENERATE_LOG )
			logger.info( query.getQuery() );

        // The post-query child event is raised only when at least one row came back; an empty
        // result skips it.
        if (maindata.getRowCount() > 0)
		    EventListener.registerPostQueryChild("Accesskey",childObj,objectId,childField,selectFields,types);

	    return maindata;
    }

/**
 * Deletes the record whose ObjId is in parentobjid, passing childtables to the SQL builder;
 * returns true only when the executed statement yields at least one row.
 */
public boolean DogetPostDelete(String[] childtables){
		boolean deleteSuccess = false;
		String sql = "";
		TemplateQuery query = new TemplateQuery();

	    sql = query.removeSql("Accesskey",getParentobjid(),childtables);

	    // An empty generated statement means nothing runs, no rule or event fires, and false is
	    // returned.
	    if (!tu.isEmptyValue( sql )){
            tu.applyObjectRuleForDelete( "Accesskey", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid() );

             EventListener.registerPreDeleteEvent("Accesskey",getParentobjid());

            query.setQuery( sql );
		    if( ACONST.GENERATE_LOG )
			   logger.info( query.getQuery() );

		     if (query.getTableResultset().getRowCount() > 0){

			   tu.applyObjectRuleForDelete( "Accesskey", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid() );

			    EventListener.registerPostDeleteEvent("Accesskey",getParentobjid());

	    		deleteSuccess = true;
		    }
        }
		return deleteSuccess;
    }

/**
 * Inserts one record described by mainxml and returns true only when the insert statement yields
 * rows.
 */
public boolean DogetPostInsert(){
        boolean createSuccess = false;
        String parentSql=null;
		String childsql = "";
    	TemplateQuery query = new TemplateQuery();
		if (!tu.isEmptyValue( getMainxml()))
		 {
		    //Creates the QueryObject with the insert SQL to ready for execution
		    parentSql = query.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
		    // maindata takes the parsed row data, which both insert rules and both insert events
		    // receive.
		    maindata = query.getTableData();
			tu.applyObjectRule( "Accesskey", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata );

			EventListener.registerPreInsertEvent("Accesskey",maindata);
        }

		// parentSql is still null both when mainxml was empty and when makeBulkSQL returned null;
		// both cases are logged as a duplicate and return false without any after-rule or event.
		if(parentSql == null){
    		if( ACONST.GENERATE_LOG )
			   logger.info(" WARNING: Parent record exists! Duplicate record" );
			return false;
		}
		if( ACONST.GENERATE_LOG )
			logger.info("parent ObjId="+query.getObjId());

		// Storing the new ObjId here lets applyMTMRelation below, and any later call on this
		// instance, use the inserted record's id.
		setParentobjid(query.getObjId( ));

		// A trailing end; is appended to the generated statement before it runs.
		query.setQuery( parentSql+ "\t\t end;" );
		if( ACONST.GENERATE_LOG )
			logger.info( query.getQuery( ) );

	    if( (query.getTableResultset( ).getRowCount( ) > 0) ){

			if ( childsql.equals( "" ) ){
				childsql = "";
			}else
				childsql = "\n\t begin"+childsql+"\n\t end;";

			if ( !( childsql.equals( "" ) ) )
				tu.executeQuery( childsql );

			tu.applyObjectRule( "Accesskey", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata );

			tu.applyMTMRelation( "Accesskey", "Accesskey", getParentobjid() );

			 EventListener.registerPostInsertEvent("Accesskey",maindata);

			createSuccess = true;
		}
		return createSuccess;
    }

}
