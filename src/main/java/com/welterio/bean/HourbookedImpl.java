/*
 * Handles select, child-select, delete and insert for the "Hourbooked" object using TemplateQuery.
 * Request state arrives through the setters before one of the DogetPost methods runs. Object rules
 * and EventListener calls wrap delete and insert, and only EventListener calls wrap selects. The
 * after-side rules and events of child select, delete and insert fire only when the executed
 * statement yields rows. After an insert the generated id becomes parentobjid, the key later
 * selects and deletes on the same instance use.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HourbookedImpl {
     /**
      * Logger, constants and utility are static and shared across instances; the remaining fields
      * carry one caller's request.
      */
     protected static Log logger = LogFactory.getLog(HourbookedImpl.class) ;
	 protected static ApplicationConstants ACONST = new ApplicationConstants();
	 protected static TemplateUtility tu = new TemplateUtility();
	 /**
	  * Overwritten by each parent select result and by the table data parsed during insert.
	  */
	 protected TemplateTable maindata = new TemplateTable();
	 protected String searchdata,object, parentobjid, filters, relationfilter, data, username,groupuser,token,clientip,admingroup;
	 /**
	  * Page size defaults to 30, and the default page of 0 disables windowing in DogetPostSelect.
	  */
	 protected int pagesize = 30;
	 protected int page;
	 protected String mainxml;
	 public String HourbookedFilter ="";

	public void setObject(String object) {
        this.object = object;
    }
    public String getObject() {
    	return object;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }
    public String getFilters() {
    	return filters;
    }

	 public void setData(String data){
        this.data = data;
     }
     public String getData(){
        return data;
     }

    public void setRelationFilters(String relationfilter) {
        this.relationfilter = relationfilter;
    }
    public String getRelationFilters() {
    	return relationfilter;
    }

    public void setClientip(String clientip) {
        this.clientip = clientip;
    }
    public String getClientip() {
    	return clientip;
    }

	public void setPagesize(int pagesize){
	     this.pagesize = pagesize;
    }
    public int getPagesize(){
    	return pagesize;
    }

    public void setPage(int page){
	     this.page  = page;
    }
    public int getPage(){
    	return page;
    }

    public void setToken(String token){
	     this.token  = token;
    }
    public String getToken(){
    	return token;
    }


    public void setUsername(String username){
	     this.username  = username;
    }
    public String getUsername(){
    	return username;
    }


    public void setMainxml(String mainxml){
	     this.mainxml  = mainxml;
    }
    public String getMainxml(){
    	return mainxml;
    }

    public void setGroupuser(String groupuser){
	     this.groupuser  = groupuser;
    }
    public String getGroupuser(){
    	return groupuser;
    }

    public void setSearchdata(String value){
    	searchdata = value;
    }
    public String getSearchdata(){
        return searchdata;
    }
    public void setParentobjid(String value){  parentobjid = value;   }
    public String getParentobjid(){   return parentobjid; }

    /**
     * Fires pre and post parent query events, runs one of four query forms, then caches and
     * returns the result in maindata.
     */
    public TemplateTable DogetPostSelect(String[] Columns,String[] types, String objfilter, boolean isForm){
	   String objorder = "";
	   TemplateQuery query = new TemplateQuery();

       EventListener.registerPreQueryParent("Hourbooked", Columns, types);
	   query.setUserName(getUsername());
	   // Only a true flag reaches setIsForm; false keeps TemplateQuery's existing value.
	   if(isForm)
	      query.setIsForm(isForm);
	   // Without objfilter, a non-empty parent id selects the single row where ObjId equals it,
	   // else getArrayData(searchdata) supplies the criteria; with objfilter the filtered variants
	   // of the same two forms are used.
	   if(tu.isEmptyValue(objfilter)){
	     if(!tu.isEmptyValue(getParentobjid())){
	         query.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), Columns, types);
	     }
	     else{
	        query.makeSQL(getObject(), query.getArrayData(getSearchdata()), Columns, types);
         }
	   }
	   else{
	      if(!tu.isEmptyValue(getParentobjid())){
	         query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), Columns, types, objfilter);
	     }
	     else{
	         query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), Columns, types, objfilter);
         }
	   }

	   if (ACONST.GENERATE_LOG)logger.info(query.getQuery());
	   // Worked example: page 2 and pagesize 30 give start row 30 and 30 rows; page 0 applies no
	   // window.
	   if(getPage()>0){
          query.setStartRow((getPage()-1) * getPagesize());
          query.setNumRows(getPagesize());
       }
	   maindata = query.getTableResultset();
       EventListener.registerPostQueryParent("Hourbooked", Columns, types);
	   return maindata;
	}

    /**
     * Reads children of the given parentid, not of the parentobjid field; maindata is left alone.
     */
    public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] Columns,String[] types, String objfilter){
        TemplateTable childdata = new TemplateTable(); String query ="";
        TemplateQuery cquery = new TemplateQuery();

        EventListener.registerPreQueryChild("Hourbooked", childobject,parentid, field, Columns, types);

        if(tu.isEmptyValue(objfilter))
    	       query = cquery.makeChildSql(getObject(), childobject, field, parentid, Columns, types);
        else
    	      query = cquery.makeChildObjectFilterSql(getObject(), childobject, field, parentid, Columns, types, objfilter);

        // makeChildSql and its filtered variant return the text only, so setQuery is needed before
        // fetching.
        cquery.setQuery(query);
        childdata = cquery.getTableResultset();
        if (ACONST.GENERATE_LOG)logger.info(cquery.getQuery());

        // With no child rows the post-query child event is skipped.
        if(childdata.getRowCount()>0){
           EventListener.registerPostQueryChild("Hourbooked", childobject,parentid, field, Columns, types);
        }
        return childdata;
    }

    public boolean DogetPostDelete(String[] childtables){
         TemplateQuery dquery = new TemplateQuery();
         // An empty delete statement from removeSql makes the method return false before any rule
         // or event runs.
         String query = dquery.removeSql("Hourbooked", getParentobjid(), childtables);
          if (!tu.isEmptyValue(query)){
              tu.applyObjectRuleForDelete("Hourbooked", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());

               EventListener.registerPreDeleteEvent("Hourbooked", getParentobjid());

              dquery.setQuery(query);
              if (ACONST.GENERATE_LOG)logger.info(dquery.getQuery());
              TemplateTable outputdata = dquery.getTableResultset();
              // Zero returned rows means false: the before rule and pre-delete event have run, but
              // the after rule and post-delete event are skipped.
              if(outputdata.getRowCount()>0){
		           tu.applyObjectRuleForDelete("Hourbooked", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
                      EventListener.registerPostDeleteEvent("Hourbooked", getParentobjid());
                      return true;
               }
         }
         return false;
    }

    public boolean DogetPostInsert(){
        String query = null, relationquery ="";
        TemplateQuery myquery = new TemplateQuery();
        // If mainxml is empty nothing is built and the query stays null.
        if (!tu.isEmptyValue(getMainxml())) {
            query = myquery.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
            maindata = myquery.getTableData();
            tu.applyObjectRule("Hourbooked", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
            EventListener.registerPreInsertEvent("Hourbooked", maindata);
        }

         // Reached for an empty payload as well as a null from makeBulkSQL; both cases log the
         // duplicate-record warning.
         if (query == null) {
            if (ACONST.GENERATE_LOG)logger.info(" WARNING: Parent record exists! Duplicate record");
            return false;
         }

         if (ACONST.GENERATE_LOG)logger.info("parent ObjId=" + myquery.getObjId());
         // Set before execution, so the field keeps the generated id even if the insert yields no
         // rows.
         setParentobjid(myquery.getObjId());
         query = query + relationquery;
         // Relation text, if any, and a closing end; are appended before the statement runs.
         query = query + "\t\t end;";
         myquery.setQuery(query);
         if (ACONST.GENERATE_LOG)logger.info(myquery.getQuery());
         if (myquery.getTableResultset().getRowCount() > 0) {
            String exttablequery = "";
               // Extra relation SQL runs only when exttablequery has text, wrapped in its own
               // begin/end block.
               if (exttablequery.equals("")) {
                      relationquery = "";
               } else {
                      relationquery = "\n\t begin" + exttablequery + "\n\t end;";
             }
            if (!relationquery.equals("")) {
                        tu.executeQuery(relationquery);
            }
            tu.applyObjectRule("Hourbooked", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
            // The many-to-many relation step uses the id set above, and the post-insert event
            // follows it.
            tu.applyMTMRelation("Hourbooked", "Hourbooked", getParentobjid());

            EventListener.registerPostInsertEvent("Hourbooked", maindata);

             return true;
        }
        return false;

   }
}
