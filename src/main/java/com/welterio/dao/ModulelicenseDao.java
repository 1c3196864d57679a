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

import com.welterio.bean.ModulelicenseImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class ModulelicenseDao extends ModulelicenseImpl
{
    Map <String,Cookie>cookies;
    Map<String,String>userdata;
    private String[] deletetabs={"modulelicense,"};
    private String[] childtabs={""};
    private String [] childtabnames={""};    
    private String [] maincol={"objid","name","modulekey","licensecount","moduleid"}; /**Column names of the table for the data grid. */
    private String [] maincolcaption={"","Group Name","Module License Key","License Count","ModuleId"}; /**Column captions shown in the grid header, in the same order as maincol.*/
    private String[] mainsqldatatype={DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER};    
    private String [] mainformfields={"input","input","input","input","input"}; /**one to one form input/select/checkbox html elements/ tags;  */
    private String[] maindatadomain={"Int_t","Name_t","String500_t","Int_t","Int_t"};  /**Data domain names for the maincol fields, in the same order. */
    private String [] maincolsearch={"#text_filter,#text_filter,#text_filter,#text_filter,#text_filter"}; /**Grid filter type per column, #text_filter is used for text search in grid*/
    private String [] summarycol={"name"}; /**Column names of the table for the summary. */
    private String [] summarycolcaption={"Name"}; /**Column captions for the summary, in the same order as summarycol.*/
    private String[] summarysqldatatype={DataType.VARCHAR};    
    private String[] summarydatadomain={"Name_t"};
    private String [] reportcol={"objid","name","modulekey","licensecount","moduleid"}; /**Column names of the table for the report. */
    private String [] reportcolcaption={"","Group Name","Module License Key","License Count","ModuleId"}; /**Column captions for the report. */
    private String[] reportsqldatatype={DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER};
    private String[] reportdatadomain={"","Name_t","String500_t","Int_t","Int_t"}; /**Data domain names for the reportcol fields, in the same order. */
    private String [] searchcol={"objid","name","modulekey","licensecount","moduleid"}; /**Column names of the table for search. */
    private String [] searchcolcaption={"","Group Name","Module License Key","License Count","ModuleId"}; /**Column captions for search. */
    private String[] searchcoltype={"integer","text","text","integer","integer"};
    private String[] searchdatadomain={"","Name_t","String500_t","Int_t","Int_t"}; /**Data domain names for the searchcol fields, in the same order. */
    private String[] propModulelicenselist={};
    private String[] codeModulelicenselist={};
    private String[] relationModulelicenselist={};/**Relations to other tables shown in the grid */
    public ModulelicenseDao(UriInfo info,HttpHeaders headers) throws AuthenticationException
    {
        setObject("Modulelicense");
        ApplicationConstants.GENERATE_LOG=!tu.isEmptyValue(info.getQueryParameters().getFirst("generate_log"));
        //EXTRACT Main Object ID FROM URI
        if(!tu.isEmptyValue(info.getPathParameters().getFirst("id")))
         {
            setParentobjid(info.getPathParameters().getFirst("id").replace("",""));
         }
        else
        {
            setSearchdata("");
        }
        //EXTRACT REQUIRED INFO FROM TOKEN
        if(!tu.isEmptyValue(info.getQueryParameters().getFirst("token")))
         {
          setToken(info.getQueryParameters().getFirst("token"));
          userdata=ServiceManager.verifyUserToken(getToken()); 
         }
        //SET REQUIRED DATA FOR AUTHENTICATION
        if(userdata!=null && !userdata.isEmpty())
        {
            groupuser=(userdata.get("groupuser"));
            username=(userdata.get("username"));
            admingroup=(userdata.get("admingroup"));
        }
        else
          throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());
        if(!tu.isEmptyValue(info.getQueryParameters().getFirst("pagesize")))
        {
           setPagesize(Integer.parseInt(info.getQueryParameters().getFirst("pagesize")));
        }
        if(!tu.isEmptyValue(info.getQueryParameters().getFirst("page")))
        {
           setPage(Integer.parseInt(info.getQueryParameters().getFirst("page")));
        }
        if(!tu.isEmptyValue(info.getQueryParameters().getFirst("X-Forwarded-For")))
        {
          setClientip(info.getQueryParameters().getFirst("X-Forwarded-For"));
        }
        if(!tu.isEmptyValue(info.getQueryParameters().getFirst("filters")))
        {
          setFilters(info.getQueryParameters().getFirst("filters"));
          if(info.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1)))
          {
              setSearchdata(info.getQueryParameters().getFirst("filters"));
              
          }
          
        }
        if(!tu.isEmptyValue(info.getQueryParameters().getFirst("relationfilter")))
        {
          setRelationFilters(info.getQueryParameters().getFirst("relationfilter"));
        }
        if(!tu.isEmptyValue(info.getQueryParameters().getFirst("data")))
        {
          setData(info.getQueryParameters().getFirst("data"));
        }
        if(ApplicationConstants.GENERATE_LOG)
        {
            logger.info("getPathParameters="+info.getPathParameters().values());
            logger.info("getQueryParameters="+info.getQueryParameters().values());
            logger.info("User Data="+userdata.toString());
        }
        cookies        =       headers.getCookies();
        //RESTRICT SEARCH TO THE USER'S GROUP UNLESS THE USER IS IN THE ADMIN GROUP
        if(!tu.isEmptyValue(getSearchdata()) && !tu.isEmptyValue(admingroup) &&!groupuser.equals(admingroup)  )
        {
            setSearchdata(getSearchdata()+'\u0002'+"groupuser"+'\u0001'+"="+'\u0001'+getGroupuser()); 
        }
    }
 /**extract the main entity xml from the posted xml and store it as main xml*/
