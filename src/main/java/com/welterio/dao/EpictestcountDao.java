/*
 * A request-scoped data-access object for Epictestcount records, built by a REST layer from the
 * request's URI and headers. The constructor authenticates the token, then copies paging, filter,
 * relation-filter and data parameters into inherited state. The other methods read that state and
 * call inherited helpers (DogetPostSelect, DogetPostDelete, DogetPostInsert) and the tu utility to
 * query the table and turn results into grid rows, form items or chart userdata. Inserts need two
 * calls in order: setPostXml first to store the main XML, then postEpictestcountContainer.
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

import com.welterio.bean.EpictestcountImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class EpictestcountDao extends EpictestcountImpl {

    /**
     * Cookies taken from the request headers at the end of the constructor.
     */
    Map<String, Cookie> cookies;
    /**
     * Token lookup result; the constructor fails unless this holds at least one entry, and it
     * supplies groupuser, username and admingroup.
     */
    Map<String, String> userdata;

    /**
     * Constants for application
     */
    //Main table details
    //Do delete tabs
    private String[] deletetabs = {""};
    //Child tab details
    private String[] childtabs = {""};
    private String[] childtabnames = {""};
    //Main object
    private String[] maincol = {"objid", "", "name", "projectname", "matrixname", "sceneriocount", "envcount", "testcount"};
    /**
     * Index-aligned with maincol: entry i of maincolcaption, mainsqldatatype, mainformfields and
     * maindatadomain all describe column i, so all five arrays must keep the same length (eight
     * here) and order.
     */
    private String[] maincolcaption = {"", "Project", "Name", "Project Name", "Matrix Name", "Scenerio Count", "Env Count", "Test Count"};
    private String[] mainsqldatatype = {DataType.VARCHAR, DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.INTEGER, DataType.INTEGER, DataType.VARCHAR};
    private String[] mainformfields = {"input", "input", "input", "input", "input", "input", "input", "input"};
    private String[] maindatadomain = {"Int_t", "Int_t", "Name_t", "Name_t", "Name_t", "Int_t", "Int_t", "Name_t"};
    /**
     * A single string holding one comma-separated filter token per main column, eight in all, in
     * maincol order.
     */
    private String[] maincolsearch = {"#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter"};
    //Summary/chart columns
    private String[] summarycol = {"name"};
    /**
     * Summary arrays are parallel like the main ones, with one entry for the single summary
     * column.
     */
    private String[] summarycolcaption = {"Name"};
    private String[] summarysqldatatype = {DataType.VARCHAR};
    private String[] summarydatadomain = {"Name_t"};
    //Report columns
    private String[] reportcol = {"objid", "name", "projectname", "matrixname", "sceneriocount", "envcount", "testcount"};
    /**
     * Report and search arrays have seven aligned entries, leaving out the unnamed second main
     * column.
     */
    private String[] reportcolcaption = {"", "Name", "Project Name", "Matrix Name", "Scenerio Count", "Env Count", "Test Count"};
    private String[] reportsqldatatype = {DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.INTEGER, DataType.INTEGER, DataType.VARCHAR};
    private String[] reportdatadomain = {"", "Name_t", "Name_t", "Name_t", "Int_t", "Int_t", "Name_t"};
    //Search columns
    private String[] searchcol = {"objid", "name", "projectname", "matrixname", "sceneriocount", "envcount", "testcount"};
    private String[] searchcolcaption = {"", "Name", "Project Name", "Matrix Name", "Scenerio Count", "Env Count", "Test Count"};
    /**
     * Search types differ from the SQL types: the count columns are searched as text here.
     */
    private String[] searchcoltype = {"integer", "text", "text", "text", "text", "text", "text"};
    private String[] searchdatadomain = {"", "Name_t", "Name_t", "Name_t", "Int_t", "Int_t", "Name_t"};
    //Object List
    private String[] propEpictestcountlist = {};
    //Code List
    private String[] codeEpictestcountlist = {};
    //Object Relation
    private String[] relationEpictestcountlist = {""};

    /**
     * Method to Check user Authentication before Servicing Request
     *
     * @param info
     * @param headers
     * @throws AuthenticationException
     */
    public EpictestcountDao(UriInfo info, HttpHeaders headers) throws AuthenticationException {

        // Set first so the inherited helpers work against the Epictestcount object.
        this.setObject("Epictestcount");        
        
        // Logging turns on for any non-empty generate_log value; the value itself is not
        // inspected.
        ACONST.GENERATE_LOG = !tu.isEmptyValue(info.getQueryParameters().getFirst("generate_log"));
        
        // With an id in the path the request addresses one record; without it the search data
        // starts empty.
        if (!tu.isEmptyValue(info.getPathParameters().getFirst("id"))) {
            this.setParentobjid(info.getPathParameters().getFirst("id").replace("", ""));            
        } else {
            this.setSearchdata("");
        }
                
        //Check valid user
        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("token"))) {
            this.setToken(info.getQueryParameters().getFirst("token"));
            // The token is only verified when present; with no token userdata stays null and the
            // check below throws.
            userdata = ServiceManager.verifyUserToken(this.getToken());
        }

        if (userdata != null && !userdata.isEmpty()) {
            this.groupuser = userdata.get("groupuser");
            this.username = userdata.get("username");
            this.admingroup = userdata.get("admingroup");
        } else {
            // Stops construction, so no DAO exists for an unauthenticated request.
            throw new AuthenticationException("Authentication Failed for user=" + this.username + " Token =" + this.getToken());
        }


        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("pagesize"))) {            
        	// Integer.parseInt throws NumberFormatException for a non-numeric pagesize or page,
        	// which escapes the constructor.
        	this.setPagesize(Integer.parseInt(info.getQueryParameters().getFirst("pagesize")));
        }

        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("page"))) {            
        	this.setPage(Integer.parseInt(info.getQueryParameters().getFirst("page")));
        }

        // The client address is read from a query parameter of this name, not from the HTTP
        // header.
        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("X-Forwarded-For"))) {            
        	this.setClientip(info.getQueryParameters().getFirst("X-Forwarded-For"));
        }

        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("filters"))) {
            this.setFilters(info.getQueryParameters().getFirst("filters"));
            // Filters are always stored; only those containing the char 1 separator are also used
            // as structured search data.
            if (info.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1))) {
                this.setSearchdata(info.getQueryParameters().getFirst("filters"));
            }
        }

        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("relationfilter"))) {            
        	this.setRelationFilters(info.getQueryParameters().getFirst("relationfilter"));            
        }

        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("data"))) {
        	this.setData(info.getQueryParameters().getFirst("data"));        
        }

        if (ACONST.GENERATE_LOG) {
            logger.info("getPathParameters=" + info.getPathParameters().values());
            //Keep the token out of the log
            Map<String, List<String>> loggedParams = new HashMap<>(info.getQueryParameters());
            // The copy is taken so the token can be dropped from the log without changing the
            // request's own parameter map.
            loggedParams.remove("token");
            logger.info("getQueryParameters=" + loggedParams.values());
            logger.info("User Data=" + userdata.toString());
        }

        this.cookies = headers.getCookies();

        // Runs last because it needs groupuser and admingroup from the token and any search data
        // from filters. Non-admin users get an extra condition binding results to their group; for
        // example, search data name␁=␁abc with groupuser g1 becomes name␁=␁abc␂groupuser␁=␁g1,
        // where char 2 separates conditions and char 1 separates field, operator and value.
        if (!tu.isEmptyValue(this.getSearchdata()) && !groupuser.equals(admingroup)) {
        	this.setSearchdata(this.getSearchdata() + (char) 2 + "groupuser" + (char) 1 + "=" + (char) 1 + this.getGroupuser());
        }

    }

    /**
     * Method to check if xml data sent from UI during POST is valid
     *
     * @param str_post_xml_data
     * @throws DaoException
     */
    public void setPostXml(String str_post_xml_data) throws DaoException {

        if (tu.isEmptyValue(str_post_xml_data)) {
            throw new DaoException("ERROR: Post XML Is null or empty");
        }

        // Each entity in the body must start with its own XML declaration, because the body is
        // split on that declaration below.
        if (!str_post_xml_data.contains("<?xml")) {
            throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
        }

        // For example, <?xml version="1.0"?><epictestcount>…</epictestcount> splits into an empty
        // first chunk and " version="1.0"?><epictestcount>…", and only the chunk holding the
        // entity tag matches.
        String[] xmlTokens = str_post_xml_data.split("<\\?xml");

        String xmlnode = "";

        // If several chunks contain the tag, the last one wins; if none do, the main XML is left
        // unchanged, and postEpictestcountContainer later rejects an empty value.
        for (String str_xml_data_node : xmlTokens) {
            if (str_xml_data_node.toLowerCase().contains("<epictestcount>")) {
                // Strips any further "<?" inside the chunk before the split-off declaration prefix
                // is put back.
                str_xml_data_node = str_xml_data_node.replace("<?", "");
                this.setMainxml("<?xml" + str_xml_data_node);
                if (ACONST.GENERATE_LOG) {
                    logger.info("Setting Main XML=" + this.getMainxml());
                }
            }
        }
    }

    /**
     * Method to return chart and summary data
     *
     * @return summary data
     */
    public Rows getEpictestcountSummaryRows() {
        Rows xmlGridRows;

        // Selects only the summary columns under the current Epictestcount filter.
        TemplateTable tfrm = DogetPostSelect(summarycol, summarysqldatatype, EpictestcountFilter, false);
        ArrayList<String> charts = tu.getChartSelectColumns("Epictestcount");
        xmlGridRows = tu.getXMLSummaryRows(tfrm, summarycolcaption);

        ArrayList<Object> ud = xmlGridRows.getUserdata();
        // The "charts" entry lists the chart column names; each name then gets its own pair of
        // entries.
        ud.add(new Userdata("charts", charts));

        //Get chart property JSON for each chart column
        for (String chartname : charts) {
            // The property list must have at least two elements: element 0 becomes "<name>.chart"
            // and element 1 becomes "<name>.data", so a chart named status adds status.chart and
            // status.data.
            ArrayList<String> chartproplist = tu.getChartPropertyJSON("Epictestcount", tfrm, chartname);
            ArrayList<String> temp = new ArrayList<String>();
            temp.add(chartproplist.get(0));
            ud.add(new Userdata((chartname + ".chart"), temp));
            temp = new ArrayList<String>();
            temp.add(chartproplist.get(1));
            ud.add(new Userdata((chartname + ".data"), temp));
        }

        xmlGridRows.setUserdata(ud);

        return (xmlGridRows);
    }

    /**
     * Method to return all data
     *
     * @return all data
     */
    public Rows getEpictestcountRows() {
        // Grid rows use the same select as getEpictestcountForm, except that the final argument is
        // false here and true there.
        TemplateTable tfrm = DogetPostSelect(maincol, mainsqldatatype, EpictestcountFilter, false);
        return (tu.getXMLRows(tfrm, "Epictestcount", codeEpictestcountlist, propEpictestcountlist, relationEpictestcountlist, maincolcaption, maindatadomain, this.getGroupuser()));
    }

    /**
     * Method to return all data
     *
     * @return all form data
     */
    public Items getEpictestcountForm() {
        TemplateTable tfrm = DogetPostSelect(maincol, mainsqldatatype, EpictestcountFilter, true);
        return (tu.getXMLForm(tfrm, "Epictestcount", codeEpictestcountlist, propEpictestcountlist, relationEpictestcountlist, maincolcaption, maindatadomain, mainformfields, this.getGroupuser(), this.getRelationFilters()));
    }

    /**
     * Method to return all data
     *
     * @return all modified data
     */
    public Rows getEpictestcountRowModified() {
        // Runs no query; it formats the inherited maindata table with the same metadata as the
        // grid rows.
        return (tu.getXMLRows(maindata, "Epictestcount", codeEpictestcountlist, propEpictestcountlist, relationEpictestcountlist, maincolcaption, maindatadomain, this.getGroupuser()));
    }

    /**
     * Method to return updated data
     *
     * @return updated data
     */
    public Rows getEpictestcountRowUpdated() {

        Rows xmlGridRows;
        // Builds the SET clause and its bound values from the data parameter, the path id and the
        // caller's group.
        UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
        // The objid and groupuser placeholders restrict the update to the addressed record within
        // the caller's group.
        String sql = "update table_Epictestcount set " + updatedata.getSet() + " where objid=? and groupuser=?";
        TemplateTable tfrm = tu.getResultSet(sql, updatedata.getValues());
        // Answers with the record id when the result reports rows, and with "-1" in its place
        // otherwise, in the same row format that deletes use.
        if (tfrm.getRowCount() > 0) {
            xmlGridRows = tu.getDeletedRows(this.getParentobjid());
        } else {
            xmlGridRows = tu.getDeletedRows("-1");
        }
        return (xmlGridRows);
    }

    /**
     * Method to delete the row and its child tab data
     *
     * @return deleted row data
     */
    public Rows getEpictestcountRowDeleted() {
        Rows xmlGridRows;
        // Deletion runs through the inherited helper with this object's child tab list, and the
        // result is reported as an id or "-1", as in updates.
        if (this.DogetPostDelete(childtabs)) {
            xmlGridRows = tu.getDeletedRows(this.getParentobjid());
        } else {
            xmlGridRows = tu.getDeletedRows("-1");
        }
        return (xmlGridRows);
    }

    /**
     * Method to insert all tab data
     *
     * @throws DaoException if no main XML was set or the insert failed
     */
    public void postEpictestcountContainer() throws DaoException {

        // Guards against calling this before setPostXml has stored an entity.
        if (tu.isEmptyValue(this.getMainxml())) {
            throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
        }
        // A false result from the inherited insert is reported with the same exception as a
        // missing entity.
        if (!super.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
    }

    /**
     * Method to return requested object list filtered data
     *
     * @return objectlist filtered data
     */
    public Rows getEpictestcountByFilter() {
        FilterData filterdata = new FilterData(getFilters());
        // The caller's group is always the first condition, so filtered results never leave that
        // group.
        String clauseWhere = " groupuser='" + this.getGroupuser() + "'";

        if (!tu.isEmptyValue(this.getFilters())) {
            // The parentheses keep an OR inside the filter from bypassing the group condition: "
            // groupuser='g1' and (a=? or b=?)".
            clauseWhere += " and (" + filterdata.getWhere()+")";
        }

        String sql = "select * from table_" + "Epictestcount" + " where " + clauseWhere;
        // Placeholders in the filter clause are bound from the values that FilterData parsed from
        // the same filters string.
        TemplateTable tfrm = tu.getResultSet(sql, filterdata.getValues());
        return (tu.getXMLFilterRows(tfrm, "Epictestcount", codeEpictestcountlist, propEpictestcountlist, relationEpictestcountlist, maincol, maincolcaption, maindatadomain, this.getGroupuser()));
    }
}
