/*
 * Runs select, child select, delete and insert for the Contact object. Each call builds its
 * statement with a new TemplateQuery and wraps it in EventListener pre and post notifications;
 * insert and delete also apply TemplateUtility object rules. Callers set state first: object names
 * the table for selects, username and groupuser feed the query builders, searchdata or parentobjid
 * choose the select criteria, page and pagesize control paging, and mainxml carries insert data.
 * Selects and delete read parentobjid, and a successful insert overwrites it.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContactImpl {
    protected static Log logger=LogFactory.getLog(ContactImpl.class);
    protected static ApplicationConstants ACONST=new ApplicationConstants();
    protected static TemplateUtility tu=new TemplateUtility();
    /**
     * Holds the last select result or the table data parsed from mainxml by an insert, whichever
     * ran most recently on this instance.
     */
    protected TemplateTable maindata=new TemplateTable();

    protected String searchdata; // parameter for select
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
     * Rows per page, default 30; used only when page is above zero, and since page defaults to 0,
     * paging starts out off.
     */
    protected int pagesize=30;
    protected int page;
    protected String mainxml; // parameter for insert
    public String ContactFilter="";

    public ContactImpl(){}

    public void setObject(String val){ this.object=val; }

    public String getObject(){return(this.object);}

    public void setFilters(String val){ this.filters=val; }

    public String getFilters(){return(this.filters);}

    public void setData(String val){ this.data=val; }

    public String getData(){return(this.data);}

    public void setRelationFilters(String val){ this.relationfilter=val; }

    public String getRelationFilters(){return(this.relationfilter);}

    public void setClientip(String val){this.clientip=val;}

    public String getClientip(){return(this.clientip);}

    public void setPagesize(int val){this.pagesize=val;}

    public int getPagesize(){return(this.pagesize);}

    public void setPage(int val){this.page=val;}

    public int getPage(){return(this.page);}

    public void setToken(String val){this.token=val;}

    public String getToken(){return(this.token);}

    public void setUsername(String val){this.username=val;}

    public String getUsername(){return(this.username);}

    public void setMainxml(String val){this.mainxml=val;}

    public String getMainxml(){return(this.mainxml);}

    public void setGroupuser(String val){this.groupuser=val;}

    public String getGroupuser(){return(this.groupuser);}

    public void setSearchdata(String val){this.searchdata=val;}

    public String getSearchdata(){return(this.searchdata);}


    public void setParentobjid(String val){this.parentobjid=val;}

    public String getParentobjid(){return(this.parentobjid);}

    /**
     * Chooses among four builders by two tests: whether objfilter is empty and whether parentobjid
     * is set. A set parentobjid selects by ObjId equality and ignores searchdata; otherwise
     * getArrayData splits searchdata into conditions. The result replaces maindata and is
     * returned.
     */
    public TemplateTable DogetPostSelect(String[] fields, String[] types, String objfilter, boolean isForm) {
        String SearchData="";
        TemplateQuery sq=new TemplateQuery();
        EventListener.registerPreQueryParent("Contact", fields, types);
        sq.setUserName(this.getUsername());
        if (isForm){sq.setIsForm(isForm);}

        if (tu.isEmptyValue(objfilter))
        {
            if (!tu.isEmptyValue(this.getParentobjid())){
                sq.makeTableSelect(this.getObject(), "ObjId", "=", this.getParentobjid(), fields, types);
            }else {	
                SearchData=this.getSearchdata();
                String [] conditions=sq.getArrayData(SearchData);
                sq.makeSQL(this.getObject(), conditions, fields, types);
            } 
        }
        else {
            if (!tu.isEmptyValue(this.getParentobjid())){
                sq.makeTableSelectObjectFilter(this.getObject(), "ObjId", "=", this.getParentobjid(), fields, types, objfilter);
            }else {
                SearchData=this.getSearchdata();
                String []conditions=sq.getArrayData(SearchData);
                sq.makeObjectFilterSQL(this.getObject(), conditions, fields, types,objfilter);
            }
        }
        if (ACONST.GENERATE_LOG) {logger.info(sq.getQuery());}

        // setting pagination
        if (this.getPage()>0){
            // Converts the one-based page to a zero-based start row: page 3 with pagesize 30
            // starts at row 60 and fetches 30 rows.
            sq.setStartRow((this.getPage()-1)*this.getPagesize());
            sq.setNumRows(this.getPagesize());
        }
        this.maindata=sq.getTableResultset();
        EventListener.registerPostQueryParent("Contact", fields, types);
        return(this.maindata);
    }

    /**
     * Runs the child query linking childobject to parentid through field, adding objfilter only
     * when it is non-empty. The pre-query event always fires, the post-query event fires only when
     * rows come back, and maindata is left untouched.
     */
    public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid,
                                              String[] fields, String[] types, String objfilter) {
        String theSql="";
        TemplateTable childData;
        TemplateQuery sq=new TemplateQuery();

        EventListener.registerPreQueryChild("Contact",childobject,parentid,field,fields,types);

        if (tu.isEmptyValue(objfilter))
        {
            theSql=sq.makeChildSql(this.getObject(),childobject,field,parentid,fields,types);
        }
        else
        {
            theSql=sq.makeChildObjectFilterSql(this.getObject(),childobject,field,parentid,fields,types,objfilter);
        }
        sq.setQuery(theSql);
        childData=sq.getTableResultset();
        if (ACONST.GENERATE_LOG) {logger.info(sq.getQuery());}
        if (childData.getRowCount()> 0){
            EventListener.registerPostQueryChild("Contact", childobject, parentid, field, fields, types);
        }
        return(childData);
    }

    /**
     * Deletes the record named by parentobjid along with the childtables handed to removeSql.
     * Empty SQL returns false with no rules or events run. Otherwise the before rule and
     * pre-delete event run before execution, and the after rule and post-delete event run only
     * when the result has rows, which is the sole path returning true.
     */
    public boolean DogetPostDelete(String[] childtables) {
        TemplateQuery sq=new TemplateQuery();
        // check before applyrules
        String theSql=sq.removeSql("Contact",this.getParentobjid(), childtables);
        if (!tu.isEmptyValue(theSql)){
            tu.applyObjectRuleForDelete("Contact", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE,this.getParentobjid());
            EventListener.registerPreDeleteEvent("Contact", this.getParentobjid()) ;
            // now execute the deleting query
            sq.setQuery(theSql);
            if (ACONST.GENERATE_LOG) {logger.info(sq.getQuery()); }
            if (sq.getTableResultset().getRowCount()>0){
                // apply deletion rules
                tu.applyObjectRuleForDelete("Contact", ACONST.ACTION_DELETE, ACONST.RULE_AFTER,this.getParentobjid());
                EventListener.registerPostDeleteEvent("Contact", this.getParentobjid()) ;
                return true;
            }
        }
        return(false);
    }

    /**
     * The before rule and pre-insert event run right after SQL generation, ahead of the null check
     * and execution, so they can fire for an insert that then returns false.
     */
    public boolean DogetPostInsert() {
        String theSql=null;
        String childsql="";
        TemplateQuery sq=new TemplateQuery();
        if (!tu.isEmptyValue(this.getMainxml())){
            theSql=(sq.makeBulkSQL(true,this.getMainxml(),"",this.getUsername(),this.getGroupuser()));
            maindata=sq.getTableData();
            tu.applyObjectRule("Contact", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE,maindata);
            EventListener.registerPreInsertEvent("Contact",maindata) ;
        }
        // theSql is null when mainxml is empty or when makeBulkSQL returned null; both cases log
        // the same warning and return false.
        if (theSql==null){
            if (ACONST.GENERATE_LOG) {logger.info(" WARNING: Parent record exists! Duplicate record");}
            return false;
        }

        if (ACONST.GENERATE_LOG) {logger.info("parent ObjId="+sq.getObjId()); }

        // A later select or delete on this instance will target the newly generated id.
        this.setParentobjid(sq.getObjId());


        theSql = theSql +"\t\t end;";

        sq.setQuery(theSql);
        if (ACONST.GENERATE_LOG) {logger.info(sq.getQuery()); }
        // Only a non-empty result counts as success; after that the after rule, the many-to-many
        // relation step for the new id and the post-insert event run.
        if (sq.getTableResultset().getRowCount()>0){
            String theSql2="";
            theSql2=(childsql.equals(""))?"":"\n\t begin"+childsql+"\n\t end;";
            if (!theSql2.equals("")){
                tu.executeQuery(theSql2);
            }
            tu.applyObjectRule("Contact", ACONST.ACTION_INSERT, ACONST.RULE_AFTER,maindata);
            tu.applyMTMRelation("Contact", "Contact", this.getParentobjid());
            EventListener.registerPostInsertEvent("Contact", maindata) ;
            return true;
        }
        return(false);
    }

}
