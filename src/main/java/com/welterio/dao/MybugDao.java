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

import com.welterio.bean.MybugImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class MybugDao extends MybugImpl{
	Map<String, Cookie> cookies;
	Map<String,String> userdata;
	private String[] deletetabs=new String[]{""};
	private String[] childtabs=new String[]{""};
	private String[] childtabnames=new String[]{""};	
	private String[] maincol=new String[]{"objid","name","note","status","createdby","creationdate","type","priority","severity","","",};
	private String[] maincolcaption=new String[]{"","Name","Note","Status","Created By","Creation Date","Type","Priority","Severity","Scenerio","Assign To",};
	private String[] mainsqldatatype=new String[]{DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.DATE,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.RAW,DataType.RAW,};
	private String[] mainformfields=new String[]{"input","input","input","combo","input","calendar","combo","combo","combo","input","input",};			
	private String[] maindatadomain=new String[]{"Int_t","Name_t","String4000_t","Status_t","String100_t","Date_t","Type_t","Type_t","Type_t","","",};
	private String[] maincolsearch=new String[]{"#text_filter,#text_filter,#text_filter,#select_filter,#text_filter,#text_filter,#select_filter,#select_filter,#select_filter,,",};
	
	private String[] summarycol=new String[]{"name",};
	private String[] summarycolcaption=new String[]{"Name",};
	private String[] summarysqldatatype=new String[]{DataType.VARCHAR,};
	private String[] summarydatadomain=new String[]{"Name_t",};
	
	private String[] reportcol=new String[]{"objid","name",};
	private String[] reportcolcaption=new String[]{"","Name",};
	private String[] reportsqldatatype=new String[]{DataType.VARCHAR,DataType.VARCHAR,};
	private String[] reportdatadomain=new String[]{"","Name_t",};
	
	private String[] searchcol=new String[]{"objid","note","status","createdby","creationdate","type","priority","severity","name",};
	private String[] searchcolcaption=new String[]{"","Note","Status","Created By","Creation Date","Type","Priority","Severity","Name",};
	private String[] searchcoltype=new String[]{"integer","text","select","text","date","select","select","select","text",};
	private String[] searchdatadomain=new String[]{"","String4000_t","Status_t","String100_t","Date_t","Type_t","Type_t","Type_t","Name_t",};
	
	private String[] propMybuglist=new String[]{"status","type","priority","severity",};
	private String[] codeMybuglist=new String[]{};	
	private String[] relationMybuglist=new String[]{""};
	
	public MybugDao(UriInfo uriInfo,HttpHeaders httpHeader)throws AuthenticationException{
		super();	
		setObject("Mybug");
		ApplicationConstants.GENERATE_LOG=!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));
		
		if(!TemplateUtility.isEmptyValue(uriInfo.getPathParameters().getFirst("id")))
			setParentobjid(uriInfo.getPathParameters().getFirst("id").replace("", ""));			
		else
			setSearchdata("");
		
	
		if(!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("token"))){
			setToken(uriInfo.getQueryParameters().getFirst("token"));
			userdata=ServiceManager.verifyUserToken(getToken());
		}
	
		if(userdata==null||userdata.isEmpty()){
			throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());				
		}
		//set user data
		this.groupuser	=userdata.get("groupuser");
		this.username	=userdata.get("username");	
		this.admingroup	=userdata.get("admingroup");
				
		if(!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("pagesize")))
			setPagesize(Integer.parseInt(uriInfo.getQueryParameters().getFirst("pagesize")));
		if(!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("page")))
			setPage(Integer.parseInt(uriInfo.getQueryParameters().getFirst("page")));
			
		if(!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("X-Forwarded-For")))
			setClientip(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"));		
			
		//-Filter-
		if(!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("filters"))){
			setFilters(uriInfo.getQueryParameters().getFirst("filters"));
			if(uriInfo.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001'))){
				setSearchdata(uriInfo.getQueryParameters().getFirst("filters"));
			}
		}
		if(!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("relationfilter")))
			setRelationFilters(uriInfo.getQueryParameters().getFirst("relationfilter"));
			
		//-get requested rowdata-
		if(!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("data")))
			setData(uriInfo.getQueryParameters().getFirst("data"));
				
		//**Debug section for development use**
		if(ApplicationConstants.GENERATE_LOG){
			logger.info("getPathParameters="+uriInfo.getPathParameters().values());			
			//the token is left out of the log
			Map<String,List<String>> loggedParams=new LinkedHashMap<String,List<String>>(uriInfo.getQueryParameters());
			loggedParams.remove("token");
			logger.info("getQueryParameters="+loggedParams.values());
			logger.info("User Data="+userdata.toString());
		}
		
		cookies	=httpHeader.getCookies();			
		//restricting search results to their user data
		if(!TemplateUtility.isEmptyValue(getSearchdata())){			
			// data is allowed for admin as well
			if(!groupuser.equals(admingroup)){
				setSearchdata(getSearchdata()+Character.toString('\u0002')+"groupuser"+Character.toString('\u0001')+"="+Character.toString('\u0001')+getGroupuser());
			}
		}
	}
	
	public void setPostXml(String inputXml)throws DaoException{
		if(TemplateUtility.isEmptyValue(inputXml))throw new DaoException("ERROR: Post XML Is null or empty");
		if(!inputXml.contains("<?xml"))throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		String[] xmls=inputXml.split("<\\?xml");
		String temp="";
		for(String s : xmls){
				if(s.toLowerCase().contains(("<mybug>"))){
				temp		=s.replace("<?","");
				setMainxml("<?xml"+temp);//add xml document open tag for parser
				if(ApplicationConstants.GENERATE_LOG)logger.info("Setting Main XML="+getMainxml());
			}
		}
	}
	
	public Rows getMybugSummaryRows(){
		TemplateTable table=DogetPostSelect(summarycol,summarysqldatatype,MybugFilter);
		ArrayList<String> chartselectedcol=tu.getChartSelectColumns("Mybug");
		//generate Rows from tampletable
		Rows rows=tu.getXMLSummaryRows(table,summarycolcaption);
		//add chart userdata
		ArrayList<Userdata> userdata=rows.getUserdata();
		Userdata d=new Userdata("charts", chartselectedcol);
		userdata.add(d);			
		//add chart options & data
		for(String col : chartselectedcol){
			ArrayList<String> chartproperty=tu.getChartPropertyJSON("Mybug",table,col);
			ArrayList<String> chartoption=new ArrayList<String>();
			chartoption.add(chartproperty.get(0));
			d=new Userdata(col+".chart", chartoption);
			userdata.add(d);
			ArrayList<String> data=new ArrayList<String>();
			data.add(chartproperty.get(1));
			d=new Userdata(col+".data", data);
			userdata.add(d);
		}
		rows.setUserdata(userdata);
		return rows;		
	}
	
	public Rows getMybugRows(){
		TemplateTable table=DogetPostSelect(maincol,mainsqldatatype,MybugFilter);
		//generate Rows from tampletable
		return tu.getXMLRows(table,"Mybug",codeMybuglist,propMybuglist,relationMybuglist,maincolcaption,maindatadomain,getGroupuser());
	}

	public Items getMybugForm(){
		TemplateTable table=DogetPostSelect(maincol,mainsqldatatype,MybugFilter);
		//generate xml type Row from tampletable
		return  tu.getXMLForm(table,"Mybug",codeMybuglist,propMybuglist,relationMybuglist,maincolcaption,maindatadomain,mainformfields,getGroupuser(),getRelationFilters());		
	}
	
	public Rows getMybugRowModified(){
		return tu.getXMLRows(maindata,"Mybug",codeMybuglist,propMybuglist,relationMybuglist,maincolcaption,maindatadomain,getGroupuser());
	}

	public Rows getMybugRowUpdated(){	
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String sql="update table_Mybug"+
				   " set "+updatedata.getSet()+
				   " where objid=?"+
				   " and groupuser=?";
		
		Rows rows;
		if(tu.getResultSet(sql, updatedata.getValues()).getRowCount()>0)
			rows=tu.getDeletedRows(getParentobjid());//return updated parentobject id
		else 
			rows=tu.getDeletedRows("-1");// return -1 as response indicating failure
		
		return rows;
	}

	public Rows getMybugRowDeleted(){
		Rows rows;
		if(DogetPostDelete(childtabs))
			rows=tu.getDeletedRows(getParentobjid());//return deleted parentobject id
		else 
			rows=tu.getDeletedRows("-1");// return -1 as response indicating failure			
		
		return rows;		
	}
	
	public void postMybugContainer()throws DaoException{
		if(!TemplateUtility.isEmptyValue(getMainxml())){
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
		}else throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
			
	}
	public Rows getMybugByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		String whereClause=" groupuser='"+ getGroupuser() +"'";
		if(!TemplateUtility.isEmptyValue(getFilters())){
			whereClause+=" and ("+filterdata.getWhere()+")";
		}
		String sql="select * from table_Mybug where "+whereClause;
		TemplateTable table=tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(table,"Mybug",codeMybuglist,propMybuglist,relationMybuglist, maincol, maincolcaption, maindatadomain, getGroupuser());
	}
}
