/*
 * Serves one request against the Messagequeue records: the constructor checks the token and
 * collects paging, filter, search and update inputs, and the remaining methods select, insert,
 * update or delete rows of table_Messagequeue and return them as dhtmlx Rows or form Items. The
 * parallel column arrays describe the same columns for every read method. A POST needs setPostXml
 * before postMessagequeueContainer, since the insert works from the stored main XML. The update,
 * delete and filter methods all answer for a single parent id or for the caller's group.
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

import com.welterio.bean.MessagequeueImpl;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class MessagequeueDao extends MessagequeueImpl {
  Map<String,Cookie> cookies;
  Map<String,String> userdata;
  /**
   * Handed to DogetPostDelete as the child tab list; it holds one empty string.
   */
  private String[] childtabs       = {""};
  /**
   * Order of the main select; caption, SQL type, form field and data domain entries at the same
   * index describe the same column, so all five arrays must change together. queuedate and
   * sentdate are typed DATE and edited with calendar fields.
   */
  private String[] maincol         = {"objid","name","recipient","message","status","queuedate","sentdate"};
  private String[] maincolcaption  = {"","Subject","Recipient","Message","Status","Queued Date","Sent Date"};
  private String[] mainsqldatatype = {DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.DATE,DataType.DATE};
  private String[] mainformfields  = {"input","input","input","input","combo","calendar","calendar"};
  private String[] maindatadomain  = {"Int_t","Name_t","String300_t","String4000_t","Status_t","Date_t","Date_t"};
  /**
   * Summary grid columns with their captions and SQL types at matching indexes.
   */
  private String[] summarycol         = {"name","status"};
  private String[] summarycolcaption  = {"Subject","Status"};
  private String[] summarysqldatatype = {DataType.VARCHAR,DataType.VARCHAR};


  /**
   * status is the only property column and is shown as a combo in the form; codes and relations
   * are empty lists here.
   */
  private String[] propMessagequeuelist = {"status"};
  private String[] codeMessagequeuelist = {};
  private String[] relationMessagequeuelist = {};

  /**
   * The token must verify before anything else is read from user data; a missing or unverifiable
   * token reaches the AuthenticationException in the else branch.
   */
  public MessagequeueDao(UriInfo uri, HttpHeaders headers) throws AuthenticationException {
	  setObject("Messagequeue");
	  // Any non-empty generate_log value switches logging on; the flag is static, so the value set
	  // here is shared beyond this instance.
	  ApplicationConstants.GENERATE_LOG = !TemplateUtility.isEmptyValue( uri.getQueryParameters().getFirst("generate_log") );
	  // A path id selects the parent row used by update and delete; without it search data starts
	  // empty.
	  if ( !TemplateUtility.isEmptyValue( uri.getPathParameters().getFirst("id") ) ) { setParentobjid( uri.getPathParameters().getFirst("id") ); } else { setSearchdata(""); }
      if ( !TemplateUtility.isEmptyValue( uri.getQueryParameters().getFirst("token") ) ) { setToken( uri.getQueryParameters().getFirst("token") ); userdata = ServiceManager.verifyUserToken( getToken() ); }

      if (userdata !=null && !userdata.isEmpty()) {
      groupuser =  userdata.get("groupuser");
      username  =  userdata.get("username");
      admingroup=  userdata.get("admingroup");
	  // A non-numeric pagesize or page makes Integer.parseInt throw NumberFormatException.
	  if ( !TemplateUtility.isEmptyValue( uri.getQueryParameters().getFirst("pagesize") ) ) setPagesize( Integer.parseInt( uri.getQueryParameters().getFirst("pagesize") ) );
	  if ( !TemplateUtility.isEmptyValue( uri.getQueryParameters().getFirst("page") ) )     setPage( Integer.parseInt( uri.getQueryParameters().getFirst("page") ) );
	  if ( !TemplateUtility.isEmptyValue( uri.getQueryParameters().getFirst("X-Forwarded-For") ) ) setClientip( uri.getQueryParameters().getFirst("X-Forwarded-For") );
	  // The raw filters always go to setFilters; a value with a char 1 separator is also copied
	  // into search data.
	  if ( !TemplateUtility.isEmptyValue( uri.getQueryParameters().getFirst("filters") ) ) { setFilters( uri.getQueryParameters().getFirst("filters") ); if ( uri.getQueryParameters().getFirst("filters").contains( Character.toString((char)1)) ) setSearchdata( uri.getQueryParameters().getFirst("filters") ); }
	  if ( !TemplateUtility.isEmptyValue( uri.getQueryParameters().getFirst("relationfilter") ) ) { setRelationFilters( uri.getQueryParameters().getFirst("relationfilter") ); }
	  if ( !TemplateUtility.isEmptyValue( uri.getQueryParameters().getFirst("data") ) ) setData( uri.getQueryParameters().getFirst("data") );
	  if (ApplicationConstants.GENERATE_LOG) { logger.info( "getPathParameters="  +uri.getPathParameters().values() );
	                                           logger.info( "getQueryParameters="+uri.getQueryParameters().values() );
	                                           logger.info( "User Data="         +userdata.toString() ); }
	  cookies = headers.getCookies();
	  // For a caller outside the admin group, search data s in group g becomes s, char 2,
	  // groupuser, char 1, =, char 1, g; admins and empty search data are left as they are.
	  if ( !TemplateUtility.isEmptyValue( getSearchdata() ) && (!groupuser.equals(admingroup)) ) setSearchdata( getSearchdata()+Character.toString((char)2)+"groupuser"+Character.toString((char)1)+"="+Character.toString((char)1)+ getGroupuser() );
      } else {
          throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());
      }
   }
    /* #   The POST body may hold several XML documents, each starting with <?xml
    */
    public void setPostXml(String xml) throws DaoException {
         if (TemplateUtility.isEmptyValue(xml)) throw new DaoException("ERROR: Post XML Is null or empty");
         if (!xml.contains("<?xml")) throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
         // Each piece after the split lacks its "<?xml" header; pieces naming messagequeue in any
         // case get leftover "<?" text removed and the header restored, and a later match
         // overwrites an earlier one.
         String[] xmllist=xml.split(Pattern.quote("<?xml"));
         for (String xmlstr : xmllist) {
             if (xmlstr.toLowerCase().contains("<messagequeue>"))        { xmlstr=xmlstr.replace("<?",""); setMainxml("<?xml"+xmlstr);        if (ACONST.GENERATE_LOG) logger.info("Setting Main XML="+getMainxml());
}

         }
    }
 /* @summarycol must represent from SQL Select in the same order
 * @maincol     must represent from SQL Select in the same order and should be same number as @maincolcaption
 * @maincolcaption must have same number of elements as @maincol
 * @mainformfields should have same number of elements as @mainsqldatatype
 * @maindatadomain would have name of any user type datadomain for validation check.
 * If datadomain is not required, then use/pass empty string
 */
     public Rows getMessagequeueSummaryRows(){
        // Summary userdata gets a "charts" list and, per chart, a .chart entry from element 0 and
        // a .data entry from element 1 of its property list; three charts add seven entries.
        TemplateTable myTemplateTable= DogetPostSelect(summarycol,summarysqldatatype,MessagequeueFilter,false) ;
        ArrayList<String> eachchart = tu.getChartSelectColumns("Messagequeue");
        Rows  myrows = tu.getXMLSummaryRows(myTemplateTable,summarycolcaption);
        ArrayList<Userdata> userdata = myrows.getUserdata();
        userdata.add(new Userdata("charts",eachchart));
        for (String chartname: eachchart) {
            ArrayList<String> chartprop= tu.getChartPropertyJSON("Messagequeue",myTemplateTable,chartname);
            ArrayList<String> prop = new ArrayList<String>(); prop.add(chartprop.get(0));
            userdata.add(new Userdata(chartname+".chart", prop ));
            ArrayList<String> data = new ArrayList<String>(); data.add(chartprop.get(1));
            userdata.add(new Userdata(chartname+".data", data ));
        }
        myrows.setUserdata(userdata);
        return myrows;
    }

    public Rows getMessagequeueRows() {
        TemplateTable myTemplateTable= DogetPostSelect(maincol,mainsqldatatype,MessagequeueFilter,false);
        return tu.getXMLRows(myTemplateTable,"Messagequeue",codeMessagequeuelist,propMessagequeuelist,relationMessagequeuelist,maincolcaption,maindatadomain,getGroupuser());
    }
    //This will produce form xml for dhtmlx with required filters
    public Items getMessagequeueForm() {
        TemplateTable myTemplateTable= DogetPostSelect(maincol,mainsqldatatype,MessagequeueFilter,true);
        return tu.getXMLForm(myTemplateTable,"Messagequeue",codeMessagequeuelist,propMessagequeuelist,relationMessagequeuelist,maincolcaption,maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
    }
    //This will produce Row of Rows for dhtmlx from the main data
    public Rows getMessagequeueRowModified() {
        // Reuses maindata held in inherited state instead of selecting again.
        return tu.getXMLRows(maindata,"Messagequeue",codeMessagequeuelist,propMessagequeuelist,relationMessagequeuelist,maincolcaption,maindatadomain,getGroupuser());
    }
	//Runs the update for the parent row of the user's group and returns that row id, or -1 if nothing was updated
    public Rows getMessagequeueRowUpdated() {
       UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
       // Values must follow the statement's placeholder order: set-clause values, then objid, then
       // groupuser, which keeps the update inside the caller's group.
       String  mysql = "update table_Messagequeue set "+updatedata.getSet()+" where objid=? and groupuser=?";
       Rows outrow=null;
       // Returns the parent id when at least one row changed, else -1.
       if ( tu.getResultSet(mysql, updatedata.getValues()).getRowCount() >0 ) outrow=tu.getDeletedRows(getParentobjid()); else outrow=tu.getDeletedRows("-1");
       return outrow;
    }
    //Deletes the parent row and returns that row id, or -1 if the delete failed
    public Rows getMessagequeueRowDeleted() {
       Rows outrows=null;
       // DogetPostDelete returning true yields the parent id; false yields -1 through the same
       // getDeletedRows shape.
       if ( DogetPostDelete(childtabs) ) outrows=tu.getDeletedRows(getParentobjid()); else outrows=tu.getDeletedRows("-1");
       return outrows;
    }
    //This will post the xml data
    public void postMessagequeueContainer() throws DaoException {
         // Stops with a DaoException when no messagequeue XML was stored or when DogetPostInsert
         // returns false.
         if (TemplateUtility.isEmptyValue(getMainxml())) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
         else   if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
    }
    //This will get the row for grid filter by parent-child tabs
    public Rows getMessagequeueByFilter() {
        // Unparseable filter text throws IllegalArgumentException here, before the query string
        // exists.
        FilterData filterdata = new FilterData(getFilters());
        String mysqlfinal=" groupuser='"+getGroupuser()+"'";
        // Only a non-empty filter calls getWhere, and FilterData hands out its values only after
        // that call, so an empty filter runs with no parameters. Example: status in ('sent',
        // 'failed') adds and (status in (?, ?)) with values sent and failed.
        if ( !TemplateUtility.isEmptyValue( getFilters() ) ) mysqlfinal+= " and ("+ filterdata.getWhere()+")";
        String mysql="select * from table_Messagequeue where "+mysqlfinal;
        TemplateTable myTemplateTable = tu.getResultSet(mysql, filterdata.getValues());
        return tu.getXMLFilterRows(myTemplateTable,"Messagequeue",codeMessagequeuelist,propMessagequeuelist,relationMessagequeuelist,maincol,maincolcaption,maindatadomain,getGroupuser());
    }
}
