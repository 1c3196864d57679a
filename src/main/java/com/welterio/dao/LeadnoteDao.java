package com.welterio.dao;

import cms.service.app.ApplicationConstants;
import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import com.welterio.bean.LeadnoteImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 *
 * This class defines various Leadnote container methods to be operated by the REST Client. 
 * 
 */
public class LeadnoteDao extends LeadnoteImpl{

    Map<String, Cookie> cookies;    
    Map<String, String> userdata;

    private String[] 
        deletetabs = {"leadnote,"},
        childtabs = {""},
        childtabnames = {""}, 
        maincol = {"objid","","name","note","entrydate"}, 
        maincolcaption = {"","Lead","Name","Note","Entry Date"},  
        mainsqldatatype = {DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR,DataType.DATE}, 
        mainformfields = {"input","input","input","input","calendar"}, 
        maindatadomain = {"Int_t","Int_t","String100_t","String4000_t","Date_t"}, 
        maincolsearch = {"#text_filter,#select_filter,#text_filter,#text_filter,"}, 
        summarycol = {"name"},
        summarycolcaption = {"Name"},
        summarysqldatatype = {DataType.VARCHAR},
        summarydatadomain = {"Name_t"},
        reportcol = {"objid","note","name"},
        reportcolcaption = {"","Note","Name"},
        reportsqldatatype = {DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR},
        reportdatadomain = {"","String4000_t","String100_t"},
        searchcol = {"objid","note","name"},
        searchcolcaption = {"","Note","Name"}, 
        searchcoltype = {"integer","text","text"},
        searchdatadomain = {"","String4000_t","String100_t"};

 	private String[] 
 	    propLeadnotelist = new String[0],
 	    codeLeadnotelist = new String[0],
 	    relationLeadnotelist = {""};


