/*
 * Serves attrprivilege records under /attrprivilege using one AttrprivilegeDao per request. That
 * DAO is built from the request's UriInfo and HttpHeaders. The GET handlers each make a single DAO
 * call and return XML rows, or form items for /form. Any exception becomes a failure message from
 * TemplateUtility in the same return type. The two POST handlers differ only in how the body field
 * arrives, url-encoded or multipart. Both store that XML on the DAO, post it and return the
 * modified row.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.AttrprivilegeDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/attrprivilege")
public class AttrprivilegeService {
        
    /**
     * Class-wide logger shared by all instances; the POST handlers never use it.
     */
    static Log logger = LogFactory.getLog(AttrprivilegeService.class);
    
    /**
     * Request-scoped URI details injected by the JAX-RS runtime; path segments such as {id} and
     * any query parameters reach the DAO only through this object.
     */
    @Context 
    UriInfo uriInfo;
    /**
     * Injected request headers, handed to every DAO built by the GET handlers.
     */
    @Context 
    HttpHeaders header;
    
    // retrieve all attrprivileges
    @GET
    @Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttrprivilegeRows(){
        // Every Exception path assigns this variable, so the return is null only if the DAO
        // returns null.
        Rows rows = null;
        
        try {
                rows = new AttrprivilegeDao(uriInfo, header).getAttrprivilegeRows();                
            } catch (AuthenticationException e) {
                // Authentication errors get the failure message without an info log entry; the
                // stack trace still goes to standard error.
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                // Generic branch: the text is logged with no space before the exception message,
                // then the same failure message is returned.
                logger.info("Error calling getAttrprivilegeRows()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve form data for create attrprivilege window - from service
    @GET
    @Path("/form")
    @Produces(MediaType.APPLICATION_XML)
    public Items getAttrprivilegeForm(){
        // Form requests return Items, so failures are wrapped with getFailedItemMessage to keep
        // the reply type the same as on success.
        Items items = null;
        
        try {
                items = new AttrprivilegeDao(uriInfo, header).getAttrprivilegeForm();                
            } catch (AuthenticationException e) {
                items = new TemplateUtility().getFailedItemMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttrprivilegeRecord()" + e.getMessage());
                items = new TemplateUtility().getFailedItemMessage(e.getMessage());
                e.printStackTrace();
            }
        return items;
    }
    
    // retrieve a single record of attrprivilege when id referenced in request parameters 
    @GET
    @Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttrprivilegeRecord(){
        Rows rows = null;
        
        try {
                // Calls the same DAO method as /rows; the {id} value is not bound here and only
                // reaches the DAO via uriInfo.
                rows = new AttrprivilegeDao(uriInfo, header).getAttrprivilegeRows();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttrprivilegeRecord()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve a row of attrprivilege to be updated when id is referenced in request parameters 
    @GET
    @Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttrprivilegeUpdate(){
        Rows rows = null;
                
        try {
                // The update view comes from getAttrprivilegeRowUpdated, with the target id read
                // by the DAO from uriInfo.
                rows = new AttrprivilegeDao(uriInfo, header).getAttrprivilegeRowUpdated();            
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttrprivilegeUpdate()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve rows of attrprivilege when a search filter is used
    @GET
    @Path("/filter")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttrprivilegeRowsByFilter(){
        Rows rows = null;
        
        try {
                // Filter criteria are query parameters that getAttrprivilegeByFilter reads from
                // uriInfo; nothing is parsed here.
                rows = new AttrprivilegeDao(uriInfo, header).getAttrprivilegeByFilter();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttrprivilegeRowsByFilter()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }    
     
    
    // retrieve summary rows of attrprivilege when test summary id is referenced in the request parameters
    @GET
    @Path("/{id}/summary")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttrprivilegeSummaryRows(){
        Rows rows = null;
        
        try {
                // The summary id in the path is passed on only inside uriInfo; this handler does
                // no lookup of its own.
                rows = new AttrprivilegeDao(uriInfo, header).getAttrprivilegeSummaryRows();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttrprivilegeRows()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve a row of attrprivilege to be deleted when id is referenced in request parameters 
    @GET
    @Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttrprivilegeRowDeleted(){
        Rows rows = null;
                
        try {
                // Hands the request context to getAttrprivilegeRowDeleted, which decides what is
                // returned for the deleted row.
                rows = new AttrprivilegeDao(uriInfo, header).getAttrprivilegeRowDeleted();            
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttrprivilegeRowDeleted()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // Write a new record of attrprivilege or update existing : using AttrprivilegeDao
    // using 'application/x-www-form-urlencoded' in Consumes and using FormParam instead of InputStream as parameter
    
    /*  This post method handles 'application/x-www-form-urlencoded' form data only.
     *  */
     
    @POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postAttrprivilege(@Context UriInfo info, @Context HttpHeaders headers,
        @FormParam("body") String body ) {
            
            // Unlike the GET handlers, only AuthenticationException and DaoException are caught
            // here, so a runtime exception propagates to the container instead of becoming a
            // failure message.
            Rows rows = null;
            
            try {                
                    // Setting the XML, posting it and reading the modified row all use this one
                    // DAO instance, in that order.
                    AttrprivilegeDao dao = new AttrprivilegeDao(info, headers);
                    // A missing body form field gives null and trim() throws NullPointerException;
                    // otherwise surrounding whitespace is dropped, e.g. " <x/> " becomes "<x/>".
                    dao.setPostXml(body.trim());
                    dao.postAttrprivilegeContainer();
                    // Runs only if posting succeeded, so a DaoException during the post returns a
                    // failure message and never reads a modified row.
                    rows = dao.getAttrprivilegeRowModified();
                                        
                } catch (AuthenticationException e) {
                    rows = new TemplateUtility().getFailedMessage(e.getMessage());
                    e.printStackTrace();
                } catch (DaoException e){
                    rows = new TemplateUtility().getFailedMessage(e.getMessage());
                    e.printStackTrace();
                }

        return rows;        
 
    }
    
    /*  Note: Client for this post must send 'multipart/form-data'.
     * */
    
    @POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA) // if this is not set then you cannot get any FormDataParam
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataAttrprivilege(@Context UriInfo info, @Context HttpHeaders headers,
                     @FormDataParam("body") String body ) {
        // Mirrors postAttrprivilege step for step; only the media type and the use of
        // FormDataParam for the body part differ.
        Rows rows = null;
        
        try {
                AttrprivilegeDao dao = new AttrprivilegeDao(info, headers);   
                // Whitespace around the multipart body is trimmed before the DAO stores it.
                dao.setPostXml(body.trim());                
                dao.postAttrprivilegeContainer();
                
                rows = dao.getAttrprivilegeRowModified();
                    
            } catch (AuthenticationException e) {
                // Both failure kinds produce the same failure message and are not logged.
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (DaoException e){
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }

        return rows;        
    }
}
