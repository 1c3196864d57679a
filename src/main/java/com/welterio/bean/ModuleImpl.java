/*
 * Holds request settings for the Module object through setters and turns them into select,
 * child-select, delete and insert calls, each on a fresh TemplateQuery. Every operation sends
 * EventListener pre and post notifications around its query, and delete and insert also apply
 * TemplateUtility object rules before and after. parentobjid is the state that links them: a
 * non-empty value narrows DogetPostSelect to one ObjId and names the record DogetPostDelete
 * removes, and DogetPostInsert overwrites it with the new record's ObjId. Results of select and
 * insert are kept in maindata. Query text is logged only when ACONST.GENERATE_LOG is set.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModuleImpl {
    /**
     * Logger, constants and utility are static, so every instance shares them; only the fields
     * below belong to one bean.
     */
    protected static Log logger = LogFactory.getLog(ModuleImpl.class);
    protected static ApplicationConstants ACONST = new ApplicationConstants();
    protected static TemplateUtility tu = new TemplateUtility();
    /**
     * Replaced by the table from DogetPostSelect or the parsed data in DogetPostInsert; it starts
     * as an empty table, so it is never null before either runs.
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
     * Rows per page when paging is on; with page left at its int default of 0, DogetPostSelect
     * sets no paging at all.
     */
    protected int pagesize = 30;
    protected int page;
    protected String mainxml;
    public String ModuleFilter = "";
  // **********************Setter & Getter Methods Starts*********************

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

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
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

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setMainxml(String mainxml) {
        this.mainxml = mainxml;
    }

    public String getMainxml() {
        return mainxml;
    }

    public void setGroupuser(String groupuser) {
        this.groupuser = groupuser;
    }

    public String getGroupuser() {
        return groupuser;
    }

    public void setSearchdata(String searchdata) {
        this.searchdata = searchdata;
    }

    public String getSearchdata() {
        return searchdata;
    }

    /**
     * A non-empty value switches DogetPostSelect from searchdata matching to an ObjId lookup and
     * picks the record DogetPostDelete removes; DogetPostInsert overwrites it after building the
     * new record.
     */
    public void setParentobjid(String parentobjid) {
        this.parentobjid = parentobjid;
    }

    public String getParentobjid() {
        return parentobjid;
    }
// **********************Setter & Getter Methods Ends*********************

    
    public  TemplateTable DogetPostSelect(String[] fields, String[] types,String objectFilter,boolean isForm) {
                String sql = "";
                // Builds one of four selects: with no objectFilter, a set parentobjid gives an
                // ObjId = parentobjid table select and an empty one gives SQL built from the
                // parsed searchdata; with an objectFilter, the same two choices go through the
                // object-filter builders. fields and types go to each builder and to both query
                // events.
                TemplateQuery wq = new TemplateQuery();
                EventListener.registerPreQueryParent("Module",fields,types);
                wq.setUserName(getUsername());

                // setIsForm is only ever called with true, so a false isForm leaves the query's
                // own setting untouched.
                if(isForm)
                              wq.setIsForm(isForm);

                if (tu.isEmptyValue(objectFilter)){
                              if (!tu.isEmptyValue(getParentobjid()))
                                             wq.makeTableSelect(getObject(), "ObjId", "=",  getParentobjid(),fields,types);
                              else
                                             wq.makeSQL(getObject(), wq.getArrayData(getSearchdata()),fields,types);
                }else{
                              if (!tu.isEmptyValue(getParentobjid()))
                                             wq.makeTableSelectObjectFilter(getObject(), "ObjId", "=",  getParentobjid(),fields,types,objectFilter);
                              else
                                             wq.makeObjectFilterSQL(getObject(), wq.getArrayData(getSearchdata()),fields,types,objectFilter);
                }
                             
                if (ACONST.GENERATE_LOG)
                              logger.info(wq.getQuery());

                // Paging is set after the query text is built and before getTableResultset runs
                // it. For page 3 and pagesize 30, rows start at 60 and 30 are taken; for page 0 or
                // less neither limit is set.
                if (getPage() > 0) {
                              wq.setStartRow((getPage() - 1) * getPagesize());
                              wq.setNumRows(getPagesize());
                }

                // The result replaces maindata, so the bean keeps only the latest select.
                this.maindata = wq.getTableResultset();
                EventListener.registerPostQueryParent("Module",fields, types);
              
                return this.maindata;
}


