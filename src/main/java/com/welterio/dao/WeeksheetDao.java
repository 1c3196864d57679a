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

import com.welterio.bean.WeeksheetImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class WeeksheetDao extends WeeksheetImpl {
	Map<String,Cookie> cookies;
	Map<String,String> userdata;
	private String[] deletetabs = new String[]{""};	
	private String[] childtabs = new String[]{""};
	private String[] childtabnames = new String[]{""};	

	/*-------------List of columns over the main table-----------------------*/	
	private String[] maincol = new String[]{	"objid"
	,"" 
	,"name" 
	,"lastname" 
	,"loginname" 
	,"" 
	,"startdate" 
	,"enddate" 
	,"totaltime" 
	,"" 
	
	};
	private String[] maincolcaption = new String[]{""
	,"TestUser"
	,"Name"
	,"Last Name"
	,"Login"
	,"Login"
	,"Start Date"
	,"End Date"
	,"Total Hours"
	,"User Id" 
	};

	private String[] mainsqldatatype = new String[]{DataType.VARCHAR
	,DataType.INTEGER
	,DataType.VARCHAR
	,DataType.VARCHAR
	,DataType.VARCHAR
	,DataType.VARCHAR
	,DataType.DATE
	,DataType.DATE
	,DataType.NUMBER
	,DataType.RAW
	};
	private String[] mainformfields = new String[]{"input"
	,"input"
	,"input"
	,"input"
	,"input"
	,"input"
	,"input"
	,"input"
	,"input"
	,"input"
	};
	private String[] maindatadomain = new String[]{"Int_t"
	,"Int_t"
	,"Name_t"
	,"Name_t"
	,"Name_t"
	,"Name_t"
	,"Date_t"
	,"Date_t"
	,"Double_t"
	,""
	};
	private String[] maincolsearch = new String[]{"#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#numeric_filter,#text_filter"	
	};
	
	
	/*------------List of columns for Summary------------*/
	private String[] summarycol = new String[]{	"name"
	};
	
	private String[] summarycolcaption = new String[]{	"Name"
	};
	private String[] summarysqldatatype = new String[]{DataType.VARCHAR
	};
	private String[] summarydatadomain = new String[]{	"Name_t"
	};	
	
	/*------------List of columns for reports-----------*/	

	
	private String[] reportcol = new String[]{	"objid"
	,"name" 
	,"lastname" 
	,"loginname" 
	,"" 
	,"startdate" 
	,"enddate" 
	,"totaltime" 
	,"" 
	};
	private String[] reportcolcaption = new String[]{	""
	,"Name"
	,"Last Name"
	,"Login"
	,"Login"
	,"Start Date"
	,"End Date"
	,"Total Hours"
	,"User Id" 
	};
	

	private String[] reportsqldatatype = new String[]{DataType.VARCHAR
	,DataType.VARCHAR
	,DataType.VARCHAR
	,DataType.VARCHAR
	,DataType.VARCHAR
	,DataType.DATE
	,DataType.DATE
	,DataType.NUMBER
	,DataType.RAW
	};
	private String[] reportdatadomain = new String[]{""
	,"Name_t"
	,"Name_t"
	,"Name_t"
	,"Name_t"
	,"Date_t"
	,"Date_t"
	,"Double_t"
	,""
	};

	
	/*-------------- List of columns For the Search page --------------*/
	private String[] searchcol = new String[]{"objid"
	,"name" 
	,"lastname" 
	,"loginname" 
	,"" 
	,"startdate" 
	,"enddate" 
	,"totaltime" 
	,"" 
	};
	private String[] searchcolcaption = new String[]{	""
	,"Name"
	,"Last Name"
	,"Login"
	,"Login"
	,"Start Date"
	,"End Date"
	,"Total Hours"
	,"User Id" 
	};
	
	private String[] searchcoltype = new String[]{"integer"
	,"text"
	,"text"
	,"text"
	,"text"
	,"calendar"
	,"calendar"
	,"integer"
	,"text" 	
	};
	
	
	private String[] searchdatadomain = new String[]{""
	,"Name_t"
	,"Name_t"
	,"Name_t"
	,"Name_t"
	,"Date_t"
	,"Date_t"
	,"Double_t"
	,""
	};

	/*--------------------- List of columns on the detail page ------------------*/
	private String[] propWeeksheetlist = new String[]{};		
	private String[] codeWeeksheetlist = new String[]{};
	private String[] relationWeeksheetlist = new String[]{"testuser:weeksheet2testuser:hiddin:table_testuser u,table_week w,table_company c,table_totaltime t@w.objid=t.objid(+) and nvl(t.timesheet2testuser,u.objid)=u.objid and u.testuser2company=c.objid and  w.startdate between sysdate -30 and sysdate+60 order by u.name, w.startdate"};

	
	/*----------------------------Add custom code below---------------------------*/
	


public void setPostXml(String postdata) throws DaoException{
	if (tu.isEmptyValue(postdata)){
		throw new DaoException("ERROR: Post XML Is null or empty");
	}else if (!postdata.contains("<?xml")){
		throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
	}
	String[] xmlsplit = postdata.split("<\\?xml");
	for (String s : xmlsplit){
		if (s.toLowerCase().contains("<weeksheet>")){
			setMainxml("<?xml" + s.replace("<?", ""));
			if (ACONST.GENERATE_LOG)logger.info("Setting Main XML="+getMainxml());	
		}

	}
}

	public WeeksheetDao(UriInfo uriinfo, HttpHeaders headers) throws AuthenticationException {
		super();
		this.setObject("Weeksheet");
		ACONST.GENERATE_LOG = !tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("generate_log"));	

		if (!tu.isEmptyValue(uriinfo.getPathParameters().getFirst("id"))){
			setParentobjid(uriinfo.getPathParameters().getFirst("id").replace("", ""));
		}		
		else {
			setSearchdata("");
		}

		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("token"))){
			this.setToken(uriinfo.getQueryParameters().getFirst("token"));
			userdata =  ServiceManager.verifyUserToken(this.getToken());
		}

				
		if (userdata!=null && !userdata.isEmpty()){
			this.groupuser = userdata.get("groupuser");
			this.username = userdata.get("username");
		}else{
			throw new AuthenticationException("Authentication Failed for user="+this.username +" Token ="+this.getToken());
		}
		

		//Add base table column parameters in the searchdata
		this.setSearchdata(this.getSearchdata()+"groupuser"+'\u0001'+"="+'\u0001'+this.getGroupuser());
		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("pagesize"))) {
			this.setPagesize(Integer.parseInt(uriinfo.getQueryParameters().getFirst("pagesize")));
		}		
		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("page"))) {
			this.setPage(Integer.parseInt(uriinfo.getQueryParameters().getFirst("page")));
		}	

		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"))) {
			this.setClientip(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"));
		}		

		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("filters"))) {
			this.setFilters(uriinfo.getQueryParameters().getFirst("filters"));
			if (uriinfo.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001'))){
				this.setSearchdata(uriinfo.getQueryParameters().getFirst("filters")+'\u0002'+"groupuser"+'\u0001'+"="+'\u0001'+this.getGroupuser());
			}
		}

		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("relationfilter"))) {
			this.setRelationFilters(uriinfo.getQueryParameters().getFirst("relationfilter"));
		}
		
		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("data"))) {
			this.setData(uriinfo.getQueryParameters().getFirst("data"));
		}
		if (ACONST.GENERATE_LOG){
			logger.info("getPathParameters="+uriinfo.getPathParameters().values());
			logger.info("getQueryParameters="+uriinfo.getQueryParameters().values());
			
			logger.info("User Data="+this.userdata.toString());		
		}

		cookies = headers.getCookies();
	}
		
	public Rows getWeeksheetSummaryRows() {
		TemplateTable ttable = DogetPostSelect(summarycol,summarysqldatatype,WeeksheetFilter);
		ArrayList<String> chartcols = tu.getChartSelectColumns("Weeksheet");
		Rows rows = tu.getXMLSummaryRows(ttable,this.summarycolcaption);

		//<userdata name="charts">
		ArrayList<Userdata> udata = (ArrayList<Userdata>)rows.getUserdata();
		udata.add(new Userdata("charts", chartcols));

		//<userdata name="objid.chart">
		//<userdata name="objid.data">
		for (String c : chartcols){
			ArrayList<String> chartproperty = (ArrayList<String>)tu.getChartPropertyJSON("Weeksheet",ttable,c);
			ArrayList<String> chartprop = new ArrayList<String>();
			chartprop.add(chartproperty.get(0));
			udata.add(new Userdata(c+".chart", chartprop));	
			
			ArrayList<String> chartdata = new ArrayList<String>();
			chartdata.add(chartproperty.get(1));		
			udata.add(new Userdata(c+".data", chartdata));	
			
		}
		
		rows.setUserdata(udata);	
		return rows;		
	}	
	/*---------------- Standard Rows list from main table --------------*/	
	public Rows getWeeksheetRows() {
		TemplateTable ttable = DogetPostSelect(maincol,mainsqldatatype,WeeksheetFilter);
		
		return tu.getXMLRows(ttable,"Weeksheet",codeWeeksheetlist,propWeeksheetlist,relationWeeksheetlist,maincolcaption,maindatadomain,getGroupuser());
	}
	
	public Items getWeeksheetForm() {
		TemplateTable ttable = DogetPostSelect(maincol,mainsqldatatype,WeeksheetFilter);
		
		return tu.getXMLForm(ttable,"Weeksheet",codeWeeksheetlist,propWeeksheetlist,relationWeeksheetlist,maincolcaption,maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
	}
	
	public Rows getWeeksheetRowModified(){
		return tu.getXMLRows(maindata,"Weeksheet",codeWeeksheetlist,propWeeksheetlist,relationWeeksheetlist,maincolcaption,maindatadomain,getGroupuser());
	}
	/*-----------Returns updated rows, need to send update SQL string of string variables--------------*/
	public Rows getWeeksheetRowUpdated(){
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String updatesql = "update table_Weeksheet set "+updatedata.getSet()+" where objid=? and groupuser=?";
		Rows rd = null;
		TemplateTable ttable = tu.getResultSet(updatesql, updatedata.getValues());
		if(ttable.getRowCount()>0)
		{
			rd = tu.getDeletedRows(getParentobjid());
		}else
		{
			rd = tu.getDeletedRows("-1");
		}
		return rd;
	}
	/*-----------Returns the Deleted Row only. Need to send total tab numbers--------------*/
	public Rows getWeeksheetRowDeleted(){
		Rows rd = null;
		if(DogetPostDelete(childtabs))
		{
			rd = tu.getDeletedRows(getParentobjid());
		}else
		{
			rd = tu.getDeletedRows("-1");
		}

		return rd;
	}	

	/*------------Posting this POST for another child table-------------*/
	public void postWeeksheetContainer() throws DaoException{
		if (!tu.isEmptyValue(getMainxml())){
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());	
		}else{
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}
	}
	

	public Rows getWeeksheetByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		String filter = " groupuser='"+this.getGroupuser()+"'";	
		if (!tu.isEmptyValue(this.getFilters())){
			filter += " and ("+ filterdata.getWhere()+")";
		}
		String querystring = "select * from table_Weeksheet where "+filter;
		
	
		TemplateTable ttable = tu.getResultSet(querystring, filterdata.getValues());
		
		return tu.getXMLFilterRows(ttable,"Weeksheet",codeWeeksheetlist,propWeeksheetlist,relationWeeksheetlist,maincol,maincolcaption,maindatadomain,getGroupuser());
	}	
	

}
