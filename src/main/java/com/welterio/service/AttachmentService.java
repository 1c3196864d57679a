/*
 * Exposes attachment records over HTTP under /attachment. Each GET handler builds a fresh
 * AttachmentDao from the request's URI and headers, makes one DAO call and returns the resulting
 * XML rows or form items. Errors become a TemplateUtility failure message of the same type rather
 * than an HTTP error status. The two POST handlers take an XML payload in a field named body, one
 * from a url-encoded form and one from multipart data, and post it through the DAO. They then
 * answer with the modified row read back from that same DAO.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.AttachmentDao;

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

@Path("/attachment")
public class AttachmentService {
        
    /**
     * Static, so every instance shares one logger; only the generic catch branches of the GET
     * handlers write to it, at info level.
     */
    static Log logger = LogFactory.getLog(AttachmentService.class);
    
    /**
     * Injected for the current request. No handler binds {id} or query values as method
     * parameters, so the DAO can see them only through this object.
     */
    @Context 
    UriInfo uriInfo;
    /**
     * Request headers, passed to each DAO together with uriInfo; the POST handlers receive the
     * same two objects as method parameters instead of reading these fields.
     */
    @Context 
    HttpHeaders header;
    
    // retrieve all attachments
    @GET
    @Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttachmentRows(){
        // Starts null, but the try and both catch branches all assign it, so a null reply can come
        // only from the DAO returning null.
        Rows rows = null;
        
        try {
                rows = new AttachmentDao(uriInfo, header).getAttachmentRows();                
            } catch (AuthenticationException e) {
                // Authentication failures get the same failure message as other errors but skip
                // the info log; only the stack trace is printed to standard error.
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                // The message is appended with no separator, so a DAO message "timeout" is logged
                // as "Error calling getAttachmentRows()timeout".
                logger.info("Error calling getAttachmentRows()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve form data for create attachment window - from service
    @GET
    @Path("/form")
    @Produces(MediaType.APPLICATION_XML)
    public Items getAttachmentForm(){
        // The result type here is Items, so both failure branches use getFailedItemMessage, which
        // gives the failure reply the same type as a success.
        Items items = null;
        
        try {
                items = new AttachmentDao(uriInfo, header).getAttachmentForm();                
            } catch (AuthenticationException e) {
                items = new TemplateUtility().getFailedItemMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttachmentRecord()" + e.getMessage());
                items = new TemplateUtility().getFailedItemMessage(e.getMessage());
                e.printStackTrace();
            }
        return items;
    }
    
    // retrieve a single record of attachment when id referenced in request parameters 
    @GET
    @Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttachmentRecord(){
        // The {id} segment is not read in this method, which calls the same DAO method as /rows;
        // any narrowing to one record depends on what the DAO reads from uriInfo.
        Rows rows = null;
        
        try {
                rows = new AttachmentDao(uriInfo, header).getAttachmentRows();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttachmentRecord()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve a row of attachment to be updated when id is referenced in request parameters 
    @GET
    @Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttachmentUpdate(){
        Rows rows = null;
                
        try {
                // Delegates to getAttachmentRowUpdated rather than the general row query; the id
                // reaches the DAO only through uriInfo.
                rows = new AttachmentDao(uriInfo, header).getAttachmentRowUpdated();            
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttachmentUpdate()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve rows of attachment when a search filter is used
    @GET
    @Path("/filter")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttachmentRowsByFilter(){
        Rows rows = null;
        
        try {
                // Search values arrive as query parameters, which getAttachmentByFilter reads from
                // the injected uriInfo.
                rows = new AttachmentDao(uriInfo, header).getAttachmentByFilter();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttachmentRowsByFilter()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }    
     
    
    // retrieve summary rows of attachment when test summary id is referenced in the request parameters
    @GET
    @Path("/{id}/summary")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttachmentSummaryRows(){
        Rows rows = null;
        
        try {
                rows = new AttachmentDao(uriInfo, header).getAttachmentSummaryRows();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttachmentRows()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve a row of attachment to be deleted when id is referenced in request parameters 
    @GET
    @Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAttachmentRowDeleted(){
        Rows rows = null;
                
        try {
                // What is returned for this path, and whether anything is removed, is decided
                // inside getAttachmentRowDeleted.
                rows = new AttachmentDao(uriInfo, header).getAttachmentRowDeleted();            
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getAttachmentRowDeleted()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // Write a new record of attachment or update existing : using AttachmentDao
    // using 'application/x-www-form-urlencoded' in Consumes and using FormParam instead of InputStream as parameter
    
    /*  This post method handles 'application/x-www-form-urlencoded' form data only.
     *  */
     
    @POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postAttachment(@Context UriInfo info, @Context HttpHeaders headers,
        @FormParam("body") String body ) {
            
            Rows rows = null;
            
            // Only AuthenticationException and DaoException are caught here, so any runtime
            // exception reaches the container instead of producing a failure message.
            try {                
                    // One DAO instance carries the whole exchange: the XML is stored on it,
                    // posted, and the modified row is then read back from the same instance.
                    AttachmentDao dao = new AttachmentDao(info, headers);
                    // Leading and trailing whitespace is removed before storing, e.g. "
                    // <data/>\n" becomes "<data/>"; a request with no body field leaves body null,
                    // so trim() throws NullPointerException.
                    dao.setPostXml(body.trim());
                    dao.postAttachmentContainer();
                    // Reached only when neither earlier call threw; an exception from any of the
                    // three calls skips straight to a catch branch.
                    rows = dao.getAttachmentRowModified();
                                        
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
    public Rows postFormDataAttachment(@Context UriInfo info, @Context HttpHeaders headers,
                     @FormDataParam("body") String body ) {
        // Same steps as postAttachment; only the transport differs, with body taken from the
        // multipart part named body.
        Rows rows = null;
        
        try {
                AttachmentDao dao = new AttachmentDao(info, headers);   
                dao.setPostXml(body.trim());                
                dao.postAttachmentContainer();
                
                rows = dao.getAttachmentRowModified();
                    
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (DaoException e){
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }

        return rows;        
    }
}
