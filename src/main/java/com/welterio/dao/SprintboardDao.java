/*
 * Handles one Sprintboard request. The constructor checks the token and copies path and query
 * parameters into the inherited bean state: parent id, group, paging, filters, search data and
 * update data. Later methods read that state and pass the fixed column arrays to DogetPostSelect
 * and tu, which build grid rows, a form or chart userdata. Posting takes two calls in order:
 * setPostXml stores the Sprintboard document, then postSprintboardContainer inserts it. The update
 * and filter queries add a groupuser condition.
 */
package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.SprintboardImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class SprintboardDao extends SprintboardImpl{
	//These parameters are assigned by constructor.
	Map<String,Cookie> cookies; 
	/**
	 * User map from token verification. It stays null when no token parameter is sent, and the
	 * constructor then throws.
	 */
	Map<String,String> userdata; 

	/**
	 * Index i of maincol and the four arrays below describe one column, so all five keep the same
	 * length and order. For example, index 4 is status: captioned Status, VARCHAR, edited as a
	 * combo and checked against Status_t.
	 */
	private String[] maincol={"objid","sprintboard2sprint","name","boardindex","status"};
	private String[] maincolcaption={"","Sprint","Name","Sequence","Status"};
	private String[] mainsqldatatype={DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR};
	private String[] mainformfields={"input","input","input","input","combo"};
	private String[] maindatadomain={"Int_t","Int_t","Name_t","Int_t","Status_t"};

	//summary tab for summary chart
	private String[] summarycol={"name","status"};
	private String[] summarycolcaption={"Name","Status"};
	private String[] summarysqldatatype={DataType.VARCHAR,DataType.VARCHAR};

	private String[] propSprintboardlist={"status"};
	private String[] codeSprintboardlist={};
	private String[] relationSprintboardlist={""};

	public SprintboardDao(UriInfo ui, HttpHeaders hh) throws AuthenticationException{

		this.setObject("Sprintboard");

		// Any nonempty generate_log value turns request logging on; leaving the parameter out
		// turns it off.
		ACONST.GENERATE_LOG = !tu.isEmptyValue(ui.getQueryParameters().getFirst("generate_log"));
		
		// An id path parameter marks a call on that parent object; without it, search data starts
		// empty.
		if(!tu.isEmptyValue(ui.getPathParameters().getFirst("id"))){
			this.setParentobjid(ui.getPathParameters().getFirst("id"));

		}else{
			this.setSearchdata("");
		}

		if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("token"))){
			this.setToken(ui.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(this.getToken());
		}

		if (userdata!=null && !userdata.isEmpty()){
			this.groupuser = userdata.get("groupuser");
			this.username = userdata.get("username");
			//the bean has no admingroup: every search is limited to the user's group
			this.setSearchdata("groupuser"+(char)1+"="+(char)1+this.getGroupuser());
			// A non-numeric pagesize or page makes Integer.parseInt throw NumberFormatException
			// out of the constructor.
			if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("pagesize"))){
				this.setPagesize(Integer.parseInt(ui.getQueryParameters().getFirst("pagesize")));
			}
			if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("page"))){
				this.setPage(Integer.parseInt(ui.getQueryParameters().getFirst("page")));
			}
			if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("X-Forwarded-For"))){
				this.setClientip(ui.getQueryParameters().getFirst("X-Forwarded-For"));
			}
			if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("filters"))){
				this.setFilters(ui.getQueryParameters().getFirst("filters"));
				// Only filters containing (char)1 replace the search data, and the group triple is
				// appended after (char)2. For example, name(char)1=(char)1A in group g7 becomes
				// name(char)1=(char)1A(char)2groupuser(char)1=(char)1g7. Filters without (char)1
				// leave the group-only search data set above.
				if(ui.getQueryParameters().getFirst("filters").contains(Character.toString((char)1))){
					this.setSearchdata(ui.getQueryParameters().getFirst("filters")+(char)2+"groupuser"+(char)1+"="+(char)1+this.getGroupuser());
				}
			}
			if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("relationfilter"))){
				this.setRelationFilters(ui.getQueryParameters().getFirst("relationfilter"));
			}
			if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("data"))){
				this.setData(ui.getQueryParameters().getFirst("data"));
			}

			if(ACONST.GENERATE_LOG){
				logger.info("getPathParameters="+ui.getPathParameters().values());
				logger.info("getQueryParameters="+ui.getQueryParameters().values());
				logger.info("User Data="+userdata.toString());
			}

			this.cookies = hh.getCookies();


		}else{
			throw new AuthenticationException("Authentication Failed for user="+this.username+" Token ="+this.getToken());
		}

	}//end of constructor.

	/**
	 * Keeps the piece of the body that mentions <sprintboard>, matched case-insensitively. When
	 * several pieces match, each overwrites the main XML and the last one stays.
	 */
	public void setPostXml(String postxml) throws DaoException {
		
		if (tu.isEmptyValue(postxml)){
			throw new DaoException("ERROR: Post XML Is null or empty");
		}
		
		if (!postxml.contains("<?xml")){
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}
		
		// For example, <?xml version='1.0'?><sprintboard>… splits into two pieces: an empty one,
		// skipped because it lacks the tag, and version='1.0'?><sprintboard>…, which gets its
		// <?xml header back below.
		String[] postpacket = postxml.split("<\\?xml");
		
		for (String line:postpacket){
			if(line.toLowerCase().contains("<sprintboard>")){
				line = line.replace("<?", "");
				this.setMainxml("<?xml"+line);
				if(ACONST.GENERATE_LOG) logger.info("Setting Main XML="+this.getMainxml());
			}
		}

	}

	/**
	 * After the summary rows, adds chart userdata: a charts entry listing the chart columns, then
	 * per column a .chart entry from element 0 of getChartPropertyJSON and a .data entry from
	 * element 1. For example, a column status adds status.chart and status.data.
	 */
	public Rows getSprintboardSummaryRows() {

		TemplateTable tb = this.DogetPostSelect(summarycol,summarysqldatatype,SprintboardFilter);

		ArrayList<String> charts = tu.getChartSelectColumns("Sprintboard");
		Rows rows = tu.getXMLSummaryRows(tb, summarycolcaption);

		//Additional chart data
		ArrayList<Userdata> userdata = rows.getUserdata();
		userdata.add(new Userdata("charts",charts));
		
		for (String chart:charts){
			ArrayList<String> chartJson = tu.getChartPropertyJSON("Sprintboard",tb,chart);
			ArrayList<String> chartlist = new ArrayList<String>();
			chartlist.add(chartJson.get(0));
			userdata.add(new Userdata(chart+".chart",chartlist));
			ArrayList<String> datalist = new ArrayList<String>();
			datalist.add(chartJson.get(1));
			userdata.add(new Userdata(chart+".data",datalist));
		}
		rows.setUserdata(userdata);

		return rows;

	}

	public Rows getSprintboardRows(){

		TemplateTable tb = this.DogetPostSelect(maincol,mainsqldatatype,SprintboardFilter);

		return tu.getXMLRows(tb,"Sprintboard", codeSprintboardlist,propSprintboardlist,relationSprintboardlist,maincolcaption,maindatadomain,this.getGroupuser());
	}

	public Items getSprintboardForm(){

		TemplateTable tb = this.DogetPostSelect(maincol,mainsqldatatype,SprintboardFilter);

		return tu.getXMLForm(tb,"Sprintboard", codeSprintboardlist,propSprintboardlist,relationSprintboardlist,
				maincolcaption,maindatadomain,mainformfields,this.getGroupuser(),this.getRelationFilters());
	}

	public Rows getSprintboardRowModified(){
		return tu.getXMLRows(maindata,"Sprintboard", codeSprintboardlist,propSprintboardlist,relationSprintboardlist,maincolcaption,maindatadomain,this.getGroupuser());
	}

	/**
	 * Updates the parent objid row within the caller's group. One or more rows in the returned
	 * table counts as success and returns the parent id; otherwise the id -1 is returned.
	 */
	public Rows getSprintboardRowUpdated(){
		boolean successful = true;

		UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
		String sql = "update table_Sprintboard set "+updatedata.getSet()+" where objid=? and groupuser=?";

		TemplateTable tb = tu.getResultSet(sql, updatedata.getValues());

		if(tb.getRowCount()>0){
			successful = true;
		}else{
			successful = false;
		}

		Rows rows = null;
		if(successful){
			rows = tu.getDeletedRows(this.getParentobjid());
		}else{
			rows = tu.getDeletedRows("-1");
		}	

		return rows;

	}

	/**
	 * Needs setPostXml to have stored a main XML first. An empty main XML and a failed insert
	 * raise the same DaoException.
	 */
	public void postSprintboardContainer() throws DaoException{

		if(!tu.isEmptyValue(this.getMainxml())){
			if (!this.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}else{
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}

	}


	public Rows getSprintboardByFilter(){
		FilterData filterdata = new FilterData(getFilters());


		String sql = "select * from table_Sprintboard where "+" groupuser='"+this.getGroupuser()+"'";  
		if (!tu.isEmptyValue(this.getFilters())){
			// The parentheses stop any OR in the FilterData where text from reaching past the
			// group condition. Its placeholders are bound from FilterData's values.
			sql = sql+" and ("+filterdata.getWhere()+")";
		}
		TemplateTable tb = tu.getResultSet(sql, filterdata.getValues());

		return tu.getXMLFilterRows(tb,"Sprintboard", codeSprintboardlist,propSprintboardlist,relationSprintboardlist,maincol,maincolcaption,maindatadomain,this.getGroupuser());

	}

}//end of class
