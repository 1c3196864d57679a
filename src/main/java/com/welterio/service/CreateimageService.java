/*
 * Answers XML requests under /createimage. GET handlers cover rows, form, record, update, filter,
 * summary and delete, and two POST handlers take a body field either url-encoded or multipart.
 * Each handler creates a CreateimageDao, makes one call (three for POST) and returns the resulting
 * Rows or Items. Caught exceptions become a failure Rows or Items from TemplateUtility and are
 * returned as the body instead of being raised.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.CreateimageDao;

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
 * Every endpoint builds a new CreateimageDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/createimage")
public class CreateimageService {

	static Log logger = LogFactory.getLog(CreateimageService.class);
	/**
	 * Injected per request. Since no handler binds path or query parameters, {id} and any filter
	 * values reach the DAO only via this UriInfo or the headers.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * The AuthenticationException branch comes first, so authentication failures return their
	 * message and print a stack trace without the info log line.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCreateimageRows() {
    	Rows rows = null;
        try {
			rows = new CreateimageDao(uriInfo,header).getCreateimageRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Catches every other Exception from the DAO, so none leaves the handler. Only
			// e.getMessage() is sent back, and it may be null.
			logger.info("Error calling getCreateimageRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getCreateimageForm(){
		// This handler returns Items, so its failures go through getFailedItemMessage rather than
		// getFailedMessage.
		Items items = null;
		try {
			items = new CreateimageDao(uriInfo,header).getCreateimageForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCreateimageRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Uses the same DAO call as /rows; whether a single record comes back depends on how the DAO
	 * reads the URI.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCreateimageRecord() {
    	Rows rows = null;
        try {
			rows = new CreateimageDao(uriInfo,header).getCreateimageRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCreateimageRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCreateimageUpdate() {
    	Rows rows = null;
        try {
			rows = new CreateimageDao(uriInfo,header).getCreateimageRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCreateimageUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * With no declared parameters, filter criteria can only reach getCreateimageByFilter through
	 * the injected request context.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCreateimageRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CreateimageDao(uriInfo,header).getCreateimageByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCreateimageRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCreateimageSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CreateimageDao(uriInfo,header).getCreateimageSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCreateimageRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCreateimageRowDeleted() {
    	Rows rows = null;
        try {
			rows = new CreateimageDao(uriInfo,header).getCreateimageRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCreateimageRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Gets its request context as method parameters, and catches only AuthenticationException and
	 * DaoException. Other exceptions, including one from trimming a missing body, propagate to the
	 * JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postCreateimage(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		CreateimageDao dao = new CreateimageDao(info, headers);
			// The trimmed body is stored on this DAO instance, so posting and then reading the
			// modified row must happen on the same instance in this order; "  <data/>\n" is stored
			// as "<data/>".
			dao.setPostXml(body.trim());
			dao.postCreateimageContainer();
			rows = dao.getCreateimageRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Repeats the /post steps, but body is read from the multipart part named body using Jersey's
	 * FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataCreateimage(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		CreateimageDao dao = new CreateimageDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postCreateimageContainer();
			rows = dao.getCreateimageRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