public void setPostXml(String postxml) throws DaoException 
{
    String []xmlString=null;
    String entityxml="";
    if(tu.isEmptyValue(postxml))
    throw new DaoException ("ERROR: Post XML Is null or empty");
                 
    if(postxml.contains("<?xml"))
        xmlString=postxml.split("<?xml");
    else
        throw new DaoException ("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
    for (int i=0;i<xmlString.length;i++)
    {
        entityxml="";
        if(xmlString[i].toLowerCase().contains("<modulelicense>"))
        {
            entityxml=xmlString[i];
            entityxml=entityxml.replace("<?", "");
            entityxml="<?xml"+entityxml;
            setMainxml(entityxml);
            if(ApplicationConstants.GENERATE_LOG)
            logger.info("Setting Main XML="+getMainxml());
        }
    }
}
            public Rows getModulelicenseSummaryRows()
            {
                TemplateTable resultsettableforsummary=DogetPostSelect(summarycol,summarysqldatatype,ModulelicenseFilter,false);
                ArrayList chartselectcolumn=tu.getChartSelectColumns("Modulelicense");
                Rows rs   =      tu.getXMLSummaryRows(resultsettableforsummary, summarycolcaption);
                ArrayList <Userdata>userdata=rs.getUserdata();
                userdata.add(new Userdata("charts",chartselectcolumn));
                for(String column: (ArrayList <String>)chartselectcolumn)
                {
                    ArrayList<String>charttypedata=tu.getChartPropertyJSON("Modulelicense",resultsettableforsummary,column);
                    //Let user get column property and data separately
                    ArrayList <String>list = new ArrayList<String>();
                    list.add(charttypedata.get(0));
                    userdata.add(new Userdata(column+".chart",list)); 
                    list = new ArrayList<String>();
                    list.add(charttypedata.get(1));
                    userdata.add(new Userdata(column+".data",list));
                }
                rs.setUserdata(userdata);
                return rs;
            }
            public Rows getModulelicenseRows()
            {
            
                TemplateTable resultsettable=DogetPostSelect(maincol,mainsqldatatype,ModulelicenseFilter,false);
                Rows rs   =      tu.getXMLRows(resultsettable, "Modulelicense",codeModulelicenselist,propModulelicenselist,relationModulelicenselist, maincolcaption,maindatadomain, getGroupuser());
        
                return rs;
            }
            public Items getModulelicenseForm()
            {
            
                TemplateTable resultsettable=DogetPostSelect(maincol,mainsqldatatype,ModulelicenseFilter,true);
                Items items     =       tu.getXMLForm(resultsettable, "Modulelicense",codeModulelicenselist,propModulelicenselist,relationModulelicenselist, maincolcaption,maindatadomain, mainformfields, getGroupuser(),getRelationFilters());
                return items;
            }
            public Rows getModulelicenseRowModified()
            {
            
                Rows rs  =  tu.getXMLRows(maindata, "Modulelicense",codeModulelicenselist,propModulelicenselist,relationModulelicenselist, maincolcaption, maindatadomain, getGroupuser());
                return rs;    
            }
            public Rows getModulelicenseRowUpdated()
            {
              
                String parentobjid=getParentobjid();
                // quote-escape the object id taken from the request path
                String whereorder="update table_Modulelicense set "+getData()+" where objid='"+(parentobjid==null?null:parentobjid.replace("'","''"))+"' and groupuser='"+getGroupuser()+"'";
                
                TemplateTable recordcount=tu.getResultSet(whereorder);
                Rows rs;
                if(recordcount.getRowCount()>0)
                    rs    =     tu.getDeletedRows(getParentobjid());
                else
                    rs    =     tu.getDeletedRows("-1");
                return rs;
            }
            public Rows getModulelicenseRowDeleted()
            {/**get deleted rows(delete a row from UI)*/
                
                Rows rs;
                if(DogetPostDelete(childtabs))
                    rs    =     tu.getDeletedRows(getParentobjid());
                else
                    rs    =     tu.getDeletedRows("-1");
                return rs;
            }
            public void postModulelicenseContainer() throws DaoException
            {
            
                if(!tu.isEmptyValue(getMainxml()))
                {
                 DogetPostInsert();
         
            }
                else
                    throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
            }
            public Rows getModulelicenseByFilter()
            { //rows of the user's group, optionally narrowed by the filters
               String wherewithparent =" groupuser='"+getGroupuser()+"'";
                if(!tu.isEmptyValue(getFilters()))
                {
                    wherewithparent+=" and "+getFilters();
                }
                String sql="select * from table_Modulelicense where "+wherewithparent;
                TemplateTable resultsettableForm=tu.getResultSet(sql);
                return tu.getXMLFilterRows(resultsettableForm, "Modulelicense",codeModulelicenselist,propModulelicenselist,relationModulelicenselist, maincol, maincolcaption,maindatadomain, getGroupuser());
           
            }
 
}
