/*
 * Serves one REST request on cloud setting records, which hold a cloud name, a user identity, a
 * secret key, a security group, an owner, a region and a status. The constructor reads the path
 * and query parameters and verifies the token. It fills in the caller's group, paging, filters and
 * data, and fails if the token gives no user data. Index-aligned column arrays describe the grid,
 * form, summary, report and search layouts and are handed to the template calls. The getters
 * select, update, delete and filter rows, and setPostXml must run before postCloudsettingContainer
 * so that the main XML is set for the insert.
 */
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

import com.welterio.bean.CloudsettingImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class CloudsettingDao extends CloudsettingImpl {

    Map<String, Cookie> cookies;
    Map<String, String> userdata;
    private String[] deletetabs = {"cloudsetting,"};
    private String[] childtabs = {""};
    private String[] childtabnames = {""};
    /**
     * maincol, maincolcaption, mainsqldatatype, mainformfields and maindatadomain are read by
     * index together, nine entries each, so changing one array means changing all of them: index 4
     * is secretkey, captioned "Secret Key", shown as a password field, with domain String200_t.
     */
    private String[] maincol = {"objid", "name", "customname", "clouduser", "secretkey", "securitygroup", "keypair", "region", "status"};
    private String[] maincolcaption = {"", "Cloud Name", "Custom Name", "User Identity", "Secret Key", "Security Group", "Owner", "Region", "Status"};
    private String[] mainsqldatatype = {DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR};
    private String[] mainformfields = {"input", "input", "input", "password", "password", "input", "input", "input", "input"};
    private String[] maindatadomain = {"Int_t", "Name_t", "Name_t", "Name_t", "String200_t", "String100_t", "String100_t", "String50_t", "Status_t"};
    private String[] maincolsearch = {"#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,"};
    /**
     * The summary layout has the single column name, which getCloudsettingSummaryRows selects.
     */
    private String[] summarycol = {"name"};
    private String[] summarycolcaption = {"Name"};
    private String[] summarysqldatatype = {DataType.VARCHAR};
    private String[] summarydatadomain = {"Name_t"};
    /**
     * The report and search layouts carry the first eight main columns and leave out status.
     */
    private String[] reportcol = {"objid", "name", "customname", "clouduser", "secretkey", "securitygroup", "keypair", "region"};
    private String[] reportcolcaption = {"", "Cloud Name", "Custom Name", "User Identity", "Secret Key", "Security Group", "Owner", "Region"};
    private String[] reportsqldatatype = {DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR};
    private String[] reportdatadomain = {"", "Name_t", "Name_t", "Name_t", "String200_t", "String100_t", "String100_t", "String50_t"};
    private String[] searchcol = {"objid", "name", "customname", "clouduser", "secretkey", "securitygroup", "keypair", "region"};
    private String[] searchcolcaption = {"", "Cloud Name", "Custom Name", "User Identity", "Secret Key", "Security Group", "Owner", "Region"};
    private String[] searchcoltype = {"integer", "text", "text", "password", "password", "text", "text", "text"};
    private String[] searchdatadomain = {"", "Name_t", "Name_t", "Name_t", "String200_t", "String100_t", "String100_t", "String50_t"};
    /**
     * status is the only entry passed as a property column to the template row and form calls, and
     * the code and relation lists passed alongside it are empty.
     */
    private String[] propCloudsettinglist = {"status"};
    private String[] codeCloudsettinglist = {};
    private String[] relationCloudsettinglist = {};

    /**
     * Parameters are applied only after the token yields user data, so paging and filters are
     * never read for an unauthenticated request.
     */
    public CloudsettingDao(UriInfo pathParams, HttpHeaders headers) throws AuthenticationException {
        super();
        setObject("Cloudsetting");
        ACONST.GENERATE_LOG = !tu.isEmptyValue(pathParams.getQueryParameters().getFirst("generate_log"));
        // An id path parameter selects the record that update and delete act on; without one, the
        // search data starts out empty.
        if (!tu.isEmptyValue(pathParams.getPathParameters().getFirst("id"))) {
            setParentobjid(pathParams.getPathParameters().getFirst("id").replace("", ""));
        } else {
            setSearchdata("");
        }
        if (!tu.isEmptyValue(pathParams.getQueryParameters().getFirst("token"))) {
            setToken(pathParams.getQueryParameters().getFirst("token"));
            // Without a token query parameter, userdata stays null and the constructor ends in the
            // AuthenticationException below.
            userdata = ServiceManager.verifyUserToken(getToken());
        }
        if (userdata != null && !userdata.isEmpty()) {
            groupuser = userdata.get("groupuser");
            username = userdata.get("username");
            admingroup = userdata.get("admingroup");
            if (!tu.isEmptyValue(pathParams.getQueryParameters().getFirst("pagesize"))) {
                // The page and pagesize values go through Integer.parseInt, so a non-numeric value
                // throws NumberFormatException out of the constructor.
                setPagesize(Integer.parseInt(pathParams.getQueryParameters().getFirst("pagesize")));
            }
            if (!tu.isEmptyValue(pathParams.getQueryParameters().getFirst("page"))) {
                setPage(Integer.parseInt(pathParams.getQueryParameters().getFirst("page")));
            }
            // Client ip is taken from the X-Forwarded-For query parameter
            if (!tu.isEmptyValue(pathParams.getQueryParameters().getFirst("X-Forwarded-For"))) {
                setClientip(pathParams.getQueryParameters().getFirst("X-Forwarded-For"));
            }
            if (!tu.isEmptyValue(pathParams.getQueryParameters().getFirst("filters"))) {
                setFilters(pathParams.getQueryParameters().getFirst("filters"));
                // A filters value containing char 1 is also kept as structured search data, in the
                // form field, char 1, operator, char 1, value.
                if (pathParams.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1))) {
                    setSearchdata(pathParams.getQueryParameters().getFirst("filters"));
                }
            }
            if (!tu.isEmptyValue(pathParams.getQueryParameters().getFirst("relationfilter"))) {
                setRelationFilters(pathParams.getQueryParameters().getFirst("relationfilter"));
            }
            if (!tu.isEmptyValue(pathParams.getQueryParameters().getFirst("data"))) {
                setData(pathParams.getQueryParameters().getFirst("data"));
            }
            if (ACONST.GENERATE_LOG) {
                logger.info("getPathParameters=" + pathParams.getPathParameters().values());
                logger.info("getQueryParameters=" + pathParams.getQueryParameters().values());
                logger.info("User Data=" + userdata.toString());
            }
            cookies = headers.getCookies();
            // Non-admin users get their search restricted to their own group
            if (!tu.isEmptyValue(getSearchdata()) && !groupuser.equals(admingroup)) {
                // For example, search data name\1=\1aws from group g1 becomes
                // name\1=\1aws\2groupuser\1=\1g1, with char 2 joining the added group condition.
                setSearchdata(getSearchdata() + (char) 2 + "groupuser" + (char) 1 + "=" + (char) 1 + getGroupuser());
            }
        } else {
            // Reached when no token was given or verifyUserToken returned null or an empty map.
            throw new AuthenticationException("Authentication Failed for user=" + username + " Token =" + getToken());
        }
    }

    /**
     * Splits the body on each "<?xml" header and keeps a fragment that contains <cloudsetting>,
     * compared in lower case, as the main XML with its header put back; when several fragments
     * match, the last one wins.
     */
    public void setPostXml(String inxml) throws DaoException {
        if (tu.isEmptyValue(inxml)) {
            throw new DaoException("ERROR: Post XML Is null or empty");
        }
        // At least one XML header is required, because the split relies on the headers to separate
        // entities.
        if (!inxml.contains("<?xml")) {
            throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
        }
        String[] xmllist = inxml.split("<\\?xml");
        String outxml = "";
        for (String xmlrow : xmllist) {
            if (xmlrow.toLowerCase().contains("<cloudsetting>")) {
                outxml = xmlrow.replace("<?", "");
                setMainxml("<?xml" + outxml);
                if (ACONST.GENERATE_LOG) {
                    logger.info("Setting Main XML=" + getMainxml());
                }
            }
        }
    }

    /**
     * After the summary rows, userdata gets a "charts" entry listing the chart names, and for each
     * name s it gets "s.chart" holding element 0 and "s.data" holding element 1 of that chart's
     * property list.
     */
    public Rows getCloudsettingSummaryRows() {
        TemplateTable mainData = DogetPostSelect(summarycol, summarysqldatatype, CloudsettingFilter, false);
        ArrayList<String> summarychartNames = tu.getChartSelectColumns("Cloudsetting");
        Rows row = tu.getXMLSummaryRows(mainData, summarycolcaption);
        ArrayList<Userdata> cd = row.getUserdata();
        cd.add(new Userdata("charts", summarychartNames));
        for (String s : summarychartNames) {
            ArrayList<String> chartProperties = tu.getChartPropertyJSON("Cloudsetting", mainData, s);
            ArrayList tempchart = new ArrayList();
            tempchart.add(chartProperties.get(0));
            cd.add(new Userdata(s + ".chart", tempchart));
            ArrayList tempdata = new ArrayList();
            tempdata.add(chartProperties.get(1));
            cd.add(new Userdata(s + ".data", tempdata));
        }
        row.setUserdata(cd);
        return row;
    }

    /**
     * Runs the same select as getCloudsettingForm over all nine main columns, differing only in
     * the final flag passed to DogetPostSelect.
     */
    public Rows getCloudsettingRows() {
        TemplateTable mainData = DogetPostSelect(maincol, mainsqldatatype, CloudsettingFilter, false);
        return tu.getXMLRows(mainData, "Cloudsetting", codeCloudsettinglist, propCloudsettinglist, relationCloudsettinglist, maincolcaption, maindatadomain, getGroupuser());
    }

    public Items getCloudsettingForm() {
        TemplateTable mainData = DogetPostSelect(maincol, mainsqldatatype, CloudsettingFilter, true);
        return tu.getXMLForm(mainData, "Cloudsetting", codeCloudsettinglist, propCloudsettinglist, relationCloudsettinglist, maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters());
    }

    /**
     * Builds rows from the inherited maindata as it stands and runs no query of its own.
     */
    public Rows getCloudsettingRowModified() {
        return tu.getXMLRows(maindata, "Cloudsetting", codeCloudsettinglist, propCloudsettinglist, relationCloudsettinglist, maincolcaption, maindatadomain, getGroupuser());
    }

    /**
     * The where clause binds both objid and groupuser, so only the record with that id in the
     * caller's group can change. A row count above zero returns the record id, and otherwise "-1"
     * signals that nothing was updated.
     */
    public Rows getCloudsettingRowUpdated() {
        Rows row;
        UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
        String sql = "update table_" + "Cloudsetting" + " set " + updatedata.getSet() + " where objid=? and groupuser=?";
        if (tu.getResultSet(sql, updatedata.getValues()).getRowCount() > 0) {
            row = tu.getDeletedRows(getParentobjid());
        } else {
            row = tu.getDeletedRows("-1");
        }
        return row;
    }

    public Rows getCloudsettingRowDeleted() {
        Rows row;
        // childtabs holds one empty name. A successful delete reports the parent id, and a failed
        // one reports "-1".
        if (DogetPostDelete(childtabs)) {
            row = tu.getDeletedRows(getParentobjid());
        } else {
            row = tu.getDeletedRows("-1");
        }
        return row;
    }

    /**
     * Requires the main XML from setPostXml; a missing XML and a failed insert raise the same
     * message.
     */
    public void postCloudsettingContainer() throws DaoException {
        if (!tu.isEmptyValue(getMainxml())) {
            if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
        } else {
            throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
        }
    }

    public Rows getCloudsettingByFilter() {
        FilterData filterdata = new FilterData(getFilters());
        // A non-admin caller with filters gets the filter clause ANDed to the group match. An
        // admin caller gets the filter clause alone, which lifts the group limit. A non-admin
        // caller without filters keeps the group match only.
        String criteria = " groupuser='" + getGroupuser() + "'";
        if (!tu.isEmptyValue(getFilters()) && !tu.isEmptyValue(admingroup) && !admingroup.equalsIgnoreCase(getGroupuser())) {
            criteria += " and (" + filterdata.getWhere()+")";
        } else if (!tu.isEmptyValue(admingroup) && admingroup.equalsIgnoreCase(getGroupuser())) {
            criteria = filterdata.getWhere();
        }
        String sql = "select * from table_" + "Cloudsetting" + " where " + criteria;
        // The values from FilterData are passed with the SQL, to be bound to its placeholders.
        TemplateTable templateTable = tu.getResultSet(sql, filterdata.getValues());
        return tu.getXMLFilterRows(templateTable, "Cloudsetting", codeCloudsettinglist, propCloudsettinglist, relationCloudsettinglist, maincol, maincolcaption, maindatadomain, getGroupuser());
    }

}