/**
 * The bean's own parentobjid is neither read nor
 * changed here. The pre-query event always fires, but the post-query event fires only when at
 * least one row comes back.
 */
public  TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] fields, String[] types, String objectFilter) {
               String sql = "";
                TemplateTable tt = new TemplateTable();
                TemplateQuery wq = new TemplateQuery();
                // Selects childobject rows linked to the bean's object through field and parentid;
                // a non-empty objectFilter switches to the object-filter builder. The builder's
                // SQL is set on the query explicitly before it runs.
                EventListener.registerPreQueryChild("Module",childobject,parentid,field,fields,types);              


                if (tu.isEmptyValue(objectFilter))
                              sql = wq.makeChildSql(getObject(), childobject, field, parentid,fields,types);
                else
                              sql = wq.makeChildObjectFilterSql(getObject(), childobject, field, parentid, fields,types,objectFilter);

                wq.setQuery(sql);
                tt = wq.getTableResultset();

                if (ACONST.GENERATE_LOG)
                              logger.info(wq.getQuery());

                if (tt.getRowCount() > 0)
                              EventListener.registerPostQueryChild("Module",childobject,parentid,field,fields,types);
                 
                return tt;

  }

public boolean DogetPostDelete(String[] childtables) {
                TemplateQuery wq = new TemplateQuery();
                // removeSql builds the delete for the record in parentobjid together with the
                // given childtables; an empty result ends the call with false before any rule or
                // event runs.
                String sql = wq.removeSql("Module", this.getParentobjid(),childtables);

                if (!tu.isEmptyValue(sql)){
                              //Apply Business Rules
                              tu.applyObjectRuleForDelete("Module",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,this.getParentobjid());
                              EventListener.registerPreDeleteEvent("Module",this.getParentobjid());
                              wq.setQuery(sql);

                              if (ACONST.GENERATE_LOG)
                                             logger.info(wq.getQuery());
                              // Success is judged by the result's row count; only then do the
                              // after-delete rule and post-delete event fire and true is returned.
                              if (wq.getTableResultset().getRowCount() > 0) {
                                             tu.applyObjectRuleForDelete("Module",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,this.getParentobjid());
                                             EventListener.registerPostDeleteEvent("Module",this.getParentobjid());
                                             return true;
                              }
                              else
                                             return false;
                }
                else
                              return false;
}

// ******************Insert Transaction Starts*******************

    public boolean DogetPostInsert() {
     String sql = null;
     String childSql = "";
     TemplateQuery wq = new TemplateQuery();

         // With an empty mainxml nothing is built, sql stays null and the call returns false
         // through the same path as a duplicate.
         if (!tu.isEmptyValue(getMainxml())){


                
                 // makeBulkSQL parses mainxml with the user and group, passing
                 // Module2PrivilegeGroup; a null return is treated as an existing parent record.
                 // The parsed data kept in maindata feeds the rule and event calls.
                 sql = wq.makeBulkSQL(true, getMainxml(), "Module2PrivilegeGroup",getUsername(), getGroupuser());
                  maindata  = wq.getTableData();
                 //********** Apply Business Rules *************

                 tu.applyObjectRule("Module",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
                 EventListener.registerPreInsertEvent("Module",maindata);
         }

            if (sql == null) {
                  if (ACONST.GENERATE_LOG)
                           logger.info(" WARNING: Parent record exists! Duplicate record");

                  return false;
            }

            if (ACONST.GENERATE_LOG)
                  logger.info("parent ObjId="+wq.getObjId());

               // The new ObjId is stored before the query runs, so applyMTMRelation afterwards
               // reads it through getParentobjid().
               setParentobjid(wq.getObjId());

               // The generated text gets an end; suffix appended before execution.
               wq.setQuery(sql + "\t\t end;");

           if (ACONST.GENERATE_LOG)
                  logger.info(wq.getQuery());
           // A non-empty result counts as a successful insert; the after-insert rule, the
           // applyMTMRelation step and the post-insert event then run in that order.
           if (wq.getTableResultset().getRowCount() > 0) {

                  childSql = (childSql.equals(""))?"": "\n\t begin" + childSql + "\n\t end;";

                  if (!childSql.equals(""))
                           tu.executeQuery(childSql);

                  tu.applyObjectRule("Module",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
                  tu.applyMTMRelation("Module", "Module", getParentobjid());
                  EventListener.registerPostInsertEvent("Module",maindata);
                  return true;
           } else {
                  return false;
            }
    }

// ******************Insert Transaction Ends*******************

  
}
