/*
 * Exposes the message queue container as JAX-RS routes under /messagequeue that return XML for
 * dhtmlx grid rows or form items. Each handler builds a new MessagequeueDao from the request's
 * UriInfo and HttpHeaders and makes a single call on it, or three calls in a fixed order for the
 * POST routes. It returns whatever the DAO produced. Caught exceptions do not become HTTP errors:
 * they are turned into a failure Rows or Items that TemplateUtility builds from the exception
 * message. The only state shared across requests is the static logger.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.MessagequeueDao;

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

/**
 * Service Layer for Messagequeue Container
 */
@Path("/messagequeue")
public class MessagequeueService {
	
    /**
     * Shared by every instance. Only the general-exception branches of the GET handlers write to
     * it, at info level. The authentication branches and both POST handlers only print the stack
     * trace.
     */
    static Log logger = LogFactory.getLog(MessagequeueService.class);
    
    /**
     * Filled in by the JAX-RS runtime. The {id} path segment is not bound as a method parameter
     * anywhere in this class, so whatever the DAO needs from the path or query it must take from
     * this UriInfo.
     */
    @Context
    UriInfo uriInfo;

    @Context
    HttpHeaders header;
	
	/**
	 * GET /messagequeue/rows delegates to getMessagequeueRows. An AuthenticationException becomes
	 * a failure Rows without an info log entry. Any other exception is logged and converted the
	 * same way, so the client always receives XML.
	 */
	@GET
    @Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMessagequeueRows(){
        Rows rows=null;
        try {
            MessagequeueDao redao=new MessagequeueDao(uriInfo, header);
            rows= redao.getMessagequeueRows();
        } catch (AuthenticationException e) {
        	// This catch comes before the general Exception handler, so authentication failures
        	// skip the info log but still reach the client as a normal XML response carrying the
        	// message.
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMessagequeueRows()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * GET /messagequeue/form returns dhtmlx form Items instead of Rows. Its failures therefore go
     * through getFailedItemMessage, which keeps the declared return type.
     */
    @GET
    @Path("/form")
    @Produces(MediaType.APPLICATION_XML)
    public Items getMessagequeueForm(){
        Items items=null;
        try {
            MessagequeueDao redao=new MessagequeueDao(uriInfo, header);
            items=redao.getMessagequeueForm();
        } catch (AuthenticationException e) {
        	items=new TemplateUtility().getFailedItemMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMessagequeueRecord()" + e.getMessage());
            items = new TemplateUtility().getFailedItemMessage(e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * GET /messagequeue/{id}/record calls the same DAO method as /rows. The id can reach the DAO
     * only through uriInfo.
     */
    @GET
    @Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMessagequeueRecord(){
        Rows rows=null;
        try {
            MessagequeueDao redao=new MessagequeueDao(uriInfo, header);
            rows=redao.getMessagequeueRows();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMessagequeueRecord()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * GET /messagequeue/{id}/update delegates to getMessagequeueRowUpdated. Because it is a GET
     * with no bound parameters, every input the DAO uses comes from the URI and headers.
     */
    @GET
    @Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMessagequeueUpdate(){
        Rows rows=null;
        try {
            MessagequeueDao redao=new MessagequeueDao(uriInfo, header);
            rows=redao.getMessagequeueRowUpdated();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMessagequeueUpdate()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
    
    /**
     * GET /messagequeue/filter binds no filter parameters here. Any criteria reach
     * getMessagequeueByFilter only through the query string or headers that the DAO reads.
     */
    @GET
    @Path("/filter")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMessagequeueRowsByFilter(){
        Rows rows=null;
        try {
            MessagequeueDao redao=new MessagequeueDao(uriInfo, header);
            rows=redao.getMessagequeueByFilter();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMessagequeueRowsByFilter()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
    
    /**
     * GET /messagequeue/{id}/summary delegates to getMessagequeueSummaryRows and uses the same
     * error conversion as the other GET routes.
     */
    @GET
    @Path("/{id}/summary")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMessagequeueSummaryRows(){
        Rows rows=null;
        try {
            MessagequeueDao redao=new MessagequeueDao(uriInfo, header);
            rows=redao.getMessagequeueSummaryRows();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMessagequeueRows()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
    
    /**
     * GET /messagequeue/{id}/delete delegates to getMessagequeueRowDeleted and returns its Rows.
     * Like the other routes, the identifying id is read by the DAO from uriInfo.
     */
    @GET
    @Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMessagequeueRowDeleted(){
        Rows rows=null;
        try {
            MessagequeueDao redao=new MessagequeueDao(uriInfo, header);
            rows=redao.getMessagequeueRowDeleted();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMessagequeueRowDeleted()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * POST /messagequeue/post reads the URL-encoded form field named body. It uses this method's
     * own UriInfo and HttpHeaders parameters rather than the injected fields.
     */
    @POST 
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postMessagequeue(
           @Context UriInfo info,
           @Context HttpHeaders headers, 
           @FormParam("body") String body){
        Rows rows=null;
        try {   
            MessagequeueDao redao=new MessagequeueDao(info,headers);
            // If the request has no body field, body is null and trim() throws a
            // NullPointerException before the DAO is used. Trimming strips surrounding whitespace
            // from the posted XML.
            redao.setPostXml(body.trim());
            // The order is required because all three calls share one DAO instance: the body is
            // stored first, the container post runs next, and the modified rows are read
            // afterwards.
            redao.postMessagequeueContainer();
            rows= redao.getMessagequeueRowModified();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (DaoException e) {
            // Unlike the GET handlers, this method does not catch
            // other exceptions, so they propagate to the container.
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
    
    /**
     * POST /messagequeue/formdata runs the same three-step DAO sequence as /post. Here the body
     * arrives as a multipart/form-data part through Jersey's FormDataParam.
     */
    @POST 
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataMessagequeue(
           @Context UriInfo info,
           @Context HttpHeaders headers, 
           @FormDataParam("body") String body){
        Rows rows=null;
        try {   
            MessagequeueDao redao=new MessagequeueDao(info,headers);
            // A missing body part leaves body null, so trim() fails before any DAO call, and
            // neither catch below handles that NullPointerException.
            redao.setPostXml(body.trim());
            redao.postMessagequeueContainer();
            rows= redao.getMessagequeueRowModified();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (DaoException e) {
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
}
