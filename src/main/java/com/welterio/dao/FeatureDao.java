/*
 * Serves Feature records over REST: construction authenticates the request token and loads paging,
 * filters, relation filters and data into inherited fields, throwing if the token yields no user
 * data. Later calls use that state to select rows for grids, forms and charts, update or delete
 * the record named by the path id, insert posted XML, or run a group-limited filtered select.
 * Posted XML must be stored with setPostXml before postFeatureContainer inserts it.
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

import com.welterio.bean.FeatureImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class FeatureDao extends FeatureImpl {

    /**
     * Filled from the request headers once authentication and parameter parsing have succeeded.
     */
    Map<String, Cookie> cookies;
    /**
     * Token verification result holding groupuser, username and admingroup; null or empty means
     * the request is refused.
     */
    Map<String, String> userdata;

    /**
     * Constants for application
     */
    //Main table details
    //Child tab details
    private String[] childtabs = {"feature,"};
    //Main object
    private String[] maincol = {"objid", "", "", "", "name", "projectname", "description", "priority", "isautomated", "status"};
    /**
     * The caption, SQL type, form field and data domain arrays line up with the ten maincol
     * entries by index, so adding a column means adding one entry to each.
     */
    private String[] maincolcaption = {"", "Project", "Board", "Epic", "Name", "Project Name", "Description", "Priority", "Is Automated", "Status"};
    private String[] mainsqldatatype = {DataType.VARCHAR, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR};
    private String[] mainformfields = {"input", "input", "input", "input", "input", "input", "input", "input", "input", "input"};
    private String[] maindatadomain = {"Int_t", "Int_t", "Int_t", "Int_t", "String200_t", "Name_t", "String4000_t", "String50_t", "String50_t", "String50_t"};
    //Summary/chart columns
    private String[] summarycol = {"name", "projectname"};
    /**
     * Two summary columns, with captions and SQL types in matching order.
     */
    private String[] summarycolcaption = {"Name", "Project Name"};
    private String[] summarysqldatatype = {DataType.VARCHAR, DataType.VARCHAR};
    //Object List
    private String[] propFeaturelist = {"priority", "isautomated"};
    //Code List
    private String[] codeFeaturelist = {};
    //Object Relation
    private String[] relationFeaturelist = {"", "", ""};

    /**
     * Method to Check user Authentication before Servicing Request
     *
     * @param info
     * @param headers
     * @throws AuthenticationException
     */
    public FeatureDao(UriInfo info, HttpHeaders headers) throws AuthenticationException {

        // Names the object the inherited helpers work against; later calls depend on it.
        this.setObject("Feature");        
        
        // Any non-empty generate_log value enables the request logging below.
        ACONST.GENERATE_LOG = !tu.isEmptyValue(info.getQueryParameters().getFirst("generate_log"));
        
        if (!tu.isEmptyValue(info.getPathParameters().getFirst("id"))) {
            // A path id marks a single Feature record as the target of update and delete calls.
            this.setParentobjid(info.getPathParameters().getFirst("id").replace("", ""));            
        } else {
            this.setSearchdata("");
        }
                
        //Check valid user
        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("token"))) {
            this.setToken(info.getQueryParameters().getFirst("token"));
            // Without a token this lookup is skipped, so userdata remains null and authentication
            // fails.
            userdata = ServiceManager.verifyUserToken(this.getToken());
        }

        // The three user fields come from the verified token data, never from request parameters.
        if (userdata != null && !userdata.isEmpty()) {
            this.groupuser = userdata.get("groupuser");
            this.username = userdata.get("username");
            this.admingroup = userdata.get("admingroup");
        } else {
            throw new AuthenticationException("Authentication Failed for user=" + this.username + " Token =" + this.getToken());
        }


        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("pagesize"))) {            
        	// Non-numeric paging values raise NumberFormatException out of the constructor.
        	this.setPagesize(Integer.parseInt(info.getQueryParameters().getFirst("pagesize")));
        }

        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("page"))) {            
        	this.setPage(Integer.parseInt(info.getQueryParameters().getFirst("page")));
        }

        // The client IP comes from a query parameter named X-Forwarded-For.
        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("X-Forwarded-For"))) {            
        	this.setClientip(info.getQueryParameters().getFirst("X-Forwarded-For"));
        }

        if (!tu.isEmptyValue(info.getQueryParameters().getFirst("filters"))) {
            this.setFilters(info.getQueryParameters().getFirst("filters"));
            // A filters value containing char 1 is treated as structured search data as well as
            // being kept as plain filters.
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
            // The token is removed from a copy of the parameters so that it never reaches the log.
            loggedParams.remove("token");
            logger.info("getQueryParameters=" + loggedParams.values());
            logger.info("User Data=" + userdata.toString());
        }

        this.cookies = headers.getCookies();

        // Only non-admin users with search data get the group condition appended; admins, whose
        // groupuser equals admingroup, search every group.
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

        // Entities are found by splitting on the XML declaration, so a body without one cannot be
        // split into entities.
        if (!str_post_xml_data.contains("<?xml")) {
            throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
        }

        // Each chunk after the split has lost its "<?xml" prefix.
        String[] xmlTokens = str_post_xml_data.split("<\\?xml");

        String xmlnode = "";

        for (String str_xml_data_node : xmlTokens) {
            // The tag check is case-insensitive, so <Feature> also matches; a later matching chunk
            // replaces an earlier one.
            if (str_xml_data_node.toLowerCase().contains("<feature>")) {
                str_xml_data_node = str_xml_data_node.replace("<?", "");
                // Restores the declaration removed by the split.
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
    public Rows getFeatureSummaryRows() {
        Rows xmlGridRows;

        // Uses FeatureFilter with the name and project name columns.
        TemplateTable tfrm = DogetPostSelect(summarycol, summarysqldatatype, FeatureFilter, false);
        ArrayList<String> charts = tu.getChartSelectColumns("Feature");
        xmlGridRows = tu.getXMLSummaryRows(tfrm, summarycolcaption);

        ArrayList<Object> ud = xmlGridRows.getUserdata();
        // Clients read the chart names from "charts" and each chart's settings and data from the
        // entries added in the loop below.
        ud.add(new Userdata("charts", charts));

        //Get chart property JSON for each chart column
        for (String chartname : charts) {
            // Entries 0 and 1 of the returned list are required; a shorter list throws
            // IndexOutOfBoundsException.
            ArrayList<String> chartproplist = tu.getChartPropertyJSON("Feature", tfrm, chartname);
            ArrayList<String> temp = new ArrayList<String>();
            // Each userdata value is a one-element list.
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
    public Rows getFeatureRows() {
        // Passes the object, property and relation lists so the formatter can render priority and
        // isautomated from their lists.
        TemplateTable tfrm = DogetPostSelect(maincol, mainsqldatatype, FeatureFilter, false);
        return (tu.getXMLRows(tfrm, "Feature", codeFeaturelist, propFeaturelist, relationFeaturelist, maincolcaption, maindatadomain, this.getGroupuser()));
    }

    /**
     * Method to return all data
     *
     * @return all form data
     */
    public Items getFeatureForm() {
        // Adds the form field types and relation filters that grid rows do not use.
        TemplateTable tfrm = DogetPostSelect(maincol, mainsqldatatype, FeatureFilter, true);
        return (tu.getXMLForm(tfrm, "Feature", codeFeaturelist, propFeaturelist, relationFeaturelist, maincolcaption, maindatadomain, mainformfields, this.getGroupuser(), this.getRelationFilters()));
    }

    /**
     * Method to return all data
     *
     * @return all modified data
     */
    public Rows getFeatureRowModified() {
        // Formats the inherited maindata without running any query.
        return (tu.getXMLRows(maindata, "Feature", codeFeaturelist, propFeaturelist, relationFeaturelist, maincolcaption, maindatadomain, this.getGroupuser()));
    }

    /**
     * Method to return updated data
     *
     * @return updated data
     */
    public Rows getFeatureRowUpdated() {

        Rows xmlGridRows;
        // The data parameter supplies the SET clause; the path id and group fill the WHERE
        // placeholders.
        UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
        // Limited to the caller's group through the groupuser placeholder.
        String sql = "update table_Feature set " + updatedata.getSet() + " where objid=? and groupuser=?";
        TemplateTable tfrm = tu.getResultSet(sql, updatedata.getValues());
        // The path id is returned when the result reports rows, and "-1" when nothing matched.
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
    public Rows getFeatureRowDeleted() {
        Rows xmlGridRows;
        // Passes the child tab list so the inherited delete helper can handle related data;
        // success returns the id, failure "-1".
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
    public void postFeatureContainer() throws DaoException {

        // An empty main XML means setPostXml found no <feature> entity or was never called.
        if (tu.isEmptyValue(this.getMainxml())) {
            throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
        }
        // Both failure paths raise the same message.
        if (!super.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
    }

    /**
     * Method to return requested object list filtered data
     *
     * @return objectlist filtered data
     */
    public Rows getFeatureByFilter() {
        FilterData filterdata = new FilterData(getFilters());
        // Every filtered select begins with the caller's group as a condition.
        String clauseWhere = " groupuser='" + this.getGroupuser() + "'";

        if (!tu.isEmptyValue(this.getFilters())) {
            // The parsed filter is wrapped in parentheses after the group condition.
            clauseWhere += " and (" + filterdata.getWhere()+")";
        }

        String sql = "select * from table_" + "Feature" + " where " + clauseWhere;
        // Values bound to the filter's placeholders come from the same FilterData.
        TemplateTable tfrm = tu.getResultSet(sql, filterdata.getValues());
        return (tu.getXMLFilterRows(tfrm, "Feature", codeFeaturelist, propFeaturelist, relationFeaturelist, maincol, maincolcaption, maindatadomain, this.getGroupuser()));
    }
}
