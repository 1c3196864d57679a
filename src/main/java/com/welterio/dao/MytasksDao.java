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

import com.welterio.bean.MytasksImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class MytasksDao extends MytasksImpl{
	Map<String, Cookie> cookies;
	Map<String,String> userdata;
	private String[] maincol=new String[]{"objid","name","note","status","createdby","creationdate","type","priority","estimatedhr","mytasks2sprint",};
	private String[] maincolcaption=new String[]{"","Name","Note","Status","Created By","Creation Date","Type","Priority","Estimated Hr","Sprint",};
	private String[] mainsqldatatype=new String[]{DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.DATE,DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,};
	private String[] mainformfields=new String[]{"input","input","input","combo","input","calendar","combo","combo","input","input",};			
	private String[] maindatadomain=new String[]{"Int_t","Name_t","String4000_t","Status_t","String100_t","Date_t","Type_t","Type_t","Int_t","Int_t",};
	
	private String[] summarycol=new String[]{"name","status",};
	private String[] summarycolcaption=new String[]{"Name","Status",};
	private String[] summarysqldatatype=new String[]{DataType.VARCHAR,DataType.VARCHAR,};
	
	private String[] propMytaskslist=new String[]{"status","type","priority",};
	private String[] codeMytaskslist=new String[]{};	
	private String[] relationMytaskslist=new String[]{""};
	
	public MytasksDao(UriInfo uriInfo,HttpHeaders httpHeader)throws AuthenticationException{
		super();	
		setObject("Mytasks");
		ApplicationConstants.GENERATE_LOG=!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));
		
		if(!TemplateUtility.isEmptyValue(uriInfo.getPathParameters().getFirst("id")))
			setParentobjid(uriInfo.getPathParameters().getFirst("id"));			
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
				if(s.toLowerCase().contains(("<mytasks>"))){
				temp		=s.replace("<?","");
				setMainxml("<?xml"+temp);//add xml document open tag for parser
				if(ApplicationConstants.GENERATE_LOG)logger.info("Setting Main XML="+getMainxml());
			}
		}
	}
	
	public Rows getMytasksSummaryRows(){
		TemplateTable table=DogetPostSelect(summarycol,summarysqldatatype,MytasksFilter,false);
		ArrayList<String> chartselectedcol=tu.getChartSelectColumns("Mytasks");
		//generate Rows from tampletable
		Rows rows=tu.getXMLSummaryRows(table,summarycolcaption);
		//add chart userdata
		ArrayList<Userdata> userdata=rows.getUserdata();
		Userdata d=new Userdata("charts", chartselectedcol);
		userdata.add(d);			
		//add chart options & data
		for(String col : chartselectedcol){
			ArrayList<String> chartproperty=tu.getChartPropertyJSON("Mytasks",table,col);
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
	
	public Rows getMytasksRows(){
		TemplateTable table=DogetPostSelect(maincol,mainsqldatatype,MytasksFilter,false);
		//generate Rows from tampletable
		return tu.getXMLRows(table,"Mytasks",codeMytaskslist,propMytaskslist,relationMytaskslist,maincolcaption,maindatadomain,getGroupuser());
	}

	public Items getMytasksForm(){
		TemplateTable table=DogetPostSelect(maincol,mainsqldatatype,MytasksFilter,true);
		//generate xml type Row from tampletable
		return  tu.getXMLForm(table,"Mytasks",codeMytaskslist,propMytaskslist,relationMytaskslist,maincolcaption,maindatadomain,mainformfields,getGroupuser(),getRelationFilters());		
	}
	
	public Rows getMytasksRowModified(){
		return tu.getXMLRows(maindata,"Mytasks",codeMytaskslist,propMytaskslist,relationMytaskslist,maincolcaption,maindatadomain,getGroupuser());
	}

	public Rows getMytasksRowUpdated(){	
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String sql="update table_Mytasks"+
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
	
	public void postMytasksContainer()throws DaoException{
		if(!TemplateUtility.isEmptyValue(getMainxml())){
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
		}else throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
			
	}
	public Rows getMytasksByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		String whereClause=" groupuser='"+ getGroupuser() +"'";
		if(!TemplateUtility.isEmptyValue(getFilters())){
			whereClause+=" and ("+filterdata.getWhere()+")";
		}
		String sql="select * from table_Mytasks where "+whereClause;
		TemplateTable table=tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(table,"Mytasks",codeMytaskslist,propMytaskslist,relationMytaskslist, maincol, maincolcaption, maindatadomain, getGroupuser());
	}
}
