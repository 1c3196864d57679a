/*
 * Provides XML endpoints under /customernote. GET handlers cover rows, form, record, update,
 * filter, summary and delete, and two POST handlers accept a body field url-encoded or multipart.
 * Each handler creates a CustomernoteDao, makes one call (three for POST) and returns the Rows or
 * Items it gives back. Caught exceptions become a failure Rows or Items from TemplateUtility,
 * returned as the response body rather than raised.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.CustomernoteDao;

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
 * Every endpoint builds a new CustomernoteDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/customernote")
public class CustomernoteService {

	static Log logger = LogFactory.getLog(CustomernoteService.class);
	/**
	 * Injected per request. No handler binds path or query parameters, so {id} and any filter
	 * values reach the DAO only through this UriInfo or the headers.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * The AuthenticationException branch runs first, so those failures return their message and
	 * print a stack trace without the info log.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCustomernoteRows() {
    	Rows rows = null;
        try {
			rows = new CustomernoteDao(uriInfo,header).getCustomernoteRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Any remaining Exception from the DAO stops here, so none escapes the handler. Only
			// e.getMessage() is returned, and it may be null.
			logger.info("Error calling getCustomernoteRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getCustomernoteForm(){
		// The Items return type is why failures go through getFailedItemMessage rather than
		// getFailedMessage.
		Items items = null;
		try {
			items = new CustomernoteDao(uriInfo,header).getCustomernoteForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCustomernoteRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls the same DAO method as /rows, so any restriction to one record depends on how the DAO
	 * reads the URI.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCustomernoteRecord() {
    	Rows rows = null;
        try {
			rows = new CustomernoteDao(uriInfo,header).getCustomernoteRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCustomernoteRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCustomernoteUpdate() {
    	Rows rows = null;
        try {
			rows = new CustomernoteDao(uriInfo,header).getCustomernoteRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCustomernoteUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * With no declared parameters, filter criteria reach getCustomernoteByFilter only through the
	 * injected request context.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCustomernoteRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CustomernoteDao(uriInfo,header).getCustomernoteByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCustomernoteRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCustomernoteSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CustomernoteDao(uriInfo,header).getCustomernoteSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCustomernoteRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCustomernoteRowDeleted() {
    	Rows rows = null;
        try {
			rows = new CustomernoteDao(uriInfo,header).getCustomernoteRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCustomernoteRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Takes its request context as method parameters and maps only AuthenticationException and
	 * DaoException. Other exceptions, such as one from trimming a missing body, propagate to the
	 * JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postCustomernote(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		CustomernoteDao dao = new CustomernoteDao(info, headers);
			// The trimmed body is stored on this DAO instance, so the post and the modified-row
			// read must follow on the same instance in this order; "  <data/>\n" is stored as
			// "<data/>".
			dao.setPostXml(body.trim());
			dao.postCustomernoteContainer();
			rows = dao.getCustomernoteRowModified();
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
	 * Runs the /post steps, but body comes from the multipart part named body through Jersey's
	 * FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataCustomernote(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		CustomernoteDao dao = new CustomernoteDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postCustomernoteContainer();
			rows = dao.getCustomernoteRowModified();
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
