package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.CreatescriptImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class CreatescriptDao extends CreatescriptImpl {	

	Map<String, Cookie> cookies;
	Map<String,String> userdata;
	//First element in the table is always pull-down master for the page, others are tabbed below.
	private String[] childtabs = {""};
	private String[] maincol={ "objid", "", "name", "filepath"};
	private String[] maincolcaption={ "", "CreateImage", "Name", "File Path"};
	private String[] mainsqldatatype ={ DataType.VARCHAR,
			DataType.INTEGER,
			DataType.VARCHAR,
			DataType.VARCHAR,
};
	private String[] mainformfields={ "input", "input", "input", "input"};
	private String[] maindatadomain ={ "Int_t", "Int_t", "Name_t", "String300_t"};
	private String[] summarycol={ "name"};
	private String[] summarycolcaption={ "Name"};
	private String[] summarysqldatatype ={ DataType.VARCHAR};
	private String[] propCreatescriptlist={};
	private String[] codeCreatescriptlist={};
	private String[] relationCreatescriptlist={""};

	public CreatescriptDao (UriInfo query_params, HttpHeaders headers) throws AuthenticationException{
		setObject("Createscript");
		//Check if log generation needs to implement
		ACONST.GENERATE_LOG = !tu.isEmptyValue(query_params.getQueryParameters().getFirst("generate_log"));

		//Decode path parameters
		if(!tu.isEmptyValue(query_params.getPathParameters().getFirst("id"))){
			setParentobjid(query_params.getPathParameters().getFirst("id").replace("", ""));
		} else {
			setSearchdata("");
		}

		//Decode query parameters
		if(!tu.isEmptyValue(query_params.getQueryParameters().getFirst("token"))){
			setToken(query_params.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(getToken());
		} 
		if(userdata!=null && !userdata.isEmpty()){
			groupuser = userdata.get("groupuser");
			username = userdata.get("username");
			admingroup = userdata.get("admingroup");

			if(!tu.isEmptyValue(query_params.getQueryParameters().getFirst("pagesize"))){
				setPagesize(Integer.parseInt(query_params.getQueryParameters().getFirst("pagesize")));
			} 
			if(!tu.isEmptyValue(query_params.getQueryParameters().getFirst("page"))){
				setPage(Integer.parseInt(query_params.getQueryParameters().getFirst("page")));
			}
			if(!tu.isEmptyValue(query_params.getQueryParameters().getFirst("X-Forwarded-For"))){
				setClientip(query_params.getQueryParameters().getFirst("X-Forwarded-For"));
			}
			if(!tu.isEmptyValue(query_params.getQueryParameters().getFirst("filters"))){
				setFilters(query_params.getQueryParameters().getFirst("filters"));

				if(query_params.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001'))){
					setSearchdata(query_params.getQueryParameters().getFirst("filters"));
				}
			} 
			if(!tu.isEmptyValue(query_params.getQueryParameters().getFirst("relationfilter"))){
				setRelationFilters(query_params.getQueryParameters().getFirst("relationfilter"));
			} 
			if(!tu.isEmptyValue(query_params.getQueryParameters().getFirst("data"))){
				setData(query_params.getQueryParameters().getFirst("data"));
			} 
			if(ACONST.GENERATE_LOG){
				logger.info("getPathParameters="+query_params.getPathParameters().values());
				logger.info("getQueryParameters="+query_params.getQueryParameters().values());
				logger.info("User Data="+userdata.toString());
			}

			//Decode cookies
			cookies = headers.getCookies();

			//Use group user if admingroup does not match.
			if(!tu.isEmptyValue(getSearchdata()) && !groupuser.equals(admingroup)) {
				setSearchdata(getSearchdata() + Character.toString('\u0002') + "groupuser" + Character.toString('\u0001') + "=" + Character.toString('\u0001') + getGroupuser());
			}

		} else {
			throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());
		}

	}	



	/**
	 * This method decode the POST XML into the code class members.
	 * It is specific for entity and needs to be modified.
	 * @param postxml
	 * @throws DaoException 
	 */

	public void setPostXml (String postxml) throws DaoException {
		if(tu.isEmptyValue(postxml)){
			throw new DaoException("ERROR: Post XML Is null or empty");
		}
		if(!postxml.contains("<?xml")){
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}
		String[] xmlparts = postxml.split("<\\?xml");
		for(String xmlstr: xmlparts){
			String xmlobj="";
			if(xmlstr.toLowerCase().contains("<createscript>")){
				xmlstr=xmlstr.replace("<?", "");
				xmlobj="<?xml"+xmlstr;
				setMainxml(xmlobj);
				if(ACONST.GENERATE_LOG) logger.info("Setting Main XML="+getMainxml());	
			}
		}
	}

	public Rows getCreatescriptSummaryRows(){	
		Rows res;
		TemplateTable data= DogetPostSelect(summarycol,summarysqldatatype, CreatescriptFilter, false);
		ArrayList<String> charts =  tu.getChartSelectColumns("Createscript");
		res = tu.getXMLSummaryRows(data,summarycolcaption);
		ArrayList<Userdata> u = res.getUserdata();
		u.add(new Userdata("charts", charts));
		for(String colname: charts){
			ArrayList<String> chartprops = tu.getChartPropertyJSON("Createscript", data, colname);
			ArrayList<String> chartprop =new ArrayList<String>();
			chartprop.add(chartprops.get(0));
			u.add(new Userdata(colname+".chart", chartprop));
			ArrayList<String> chartdata =new ArrayList<String>();
			chartdata.add(chartprops.get(1));
			u.add(new Userdata(colname+".data", chartdata));
		}
		res.setUserdata(u);

		return res;
	}

	public Rows getCreatescriptRows(){	
		Rows res;
		TemplateTable data= DogetPostSelect(maincol,mainsqldatatype, CreatescriptFilter, false);
		res = tu.getXMLRows(data, "Createscript", codeCreatescriptlist, propCreatescriptlist, relationCreatescriptlist, maincolcaption, maindatadomain, getGroupuser());
		return res;
	}

	public Items getCreatescriptForm(){
		Items res;
		TemplateTable data= DogetPostSelect(maincol,mainsqldatatype, CreatescriptFilter, true);
		res = tu.getXMLForm(data, "Createscript", codeCreatescriptlist, propCreatescriptlist, relationCreatescriptlist, maincolcaption, maindatadomain, mainformfields, getGroupuser(),getRelationFilters());
		return res;
	}

	public Rows getCreatescriptRowModified(){
		Rows res;
		res = tu.getXMLRows(maindata, "Createscript", codeCreatescriptlist, propCreatescriptlist, relationCreatescriptlist, maincolcaption, maindatadomain, getGroupuser());
		return res;
	}

	public Rows getCreatescriptRowUpdated(){
		Rows res;
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String updsql = "update table_Createscript set "+updatedata.getSet()+" where objid=? and groupuser=?";
		TemplateTable udata= tu.getResultSet(updsql, updatedata.getValues());
		if(udata.getRowCount()>0){
				res = tu.getDeletedRows(getParentobjid());
		}else {
				res = tu.getDeletedRows("-1");
		}
		return res;
	}

	public Rows getCreatescriptRowDeleted(){
		Rows res;
		if(DogetPostDelete(childtabs)) {
			res = tu.getDeletedRows(getParentobjid());
		} else {
			res = tu.getDeletedRows("-1");
		}
		return res;
	}

	/**
	 * This method push the data to the database.
	 * @throws DaoException
	 */
	public void postCreatescriptContainer() throws DaoException{
		if(!tu.isEmptyValue(getMainxml())){
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		} else{
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		}
	}
	public Rows getCreatescriptByFilter(){
		FilterData filterdata = new FilterData(getFilters());
		String filters=" groupuser='"+getGroupuser()+"'";
		if(!tu.isEmptyValue(getFilters())){
			filters = filters + " and ("+filterdata.getWhere()+")";
		}
		String sql = "select * from table_Createscript where "+filters;
		TemplateTable data = tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(data, "Createscript", codeCreatescriptlist, propCreatescriptlist, relationCreatescriptlist, maincol,  maincolcaption, maindatadomain, getGroupuser());	}
	
}
