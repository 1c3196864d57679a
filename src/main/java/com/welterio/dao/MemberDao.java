package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.MemberImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class MemberDao extends MemberImpl {
	Map<String,Cookie> cookies ;
	 Map<String, String> userdata; 
	 private String[] childtabs={"member,"};	
	 // Main Select grid column list.
	
	private String[] maincol = { "objid","","", "name", "sprintrole",
			"percenttime", "hourlyrate", "resourcetype", "startdate",
			"enddate", "holidayhours", "vacationtime", "status",
			"totalhrs", "resourcecost" };
	private String[] maincolcaption = { "","AssignTo","Project", "Name", "Role", "Percentage (%)",
			"Hourly Rate", "Resource Type", "Start Date", "End Date",
			"Holiday Hrs","Vacation Hrs", "Status",  "Total Hrs",
			"Resource Cost" };

	// Provide SQL data type for each column. e.g. varchar , int ,number . For
	// date type use default format

	private String[] mainsqldatatype = { DataType.VARCHAR, DataType.INTEGER,DataType.INTEGER, DataType.VARCHAR,
			DataType.VARCHAR, DataType.VARCHAR,
			DataType.NUMBER, DataType.VARCHAR, DataType.DATE, DataType.DATE,
			DataType.INTEGER,DataType.INTEGER, DataType.VARCHAR, 
			DataType.INTEGER, DataType.INTEGER};

	// Form field type for each column e.g. combo, calendar, input, input etc.
	
	private String[] mainformfields = { "input","input","input", "input",
			"combo", "combo", "input", "input", "calendar", "calendar",
			"input","input", "input", "input", "input" };

	// Data domains for each column.
	private String[] maindatadomain = {"Int_t","Int_t","Int_t", "String100_t", "Type_t", "Type_t",
			"Float_t", "Type_t", "Date_t", "Date_t","Number_t","Number_t", "Status_t", "Number_t",
			"Number_t" };

	// Summary select Select grid column list
	private String[] summarycol = { "name", "totalhrs", "resourcecost" };

	// Summary selectGrid column captions
	private String[] summarycolcaption = { "Name", "Total Hrs", "Resource Cost" };

	// Summary selectGrid column SQL type list
	private String[] summarysqldatatype = { DataType.VARCHAR, DataType.INTEGER,
			DataType.INTEGER };

	
	
	// Container property, code, and relation entity lists.
	
	private String[] propMemberlist = { "sprintrole", "percenttime", "resourcetype","status" };
	private String[] codeMemberlist = {  };
	private String[] relationMemberlist = {"",""};
	
	  public MemberDao(UriInfo req,HttpHeaders headers)throws AuthenticationException{

			setObject("Member");
			ACONST.GENERATE_LOG=!tu.isEmptyValue(req.getQueryParameters().getFirst("generate_log"));

			if(!tu.isEmptyValue(req.getPathParameters().getFirst("id")))	
				setParentobjid(req.getPathParameters().getFirst("id").replace("", ""));
			else
			setSearchdata("");

			if(!tu.isEmptyValue(req.getQueryParameters().getFirst("token"))){
				setToken(req.getQueryParameters().getFirst("token"));
				//VALIDATE USER TOKEN

				userdata = ServiceManager.verifyUserToken(getToken());

			}
			if(userdata==null || userdata.isEmpty())
				throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());

			groupuser = userdata.get("groupuser");
			username = userdata.get("username");
			admingroup = userdata.get("admingroup");

			if(!tu.isEmptyValue(req.getQueryParameters().getFirst("pagesize")))	
				setPagesize(Integer.parseInt(req.getQueryParameters().getFirst("pagesize")));
			if(!tu.isEmptyValue(req.getQueryParameters().getFirst("page")))	
				setPage(Integer.parseInt(req.getQueryParameters().getFirst("page")));
			if(!tu.isEmptyValue(req.getQueryParameters().getFirst("X-Forwarded-For")))	
				setClientip(req.getQueryParameters().getFirst("X-Forwarded-For"));
			if(!tu.isEmptyValue(req.getQueryParameters().getFirst("filters"))){
				setFilters(req.getQueryParameters().getFirst("filters"));
				if(req.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001')))
					setSearchdata(req.getQueryParameters().getFirst("filters"));      			
			}
			if(!tu.isEmptyValue(req.getQueryParameters().getFirst("relationfilter")))
				setRelationFilters(req.getQueryParameters().getFirst("relationfilter"));      			
			if(!tu.isEmptyValue(req.getQueryParameters().getFirst("data")))	
				setData(req.getQueryParameters().getFirst("data"));
			if(ACONST.GENERATE_LOG){
				logger.info("getPathParameters="+req.getPathParameters().values());
				logger.info("getQueryParameters="+req.getQueryParameters().values());
				logger.info("User Data="+userdata.toString());
			}


					cookies = headers.getCookies();

			        if(!tu.isEmptyValue(getSearchdata()) && !groupuser.equals(admingroup)){

			        	setSearchdata(getSearchdata()+'\u0002'+"groupuser"+'\u0001'+"=" +'\u0001'+getGroupuser());
			        }
	  }

	
	
	public void setPostXml(String postxml) throws DaoException {

		if (tu.isEmptyValue(postxml)) 
			throw new DaoException("ERROR: " + "Post XML Is null or empty");

		if(!postxml.contains("<?xml"))
			throw new DaoException("ERROR: " + "Please provide xml document header at the begining of each entity in the POST XML body.");


		String[] xmlarr = postxml.split("<\\?xml");

		for (String xmlentity : xmlarr) {
			String xml = "";

			if (xmlentity.toLowerCase().contains("<member>")) {
				xml = xmlentity.replace("<?", "");
				setMainxml("<?xml" + xml);
				if (ACONST.GENERATE_LOG)
					logger.info("Setting Main XML=" + getMainxml());
			}
		}
	}

	
	public Rows getMemberSummaryRows() {
  	  TemplateTable tabledata = DogetPostSelect(summarycol, summarysqldatatype, MemberFilter, false);
  	  ArrayList<String> chartcolumns=tu.getChartSelectColumns("Member");
  	  Rows xmlSummaryRows = tu.getXMLSummaryRows(tabledata, summarycolcaption);
  		 ArrayList<Userdata> userdata =xmlSummaryRows.getUserdata();
  		  
  		userdata.add(new Userdata("charts",chartcolumns));
  		//ADD User data into XMLRows to plot chart.
  		for (String column:chartcolumns)
  		{
  			ArrayList<String> chart=tu.getChartPropertyJSON("Member",tabledata,column);
  		    //chart[0] contains the chart property and chart[1] contains the data
  			ArrayList<String> chartjson=new ArrayList<String>();
  			chartjson.add(chart.get(0));
  			userdata.add(new Userdata(column+".chart",chartjson));
  			ArrayList<String> datajson=new ArrayList<String>();
  			datajson.add(chart.get(1));
  			userdata.add(new Userdata(column+".data",datajson));
  		}
  		xmlSummaryRows.setUserdata(userdata);
  		return xmlSummaryRows;
    }
	

	public Rows getMemberRows() {

		TemplateTable tabledata = DogetPostSelect(maincol, mainsqldatatype, MemberFilter, false);

	return tu.getXMLRows(tabledata, "Member", codeMemberlist, propMemberlist, relationMemberlist, maincolcaption, maindatadomain,getGroupuser());
	}

	
	public Items getMemberForm() {

		TemplateTable tabledata = DogetPostSelect(maincol, mainsqldatatype, MemberFilter, true);
		
		return tu.getXMLForm(tabledata, "Member", codeMemberlist, propMemberlist, relationMemberlist, maincolcaption, maindatadomain, mainformfields, getGroupuser(),getRelationFilters());
	}	

	public Rows getMemberRowModified() {

		
		return tu.getXMLRows(this.maindata, "Member", codeMemberlist, propMemberlist, relationMemberlist, maincolcaption, maindatadomain,getGroupuser());
	}	

	public Rows getMemberRowUpdated() 	{

    	Rows xmldata = null;
    	UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
    	String sql = "update table_Member set "+
                    updatedata.getSet() + " where objid=? and groupuser=?";
           
    	TemplateTable tabledata =tu.getResultSet(sql, updatedata.getValues());
    	
    	if (tabledata.getRowCount()>0){
    		xmldata = tu.getDeletedRows(getParentobjid());
    	}
    	else
        	xmldata = tu.getDeletedRows("-1");
		
	return xmldata;

	} 
    
    
    
	public Rows getMemberRowDeleted()	{

    	Rows xmldata = null;
      
    	if (DogetPostDelete(childtabs))
    		xmldata = tu.getDeletedRows(getParentobjid());
    	else
        	xmldata = tu.getDeletedRows("-1");
    
		return xmldata;
	}
	  
	  

	
	
	// Code for post data implementation
	
	public void postMemberContainer() throws DaoException {
		
		if (tu.isEmptyValue(getMainxml()) || !DogetPostInsert())
		  throw new DaoException("ERROR: " + "Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		
	}
	
	  public Rows getMemberByFilter(){
	  FilterData filterdata = new FilterData(getFilters());
	  String sql="";
      String filter= " groupuser='"+getGroupuser()+"'"; 
	  if(!tu.isEmptyValue(getFilters()))
	  filter+=" and ("+filterdata.getWhere()+")";
	  sql="select * from table_Member where "+filter; 
      TemplateTable tabledata = tu.getResultSet(sql, filterdata.getValues());
      return tu.getXMLFilterRows(tabledata, "Member", codeMemberlist, propMemberlist, relationMemberlist, maincol, maincolcaption, maindatadomain,getGroupuser());
     	 
	  }

}
