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

import com.welterio.bean.JobrunImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class JobrunDao extends JobrunImpl{
	Map<String,Cookie> cookies;
	Map<String,String> userdata;
	
	private String[] childtabs={""};
	//********************************************************
	private String[] maincol={"objid","","name","page","browsers","env",
			"datasetextension","overrideattributes","groupbythread","baseurl","jenkinurl","serviceurl","token",
			"joburi","jobtoken","runtype","action","threads","timeout"
			};
	private String[] maincolcaption={"","TestRun","Name","Page","Test Artifacts","Run Env",
			"Dataset Extension","Override Attributes",
			"Group By","App URL","Jenkin URL","Service URL",
			"Jenkin User","Job URI","Job Token",
			"Run Type","Action","Threads","Timeout"
			};
	
	private String[] mainsqldatatype={DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,
			DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,
			DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,
			DataType.VARCHAR};
	
	private String[] mainformfields={"input","input","input","input","input","input",
			"input","input","input","input","input","input",
			"password","input","input","input","input","input","input"};
	
	private String[] maindatadomain={"Int_t","Int_t","String200_t","String50_t","String50_t","String100_t",
			"String300_t","String300_t","String300_t","String300_t","String200_t","String300_t",
			"String100_t","String300_t","String300_t","String300_t","String300_t","String10_t","String10_t"};
	
	//********************************************************
	private String[] summarycol={"name"};
	private String[] summarycolcaption={"Name"};
	private String[] summarysqldatatype={DataType.VARCHAR};
	
	//********************************************************
	private String[] propJobrunlist=new String[0];
	private String[] codeJobrunlist=new String[0];
	private String[] relationJobrunlist={""};
	
	//********************************************************
	public JobrunDao(UriInfo info,HttpHeaders headers) throws AuthenticationException {
		super();
		setObject("Jobrun");

		ACONST.GENERATE_LOG=!tu.isEmptyValue(info.getQueryParameters().getFirst("generate_log"));
		if(!tu.isEmptyValue(info.getPathParameters().getFirst("id"))){
			setParentobjid(info.getPathParameters().getFirst("id").replace("",""));
		}else{
			setSearchdata("");
		}
		
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("token"))){
			setToken(info.getQueryParameters().getFirst("token"));
			userdata=ServiceManager.verifyUserToken(getToken());
		}		
		if(userdata!=null && !userdata.isEmpty()){
      		groupuser=userdata.get("groupuser");
			username=userdata.get("username");
			admingroup=userdata.get("admingroup");

			if(!tu.isEmptyValue(info.getQueryParameters().getFirst("pagesize"))){
				setPagesize(Integer.parseInt(info.getQueryParameters().getFirst("pagesize")));
			}
			if(!tu.isEmptyValue(info.getQueryParameters().getFirst("page"))){
				setPage(Integer.parseInt(info.getQueryParameters().getFirst("page")));
			}
			if(!tu.isEmptyValue(info.getQueryParameters().getFirst("X-Forwarded-For"))){
				setClientip(info.getQueryParameters().getFirst("X-Forwarded-For"));
			}
			if(!tu.isEmptyValue(info.getQueryParameters().getFirst("filters"))){
				setFilters(info.getQueryParameters().getFirst("filters"));
				if(info.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001'))){
					setSearchdata(info.getQueryParameters().getFirst("filters"));
				}
			}
			if(!tu.isEmptyValue(info.getQueryParameters().getFirst("relationfilter"))){
				setRelationFilters(info.getQueryParameters().getFirst("relationfilter"));
			}
			if(!tu.isEmptyValue(info.getQueryParameters().getFirst("data"))){
				setData(info.getQueryParameters().getFirst("data"));
			}
			if(ACONST.GENERATE_LOG){
				logger.info("getPathParameters="+info.getPathParameters().values());
				logger.info("getQueryParameters="+info.getQueryParameters().values());
				logger.info("User Data="+userdata.toString());
			}
			cookies=headers.getCookies();
			// non-admin users only see rows of their own group
			if(!tu.isEmptyValue(getSearchdata()) && !groupuser.equals(admingroup)){
				setSearchdata(getSearchdata()+'\u0002'+"groupuser"+'\u0001'+"="+'\u0001'+getGroupuser());
			}	
		}else{
			throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());
		}
	}
	
	public void setPostXml(String xml)throws DaoException{
		if(tu.isEmptyValue(xml)){
			throw new DaoException("ERROR: Post XML Is null or empty");
		}else{
			String[] list={};
			if(xml.contains("<?xml")){
				list=xml.split("<\\?xml");
			}else{
				throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
			}
			String lowerxml="";
			for(String data:list){
				lowerxml=data.toLowerCase();
				
				if(lowerxml.contains("<jobrun>")){
					data=data.replace("<?","");
					setMainxml("<?xml"+data);
					if(ACONST.GENERATE_LOG){logger.info("Setting Main XML="+getMainxml());}
				}
			}
		}
	}
	
	public Rows getJobrunSummaryRows() {
		TemplateTable result=null;
		Rows rows=null;
		result=DogetPostSelect(summarycol, summarysqldatatype, JobrunFilter , false);
		ArrayList<String> charts=tu.getChartSelectColumns("Jobrun");
		rows=tu.getXMLSummaryRows(result,summarycolcaption);
		ArrayList<Userdata> userdata=rows.getUserdata();
		userdata.add(new Userdata("charts",charts));
		ArrayList<String> chpro;
		ArrayList<String> chartlist;
		for(String colname:charts){
			chpro=tu.getChartPropertyJSON("Jobrun",result, colname);
			chartlist=new ArrayList<String>();
			chartlist.add(chpro.get(0));
			userdata.add(new Userdata(colname+".chart",chartlist));
			chartlist=new ArrayList<String>();
			chartlist.add(chpro.get(1));
			userdata.add(new Userdata(colname+".data",chartlist));
		}
		rows.setUserdata(userdata);
		return rows;
	}
	
	public Rows getJobrunRows(){
		Rows rows=null;
		TemplateTable rs=DogetPostSelect(maincol, mainsqldatatype, JobrunFilter , false);
		rows= tu.getXMLRows(rs, "Jobrun", codeJobrunlist, propJobrunlist, relationJobrunlist, maincolcaption,maindatadomain,getGroupuser());
		return rows;
	}
	
	public Items getJobrunForm(){
		Items form=null;
		TemplateTable rs=DogetPostSelect(maincol, mainsqldatatype, JobrunFilter , true);
		form=tu.getXMLForm(rs, "Jobrun", codeJobrunlist, propJobrunlist, relationJobrunlist, maincolcaption,maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
		return form;
	}
	
	public Rows getJobrunRowModified() {
		Rows rows=tu.getXMLRows(maindata, "Jobrun", codeJobrunlist, propJobrunlist, relationJobrunlist,maincolcaption,maindatadomain,getGroupuser());
		return rows;
	}
	
	public Rows getJobrunRowUpdated() {
		Rows rows=null;
		
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String sql="update table_Jobrun set "+updatedata.getSet()+" where objid=? and groupuser=?";
	  	TemplateTable updrec=tu.getResultSet(sql, updatedata.getValues());
	  	if(updrec.getRowCount()>0){
			rows=tu.getDeletedRows(getParentobjid());
	  	}else{
			rows=tu.getDeletedRows("-1");
	  	}
		return rows;
	}
	
	public Rows getJobrunRowDeleted(){
		Rows rows=null;
		if(DogetPostDelete(childtabs)){
			rows=tu.getDeletedRows(getParentobjid());		
		}else{
			rows=tu.getDeletedRows("-1");
		}
		return rows;
	}
	
	public void postJobrunContainer()throws DaoException{
		if(!tu.isEmptyValue(getMainxml())){
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}else{
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}
	}
	
	public Rows getJobrunByFilter(){
		FilterData filterdata = new FilterData(getFilters());
		Rows rows=null;
		String wherecond=" groupuser='"+getGroupuser()+"'";
		if(!tu.isEmptyValue(getFilters())){
			wherecond=wherecond+" and ("+filterdata.getWhere()+")";
		}
		
		String userquery="select * from table_Jobrun where "+wherecond;
		TemplateTable rs=tu.getResultSet(userquery, filterdata.getValues());
		rows= tu.getXMLFilterRows(rs, "Jobrun", codeJobrunlist, propJobrunlist, relationJobrunlist, maincol,maincolcaption,maindatadomain,getGroupuser());
		return rows;
	}
}
