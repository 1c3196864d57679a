package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.GenericcodeImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class GenericcodeDao extends GenericcodeImpl {
	Map<String, Cookie> cookies;
	Map<String, String> userdata;
	/************************************************************************************************
	 * Arrays Here
	 ************************************************************************************************/
	private String[] deletetabs = { "genericcode," };

	/************************************************************************************************
	 * Main Entity
	 ************************************************************************************************/
	// Child Table Definitions are here
	private String[] childtabs = { "" };

	// Child Object Name Definitions are here
	private String[] childtabnames = { "" };

	// This column names will be interpolated with entity column names at run time any number of columns can be given here
	private String[] maincol = {"objid","","name","attributename","codevalue","description","status","codeindex"};

	// This column captions are here to handle the datagrid captions at the client side
	private String[] maincolcaption = {"","CodeAttribute","Name","Attrubute Name","Code Value","Description","Status","Code Index"};	

	// This column datatypes will be interpolated with entity column at run time types will be used dynamically 
	// to handle the datagrid data provider filling 
	private String[] mainsqldatatype = {DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER};

	// This column fields will be interpolated with web form fields at run time field types will be used dynamically 
	// to handle the web form display
	private String[] mainformfields = {"input","input","input","combo","input","input","input","input"};	
	
	// This column sql data domain will be interpolated with entity column at run time data domains will be used dynamically 
	//to validate the client side & server side data before commiting to the database.
	private String[] maindatadomain = {"Int_t","Int_t","Name_t","Name_t","Code_t","Description_t","Status_t","Int_t"};

	// This column definitions are help in forming the group by clause for reports and group by filter for middle tiers
	private String[] maincolsearch = {"#text_filter,#select_filter,#text_filter,#select_filter,#text_filter,,#text_filter,#text_filter"};	
	
	// This column definitions are here for dashboard
	private String[] summarycol = {"name"};

	// This column captions are also here for dashboard datagrid captions handled at the client side
	private String[] summarycolcaption = {"Name"};	

	// This column datatypes will be interpolated with entity column at run time types will be used dynamically 
	// to handle the dashboard datagrid data provider filling 
	private String[] summarysqldatatype = {DataType.VARCHAR};

	// This column data domains will be used to validate the data on the dashboard preferences window
	private String[] summarydatadomain = {"Name_t"};	

	// This column definitions are here for reports
	private String[] reportcol = {"objid","name","attributename","codevalue","status"};

	// This column captions are here to handle the datagrid captions at the client side in reports
	private String[] reportcolcaption = {"","Name","Attrubute Name","Code Value","Status"};	

	// This column datatypes will be interpolated with entity column at run time types will be used dynamically 
	// to handle the report datagrid data provider filling 
	private String[] reportsqldatatype = {DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};

	// This column data domains will be used to validate the data on the report preferences window
	private String[] reportdatadomain = {"","Name_t","Name_t","Code_t","Status_t"};	
	
	// This column definitions are here for the search queries
	private String[] searchcol = {"objid","name","attributename","codevalue","status","codeindex"};

	// This column captions are here to handle the datagrid captions at the client side in reports for search
	private String[] searchcolcaption = {"","Name","Attrubute Name","Code Value","Status","Code Index"};	

	// This column search type definitions are here to handle the search window
	private String[] searchcoltype = {"integer","text","select","text","text","integer"};

	// This column data domains will be used to validate the data in the REST API client calls
	private String[] searchdatadomain = {"","Name_t","Name_t","Code_t","Status_t","Int_t"};	
	
	/************************************************************************************************
	 * Property Key List
	 ************************************************************************************************/
	// Property Key list is here to create properties dynamically 
	private String[] propGenericcodelist  = {"attributename","status"};
	/************************************************************************************************
	 * Code Key List
	 ************************************************************************************************/
	// Code Key list is here to create code values dynamically
	private String[] codeGenericcodelist  = {};
	/************************************************************************************************
	 * Relation Key List
	 ************************************************************************************************/
	private String[] relationGenericcodelist  = {""};
	
	/**
	 * @param uriinfo
	 * @param headers
	 * @throws AuthenticationException 
	 */
	public GenericcodeDao(UriInfo uriinfo, HttpHeaders headers) throws AuthenticationException{
		super();
		// Object Name is sent to the parent here for base template interpolation
		this.setObject("Genericcode");
		// Checking if query parameters are providing the generate_log
		ACONST.GENERATE_LOG=!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("generate_log"));
		// Fetching Path Parameter
		if(!tu.isEmptyValue(uriinfo.getPathParameters().getFirst("id"))){
			this.setParentobjid(uriinfo.getPathParameters().getFirst("id").replace("", ""));
		}else{
			this.setSearchdata("");
		}
		
		// Checking Token is provided for authentication
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("token"))){
			// Security Manager Checks Token
			this.setToken(uriinfo.getQueryParameters().getFirst("token"));
			this.userdata = ServiceManager.verifyUserToken(this.getToken());
		}
				
		if (this.userdata!=null && !this.userdata.isEmpty()){
			this.groupuser = this.userdata.get("groupuser");
			this.username = this.userdata.get("username");
			this.admingroup = this.userdata.get("admingroup");
			// Following are optional fields
			if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("pagesize"))){
				this.setPagesize(Integer.parseInt(uriinfo.getQueryParameters().getFirst("pagesize")));
			}
			if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("page"))){
				this.setPage(Integer.parseInt(uriinfo.getQueryParameters().getFirst("page")));
			}
			if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"))){
				this.setClientip(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"));
			}
			if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("filters"))){
				this.setFilters(uriinfo.getQueryParameters().getFirst("filters"));
				// Accepting the SearchData if searchdata tag is used if not then setFilters filter are used
				if (uriinfo.getQueryParameters().getFirst("filters").contains(Character.toString((char)001))){
					this.setSearchdata(uriinfo.getQueryParameters().getFirst("filters"));
				}
			}
			if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("relationfilter"))){
				this.setRelationFilters(uriinfo.getQueryParameters().getFirst("relationfilter"));
			}
			if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("data"))){
				this.setData(uriinfo.getQueryParameters().getFirst("data"));
			}
			
			if(ACONST.GENERATE_LOG){
				// The token is left out of the logged query parameters
				Map<String, List<String>> logParams = new HashMap<String, List<String>>(uriinfo.getQueryParameters());
				logParams.remove("token");
				logger.info("getPathParameters="+uriinfo.getPathParameters().values());
				logger.info("getQueryParameters="+logParams.values());
				logger.info("User Data="+this.userdata.toString());
			}
			
			this.cookies = headers.getCookies();
			
			if(tu.isEmptyValue(this.getSearchdata())){
			} else {
				//Check if user is admin group
				if (this.groupuser.equals(this.admingroup)){
					// This is admin group so no filter on group user is there
				}else{
					// This is not an admin group so please setSearchdata()
					this.setSearchdata(this.getSearchdata()+// Filter
							Character.toString((char) 002)+// Field
							"groupuser"+// Field Name
							Character.toString((char) 001)+ // Operator
							"="+
							Character.toString((char) 001)+ // Value
							this.getGroupuser()			
							);
				}
			}
		}else{
			throw new AuthenticationException("Authentication Failed for user="+this.username+" Token ="+this.getToken());
		}
	}

	/**
	 * This function when called sets the Main XML String to the parent. It will use the object
	 * Names used in the entity list and only that XML object will be extracts from the POST XML 
	 * @param postxml
	 * @throws DaoException 
	 */
	public void setPostXml(String postxml) throws DaoException{
		if(tu.isEmptyValue(postxml)){
			throw new DaoException("ERROR: Post XML Is null or empty");
		}
		
		if(!postxml.contains("<?xml") ){
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}
		String[] xmlparts = postxml.split("<\\?xml");
		String newParams = "";
		for (String v:xmlparts){
			if(v.toLowerCase().contains("<genericcode>")){
				v=v.replace("<?", "");
				v="<?xml"+v;
				this.setMainxml(v);
				if(ACONST.GENERATE_LOG){
					logger.info("Setting Main XML="+this.getMainxml());
				}
			}
		}
	}
	
	/*******************************************************************************
	 * Summary Start Here
	 */
	public Rows getGenericcodeSummaryRows(){
		Rows tmpRows = null;
		TemplateTable tt = super.DogetPostSelect(summarycol, summarysqldatatype,this.GenericcodeFilter,false);
		ArrayList<String> charts = tu.getChartSelectColumns("Genericcode");
		tmpRows = tu.getXMLSummaryRows(tt,summarycolcaption);
		ArrayList<Userdata> userdata = tmpRows.getUserdata();
		userdata.add(new Userdata("charts",charts));
		for (String chartCol:charts){
			ArrayList<String> chartspec = tu.getChartPropertyJSON("Genericcode",tt, chartCol);
			ArrayList<String> t = new ArrayList<String>();
			t.add(chartspec.get(0));
			userdata.add(new Userdata(chartCol+".chart",t));
			ArrayList<String> d = new ArrayList<String>();
			d.add(chartspec.get(1));
			userdata.add(new Userdata(chartCol+".data",d));
		}
		tmpRows.setUserdata(userdata);
		return tmpRows;
	}
	/*******************************************************************************
	 * Main Entity Container Start Here 
	 */
	public Rows getGenericcodeRows(){
		Rows tmpRows = null;
		TemplateTable tt = super.DogetPostSelect(maincol, mainsqldatatype,this.GenericcodeFilter,false);
		tmpRows = tu.getXMLRows(tt,"Genericcode",codeGenericcodelist,propGenericcodelist,relationGenericcodelist,maincolcaption,maindatadomain,this.getGroupuser());
		return tmpRows; 
	}
		
	public Items getGenericcodeForm(){
		Items tmpFields = null;
		TemplateTable tt = super.DogetPostSelect(maincol, mainsqldatatype,this.GenericcodeFilter,true);
		tmpFields = tu.getXMLForm(tt,"Genericcode",codeGenericcodelist,propGenericcodelist,relationGenericcodelist,maincolcaption,maindatadomain, mainformfields,this.getGroupuser(),this.getRelationFilters());
		return tmpFields;
	}
			
	public Rows getGenericcodeRowModified(){
		Rows tmpRows = null;
		tmpRows = tu.getXMLRows(maindata,"Genericcode",codeGenericcodelist,propGenericcodelist,relationGenericcodelist,maincolcaption,maindatadomain,this.getGroupuser());
		return tmpRows;
	}

	public Rows getGenericcodeRowUpdated(){
		Rows tmpRows = null;
		
		UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
		String sql = ""
				+"update table_Genericcode set "
				+updatedata.getSet()
				+" where "
				+"objid=?"
				+" and groupuser=?"
		;

		TemplateTable ttResults = tu.getResultSet(sql, updatedata.getValues()); 
		if (ttResults.getRowCount()>0){
			// Update Successful
			tmpRows = tu.getDeletedRows(this.getParentobjid());
		} else {
			// Update Not Successful
			tmpRows = tu.getDeletedRows("-1");
		}	
		return tmpRows;
	}	

	public Rows getGenericcodeRowDeleted(){
		Rows tmpRows = null;
		
		if(super.DogetPostDelete(childtabs)==true){
			// Delete Successful
			tmpRows = tu.getDeletedRows(this.getParentobjid());
		}else{
			// Delete Not Successful
			tmpRows = tu.getDeletedRows("-1");
		}
		
		return tmpRows;
	}	


		
	/**
	 * This function would post the post XML to the database  
	 * @throws DaoException 
	 */
	public void postGenericcodeContainer() throws DaoException{ 
		
		if (tu.isEmptyValue(this.getMainxml())){
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}
		if (!super.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
	}

	/**
	 * This function would select the Genericcode from the database which is matching provided filter values 
	 */
	public Rows getGenericcodeByFilter(){
		FilterData filterdata = new FilterData(getFilters());
		
		String sql =  
			  "select * from table_Genericcode"
			+ " where "
			+ " groupuser='"+this.getGroupuser()+"'";

		if(!tu.isEmptyValue(this.getFilters())){
			sql = sql + " and ("+filterdata.getWhere()+")";
		}
		
		TemplateTable results = tu.getResultSet(sql, filterdata.getValues());

		return tu.getXMLFilterRows(results,"Genericcode",codeGenericcodelist,propGenericcodelist,relationGenericcodelist,maincol,maincolcaption,maindatadomain,this.getGroupuser());
	}


}
