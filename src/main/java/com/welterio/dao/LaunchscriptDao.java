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

import com.welterio.bean.LaunchscriptImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 *
 * This class defines various Launchscript container methods to be operated by the REST Client. 
 * 
 */
public class LaunchscriptDao extends LaunchscriptImpl{

    Map<String, Cookie> cookies;    
    Map<String, String> userdata;

    private String[] 
    	childtabs = {""},
        maincol = {"objid","","name","filepath"}, 
        maincolcaption = {"","LaunchImage","Name","File Path"}, 
        mainsqldatatype = {DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR}, 
        mainformfields = {"input","input","input","input"}, 
        maindatadomain = {"Int_t","Int_t","Name_t","String300_t"}, 
        summarycol = {"name"},
        summarycolcaption = {"Name"},
        summarysqldatatype = {DataType.VARCHAR};

 	private String[] propLaunchscriptlist = new String[0],
 	codeLaunchscriptlist = new String[0],
 	relationLaunchscriptlist = {""};


    public LaunchscriptDao(UriInfo pathdata, HttpHeaders headerdata) throws AuthenticationException{
    	setObject("Launchscript");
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
        }if(!TemplateUtility.isEmptyValue(pathdata.getQueryParameters().getFirst("relationfilter")))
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
			if(partxml.toLowerCase().contains("<launchscript>")){
				xml = partxml.replace("<?","");
				this.setMainxml("<?xml"+xml);
				if(ApplicationConstants.GENERATE_LOG)
					logger.info("Setting Main XML="+getMainxml());
			}
		}
    }  
    /**
     * <p><b>Title:</b> getLaunchscriptSummaryRows</p>
     * <p><b>Summary:</b> To get Launchscript summary in dhtmlx rows  form</p>
     * <p><b>Usage:</b> Container.getLaunchscriptSummaryRows();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */     
    public Rows getLaunchscriptSummaryRows(){
        TemplateTable summarydata = DogetPostSelect(summarycol,summarysqldatatype,LaunchscriptFilter,false); 
		ArrayList<String> chartlist = tu.getChartSelectColumns("Launchscript"); 
		Rows rowslist = tu.getXMLSummaryRows(summarydata,summarycolcaption);
		ArrayList userdatalist =   rowslist.getUserdata();
		userdatalist.add(new Userdata("charts",chartlist));
		
		for (int i = 0; i < chartlist.size(); i++) {
			String chartname = chartlist.get(i);
			ArrayList chartproperty = tu.getChartPropertyJSON("Launchscript", summarydata,chartname);
			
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
     * <p><b>Title:</b> getLaunchscriptRows</p>
     * <p><b>Summary:</b> To get Launchscript main rows in dhtmlx rows form</p>
     * <p><b>Usage:</b> Container.getLaunchscriptRows();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */  
    public Rows getLaunchscriptRows(){
        TemplateTable maindata = DogetPostSelect(maincol,mainsqldatatype,LaunchscriptFilter,false); 		
        return tu.getXMLRows(maindata, "Launchscript",codeLaunchscriptlist, propLaunchscriptlist, relationLaunchscriptlist, maincolcaption, maindatadomain,getGroupuser());               		  
    }  
    /**
     * <p><b>Title:</b> getLaunchscriptForm</p>
     * <p><b>Summary:</b> To get Launchscript main Form in dhtmlx items form</p>
     * <p><b>Usage:</b> Container.getLaunchscriptForm();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Items data in json format</p> 
     */   
    public Items getLaunchscriptForm(){
        TemplateTable maindata = DogetPostSelect(maincol,mainsqldatatype,LaunchscriptFilter,true);
        return tu.getXMLForm(maindata, "Launchscript", codeLaunchscriptlist, propLaunchscriptlist, relationLaunchscriptlist, maincolcaption, maindatadomain, mainformfields,getGroupuser(),getRelationFilters()); 
    }   
    /**
     * <p><b>Title:</b> getLaunchscriptRowModified</p>
     * <p><b>Summary:</b> To get modfied Launchscript row in dhtmlx rows form</p>
     * <p><b>Usage:</b> Container.getLaunchscriptRowModified();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */  
    public Rows getLaunchscriptRowModified(){
        return tu.getXMLRows(this.maindata, "Launchscript", codeLaunchscriptlist, propLaunchscriptlist, relationLaunchscriptlist, maincolcaption, maindatadomain,getGroupuser()); 
    }        
    /**
     * <p><b>Title:</b> getLaunchscriptRowUpdated</p>
     * <p><b>Summary:</b> To get updated Launchscript row in dhtmlx rows form</p>
     * <p><b>Usage:</b> Container.getLaunchscriptRowUpdated();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */      
    public Rows getLaunchscriptRowUpdated(){
        Rows rows = null;
        UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
        String upsql="update table_Launchscript set "+updatedata.getSet()+" where objid=? and groupuser=?";        
        TemplateTable tt = tu.getResultSet(upsql, updatedata.getValues());
        if(tt.getRowCount()>0)
            rows = tu.getDeletedRows(getParentobjid());
        else
            rows = tu.getDeletedRows("-1");
        return rows;
    } 
    /**
     * <p><b>Title:</b> getLaunchscriptRowDeleted</p>
     * <p><b>Summary:</b> To get deleted Launchscript row in dhtmlx rows form</p>
     * <p><b>Usage:</b> Container.getLaunchscriptRowDeleted();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */      
    public Rows getLaunchscriptRowDeleted(){
        Rows rows = null;
        if(DogetPostDelete(childtabs))
            rows = tu.getDeletedRows(getParentobjid());
        else
            rows = tu.getDeletedRows("-1");
        return rows;
    }     
   /**
    * <p><b>Title:</b> postLaunchscriptContainer</p>
    * <p><b>Summary:</b> To post all container's XML data into database</p>
    * <p><b>Usage:</b> Container.postLaunchscriptContainer();</p>
    * <p><b>Argument:</b> none</p>
    * <p><b>Response Value:</b> void</p> 
    */   
    public void postLaunchscriptContainer() throws DaoException{
		if (TemplateUtility.isEmptyValue(getMainxml()) || !DogetPostInsert())
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
    }  
    
    /**
     * <p><b>Title:</b> getLaunchscriptByFilter</p>
     * <p><b>Summary:</b> get Launchscript rows for given filter condition</p>
     * <p><b>Usage:</b> Container.getLaunchscriptByFilter();</p>
     * <p><b>Argument:</b> none</p>
     * <p><b>Response Value:</b> dhtmlx Rows data in json format</p> 
     */
    public Rows getLaunchscriptByFilter(){
    	FilterData filterdata = new FilterData(getFilters());
    	String filter = " groupuser='"+getGroupuser()+"'"; 
    	if(!TemplateUtility.isEmptyValue(getFilters()))
    		filter+=" and ("+filterdata.getWhere()+")";
    	String sql = "select * from table_Launchscript where "+filter;
    	TemplateTable tt = tu.getResultSet(sql, filterdata.getValues());
    	return tu.getXMLFilterRows(tt, "Launchscript", codeLaunchscriptlist, propLaunchscriptlist, relationLaunchscriptlist, maincol, 
    			maincolcaption, maindatadomain, getGroupuser());	
    }    
    
}
