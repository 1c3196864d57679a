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

import com.welterio.bean.BurndownchartImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class BurndownchartDao extends BurndownchartImpl {

	Map<String, Cookie> cookies;
	Map<String, String> userdata;

	private String childtabs[]= {""};
	private String maincol[]=  {"objid","","name","sprint","days","effort","totaldays","ideal","capacity"};
	private String maincolcaption[]= {"","Project","Name","Sprint","On Days","Remained Hrs","Total Days","Ideal Hrs","Capacity (Hrs)"};
	private String mainsqldatatype[]=  {DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR,DataType.NUMBER,DataType.NUMBER,DataType.NUMBER,DataType.NUMBER,DataType.NUMBER};
	private String mainformfields[]= {"input","input","input","input","input","input","input","input","input"};
	private String maindatadomain[]=  {"Int_t","Int_t","Name_t","Name_t","Float_t","Float_t","Float_t","Float_t","Float_t"};
	private String summarycol[]=  {"name"};
	private String summarycolcaption[]= {"Name"};
	private String summarysqldatatype[]= {DataType.VARCHAR};
	private String propBurndownchartlist[] = new String[]{};
	private String codeBurndownchartlist[] = new String[]{};
	private String relationBurndownchartlist[]= new String[]{"project:burndownchart2project:hiddin:table_burndown b, table_burndown b1@b1.days>=b.days group by b.days, b.days,b.name,b.sprint,b.startdate,b.duedate,b.capacity,b.totaldays,b.objid,b.sprint2projectboard,b.groupuser order by days"};

	public BurndownchartDao(UriInfo url, HttpHeaders headers) throws AuthenticationException {
		setObject("Burndownchart");
		ApplicationConstants.GENERATE_LOG = !tu.isEmptyValue(url.getQueryParameters().getFirst("generate_log"));

		if(!tu.isEmptyValue(url.getPathParameters().getFirst("id"))) {
			setParentobjid(url.getPathParameters().getFirst("id").replace("",""));
		} else {
			setSearchdata("");
		}
		if(!tu.isEmptyValue(url.getQueryParameters().getFirst("token"))) {
			setToken(url.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(getToken());

		}
		if(userdata!=null && !userdata.isEmpty()) {
			groupuser = userdata.get("groupuser");
			username = userdata.get("username");
			admingroup = userdata.get("admingroup");
			if(!tu.isEmptyValue(url.getQueryParameters().getFirst("pagesize"))) {
				setPagesize(Integer.parseInt(url.getQueryParameters().getFirst("pagesize")));
			}
			if(!tu.isEmptyValue(url.getQueryParameters().getFirst("page"))) {
				setPage(Integer.parseInt(url.getQueryParameters().getFirst("page")));
			}
			if(!tu.isEmptyValue(url.getQueryParameters().getFirst("X-Forwarded-For"))) {
				setClientip(url.getQueryParameters().getFirst("X-Forwarded-For"));
			}
			if(!tu.isEmptyValue(url.getQueryParameters().getFirst("filters"))) {
				setFilters(url.getQueryParameters().getFirst("filters"));
				if(url.getQueryParameters().getFirst("filters").contains(Character.toString((char) 0x01))) {
					setSearchdata(url.getQueryParameters().getFirst("filters"));
				}
			}
			if(!tu.isEmptyValue(url.getQueryParameters().getFirst("relationfilter"))) {
				setRelationFilters(url.getQueryParameters().getFirst("relationfilter"));
			}
			if(!tu.isEmptyValue(url.getQueryParameters().getFirst("data"))) {
				setData(url.getQueryParameters().getFirst("data"));
			}
			if(ApplicationConstants.GENERATE_LOG) {
				logger.info("getPathParameters="+url.getPathParameters().values());
				logger.info("getQueryParameters="+url.getQueryParameters().values());
				logger.info("User Data="+userdata.toString());
			}
			cookies = headers.getCookies();
			if(!tu.isEmptyValue(getSearchdata())) {
				if(!groupuser.equals(admingroup)) {
					setSearchdata(getSearchdata() + '\u0002' + "groupuser" + '\u0001' + "=" + '\u0001' + getGroupuser());
				}

			}
		} else {
			throw new AuthenticationException("Authentication Failed for user=" + username  + " Token ="+getToken());
		}

	}

	public void setPostXml(String postxml) throws DaoException {
		if (tu.isEmptyValue(postxml)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		} else if (!postxml.contains("<?xml")) {
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}
		String xmlarr[] = postxml.split("<\\?xml");
		for (String xmlitem : xmlarr) {
			String mainxml = "";
			if (xmlitem.toLowerCase().contains("<burndownchart>")) {
				mainxml = xmlitem.replace("<?","");
				setMainxml("<?xml" + mainxml);
				if (ApplicationConstants.GENERATE_LOG) {
					logger.info("Setting Main XML="+getMainxml());
				}
			}
		}
	}
	public Rows getBurndownchartSummaryRows() {
		TemplateTable choosemaindata = DogetPostSelect(summarycol,summarysqldatatype, BurndownchartFilter,false);
		ArrayList<String> charts = tu.getChartSelectColumns("Burndownchart");
		Rows rows = tu.getXMLSummaryRows(choosemaindata,summarycolcaption);
		ArrayList<Userdata> userdata = rows.getUserdata();  
		userdata.add(new Userdata("charts", charts));
		for(String chartrow:charts){
			ArrayList<String>  chartProp = tu.getChartPropertyJSON("Burndownchart",choosemaindata,chartrow);
			ArrayList<String> chart = new ArrayList<String>();
			chart.add(chartProp.get(0));
			userdata.add(new Userdata(chartrow+".chart", chart));
			
			ArrayList<String> data = new ArrayList<String>();
			data.add(chartProp.get(1));
			userdata.add(new Userdata(chartrow+".data", data));
		}
		rows.setUserdata(userdata);		
		return rows;
	}
	public Rows getBurndownchartRows() {
		TemplateTable choosemaindata = DogetPostSelect(maincol,mainsqldatatype, BurndownchartFilter, false);
		return tu.getXMLRows(choosemaindata,"Burndownchart",codeBurndownchartlist,propBurndownchartlist,relationBurndownchartlist,maincolcaption,maindatadomain,getGroupuser());
	}
	public Items getBurndownchartForm() {
		TemplateTable choosemaindata = DogetPostSelect(maincol,mainsqldatatype, BurndownchartFilter,true);
		Items masterform = tu.getXMLForm(choosemaindata,"Burndownchart",codeBurndownchartlist,propBurndownchartlist,relationBurndownchartlist,maincolcaption,maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
		return masterform;
	}
	public Rows getBurndownchartRowModified () {
		return tu.getXMLRows(maindata,"Burndownchart",codeBurndownchartlist,propBurndownchartlist,relationBurndownchartlist,maincolcaption,maindatadomain,getGroupuser());
	}
	public Rows getBurndownchartRowUpdated () {
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String updatesql = "update table_Burndownchart set " + updatedata.getSet() + " where objid=? and groupuser=?";
		Rows updatemaindata;
		if(tu.getResultSet(updatesql, updatedata.getValues()).getRowCount() > 0) {
			updatemaindata = tu.getDeletedRows(getParentobjid());
		} else {
			updatemaindata = tu.getDeletedRows("-1");
		}
		return updatemaindata;
	}
	public Rows getBurndownchartRowDeleted () {
		Rows updatemaindata;
		if(DogetPostDelete(childtabs)) {
			updatemaindata = tu.getDeletedRows(getParentobjid());
		} else {
			updatemaindata = tu.getDeletedRows("-1");
		}
		return updatemaindata;
	}
	public void postBurndownchartContainer() throws DaoException {
		if(!tu.isEmptyValue(getMainxml())) {
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
		} else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
		}
	}
	public Rows getBurndownchartByFilter () {
		FilterData filterdata = new FilterData(getFilters());
		String sql = "select * from table_Burndownchart where ";
		if(!tu.isEmptyValue(getFilters())) {
			sql = sql + " groupuser='"+ getGroupuser() + "'"+ " and (" + filterdata.getWhere()+")";
		} else {
			sql = sql + " groupuser='"+ getGroupuser() + "'";
		}
		TemplateTable choosemaindata = tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(choosemaindata,"Burndownchart",codeBurndownchartlist,propBurndownchartlist,relationBurndownchartlist,maincol,maincolcaption,maindatadomain,getGroupuser());
	}
}