    public LeadnoteDao(UriInfo pathdata, HttpHeaders headerdata) throws AuthenticationException{
    	setObject("Leadnote");
        ApplicationConstants.GENERATE_LOG = !TemplateUtility.isEmptyValue(pathdata.getQueryParameters().getFirst("generate_log"));	
        if(!TemplateUtility.isEmptyValue(pathdata.getPathParameters().getFirst("id"))){
            setParentobjid(pathdata.getPathParameters().getFirst("id").replace("",""));
        }else{
            setSearchdata("");
        }
        if(!TemplateUtility.isEmptyValue(pathdata.getQueryParameters().getFirst("token"))){
            setToken(pathdata.getQueryParameters().getFirst("token"));
            userdata = ServiceManager.verifyUserToken(getToken());
        }
        if(userdata !=null && !userdata.isEmpty()){
		    this.groupuser = userdata.get("groupuser");
		    this.username = userdata.get("username");
		    this.admingroup = userdata.get("admingroup");
        }else
        	throw new AuthenticationException("Authentication Failed for user="+this.username+" Token ="+this.getToken());        
        if(!TemplateUtility.isEmptyValue(pathdata.getQueryParameters().getFirst("pagesize")))
            setPagesize(Integer.parseInt(pathdata.getQueryParameters().getFirst("pagesize")));
        if(!TemplateUtility.isEmptyValue(pathdata.getQueryParameters().getFirst("page")))
            setPage(Integer.parseInt(pathdata.getQueryParameters().getFirst("page")));        
        if(!TemplateUtility.isEmptyValue(pathdata.getQueryParameters().getFirst("X-Forwarded-For"))){
            setClientip(pathdata.getQueryParameters().getFirst("X-Forwarded-For"));
        }    
        if(!TemplateUtility.isEmptyValue(pathdata.getQueryParameters().getFirst("filters"))){
            setFilters(pathdata.getQueryParameters().getFirst("filters"));
            if(pathdata.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001')))
                setSearchdata(pathdata.getQueryParameters().getFirst("filters"));
        }    
        if(!TemplateUtility.isEmptyValue(pathdata.getQueryParameters().getFirst("relationfilter")))
            setRelationFilters(pathdata.getQueryParameters().getFirst("relationfilter"));
        if(!TemplateUtility.isEmptyValue(pathdata.getQueryParameters().getFirst("data")))
            setData(pathdata.getQueryParameters().getFirst("data"));
        if(ApplicationConstants.GENERATE_LOG){
            logger.info("getPathParameters="+pathdata.getPathParameters().values());
            logger.info("getQueryParameters="+pathdata.getQueryParameters().values());
            logger.info("User Data="+userdata.toString());
        }
        cookies = headerdata.getCookies();
        // non-admin users are restricted to their own group's records
        if(!TemplateUtility.isEmptyValue(getSearchdata())){
        	if(!groupuser.equals(admingroup))
        		setSearchdata(getSearchdata()+Character.toString('\u0002')+"groupuser"+Character.toString('\u0001')+"="+Character.toString('\u0001')+getGroupuser());
        }
	}
    /**
     * <p><b>Title:</b> setPostXml</p>
     * <p><b>Summary:</b> To set Post xml</p>
     * <p><b>Usage:</b> Container.setPostXml(String);</p>
     * <p><b>Argument:</b> String</p>
     * <p><b>Response Value:</b> void</p> 
     */   
    public void setPostXml(String postxml) throws DaoException{
		if(TemplateUtility.isEmptyValue(postxml))
			throw new DaoException("ERROR: Post XML Is null or empty");
		else if(!postxml.contains("<?xml"))
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body."); 
		String splitxml[]= postxml.split("<\\?xml");
		String xml = "";
		for (String partxml : splitxml) {			
			if(partxml.toLowerCase().contains("<leadnote>")){
				xml = partxml.replace("<?","");
				this.setMainxml("<?xml"+xml);
				if(ApplicationConstants.GENERATE_LOG)
					logger.info("Setting Main XML="+getMainxml());
			}
		}
    }  
    /**
     * <p><b>Title:</b> getLeadnoteSummaryRows</p>
     * <p><b>Summary:</b> To get Leadnote summary in dhtmlx rows  form</p>
     * <p><b>Usage:</b> Container.getLeadnoteSummaryRows();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */     
    public Rows getLeadnoteSummaryRows(){
        TemplateTable summarydata = DogetPostSelect(summarycol,summarysqldatatype,LeadnoteFilter,false); 
		ArrayList<String> chartlist = tu.getChartSelectColumns("Leadnote"); 
		Rows rowslist = tu.getXMLSummaryRows(summarydata,summarycolcaption);
		ArrayList userdatalist =   rowslist.getUserdata();
		userdatalist.add(new Userdata("charts",chartlist));
		
		for (int i = 0; i < chartlist.size(); i++) {
			String chartname = chartlist.get(i);
			ArrayList chartproperty = tu.getChartPropertyJSON("Leadnote", summarydata,chartname);
			
			ArrayList chartcollist = new ArrayList();
			chartcollist.add(chartproperty.get(0));
			userdatalist.add(new Userdata(chartname+".chart",chartcollist));
			ArrayList chartdatalist = new ArrayList();
			chartdatalist.add(chartproperty.get(1));
			userdatalist.add(new Userdata(chartname+".data",chartdatalist));			
		}				
		rowslist.setUserdata(userdatalist);
		return rowslist;
    }
    /**
     * <p><b>Title:</b> getLeadnoteRows</p>
     * <p><b>Summary:</b> To get Leadnote main rows in dhtmlx rows form</p>
     * <p><b>Usage:</b> Container.getLeadnoteRows();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */  
    public Rows getLeadnoteRows(){
        TemplateTable maindata = DogetPostSelect(maincol,mainsqldatatype,LeadnoteFilter,false); 		
        return tu.getXMLRows(maindata, "Leadnote",codeLeadnotelist, propLeadnotelist, relationLeadnotelist, maincolcaption, maindatadomain,getGroupuser());               		  
    }  
    /**
     * <p><b>Title:</b> getLeadnoteForm</p>
     * <p><b>Summary:</b> To get Leadnote main Form in dhtmlx items form</p>
     * <p><b>Usage:</b> Container.getLeadnoteForm();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Items data in json format</p> 
     */   
    public Items getLeadnoteForm(){
        TemplateTable maindata = DogetPostSelect(maincol,mainsqldatatype,LeadnoteFilter,true);
        return tu.getXMLForm(maindata, "Leadnote", codeLeadnotelist, propLeadnotelist, relationLeadnotelist, maincolcaption, maindatadomain, mainformfields,getGroupuser(),getRelationFilters()); 
    }   
    /**
     * <p><b>Title:</b> getLeadnoteRowModified</p>
     * <p><b>Summary:</b> To get modfied Leadnote row in dhtmlx rows form</p>
     * <p><b>Usage:</b> Container.getLeadnoteRowModified();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */  
    public Rows getLeadnoteRowModified(){
        return tu.getXMLRows(this.maindata, "Leadnote", codeLeadnotelist, propLeadnotelist, relationLeadnotelist, maincolcaption, maindatadomain,getGroupuser()); 
    }        
    /**
     * <p><b>Title:</b> getLeadnoteRowUpdated</p>
     * <p><b>Summary:</b> To get updated Leadnote row in dhtmlx rows form</p>
     * <p><b>Usage:</b> Container.getLeadnoteRowUpdated();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */      
    public Rows getLeadnoteRowUpdated(){
        Rows rows = null;
        UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
        String upsql="update table_Leadnote set "+updatedata.getSet()+" where objid=? and groupuser=?";        
        TemplateTable tt = tu.getResultSet(upsql, updatedata.getValues());
        if(tt.getRowCount()>0)
            rows = tu.getDeletedRows(getParentobjid());
        else
            rows = tu.getDeletedRows("-1");
        return rows;
    } 
    /**
     * <p><b>Title:</b> getLeadnoteRowDeleted</p>
     * <p><b>Summary:</b> To get deleted Leadnote row in dhtmlx rows form</p>
     * <p><b>Usage:</b> Container.getLeadnoteRowDeleted();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */      
    public Rows getLeadnoteRowDeleted(){
        Rows rows = null;
        if(DogetPostDelete(childtabs))
            rows = tu.getDeletedRows(getParentobjid());
        else
            rows = tu.getDeletedRows("-1");
        return rows;
    }     
   /**
    * <p><b>Title:</b> postLeadnoteContainer</p>
    * <p><b>Summary:</b> To post all container's XML data into database</p>
    * <p><b>Usage:</b> Container.postLeadnoteContainer();</p>
    * <p><b>Argument:</b> none</p>
    * <p><b>Response Value:</b> void</p> 
    */   
    public void postLeadnoteContainer() throws DaoException{
		if (TemplateUtility.isEmptyValue(getMainxml()) || !DogetPostInsert())
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
    }  
    
    /**
     * <p><b>Title:</b> getLeadnoteByFilter</p>
     * <p><b>Summary:</b> get Leadnote rows for given filter condition</p>
     * <p><b>Usage:</b> Container.getLeadnoteByFilter();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */
    public Rows getLeadnoteByFilter(){
    	FilterData filterdata = new FilterData(getFilters());
    	String filter = " groupuser='"+getGroupuser()+"'"; 
    	if(!TemplateUtility.isEmptyValue(getFilters()))
    		filter+=" and ("+filterdata.getWhere()+")";
    	String sql = "select * from table_Leadnote where "+filter;
    	TemplateTable tt = tu.getResultSet(sql, filterdata.getValues());
    	return tu.getXMLFilterRows(tt, "Leadnote", codeLeadnotelist, propLeadnotelist, relationLeadnotelist, maincol, 
    			maincolcaption, maindatadomain, getGroupuser());	
    }    
    
}
