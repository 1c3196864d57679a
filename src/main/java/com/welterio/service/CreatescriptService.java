/*
 * Handles XML requests under /createscript. GET handlers cover rows, form, record, update, filter,
 * summary and delete, and two POST handlers accept a body field sent url-encoded or multipart.
 * Each handler builds a CreatescriptDao, makes one call (three for POST) and returns the Rows or
 * Items it produces. Caught exceptions turn into a failure Rows or Items from TemplateUtility,
 * returned as the response body instead of raised.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.CreatescriptDao;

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
 * Every endpoint builds a new CreatescriptDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/createscript")
public class CreatescriptService {

	static Log logger = LogFactory.getLog(CreatescriptService.class);
	/**
	 * Injected per request. Handlers bind no path or query parameters, so {id} and filter values
	 * reach the DAO only through this UriInfo or the headers.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Catching AuthenticationException first means authentication failures get their message and a
	 * stack trace but no info log entry.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCreatescriptRows() {
    	Rows rows = null;
        try {
			rows = new CreatescriptDao(uriInfo,header).getCreatescriptRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// All remaining Exceptions from the DAO land here, so none propagate out of the
			// handler. The answer holds only e.getMessage(), which can be null.
			logger.info("Error calling getCreatescriptRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getCreatescriptForm(){
		// Because the return type is Items, failures are built with getFailedItemMessage, not
		// getFailedMessage.
		Items items = null;
		try {
			items = new CreatescriptDao(uriInfo,header).getCreatescriptForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCreatescriptRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Makes the same DAO call as /rows, so narrowing the answer to one record depends on how the
	 * DAO reads the URI.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCreatescriptRecord() {
    	Rows rows = null;
        try {
			rows = new CreatescriptDao(uriInfo,header).getCreatescriptRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCreatescriptRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCreatescriptUpdate() {
    	Rows rows = null;
        try {
			rows = new CreatescriptDao(uriInfo,header).getCreatescriptRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCreatescriptUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No parameters are declared, so filter criteria reach getCreatescriptByFilter only through
	 * the injected request context.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCreatescriptRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CreatescriptDao(uriInfo,header).getCreatescriptByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCreatescriptRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCreatescriptSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CreatescriptDao(uriInfo,header).getCreatescriptSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCreatescriptRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCreatescriptRowDeleted() {
    	Rows rows = null;
        try {
			rows = new CreatescriptDao(uriInfo,header).getCreatescriptRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCreatescriptRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Receives its request context as method parameters and maps only AuthenticationException and
	 * DaoException. Other exceptions, such as one from trimming an absent body, propagate to the
	 * JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postCreatescript(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		CreatescriptDao dao = new CreatescriptDao(info, headers);
			// The trimmed body lives on this DAO instance, so the post and the modified-row read
			// must follow on the same instance in this order; "  <data/>\n" becomes "<data/>".
			dao.setPostXml(body.trim());
			dao.postCreatescriptContainer();
			rows = dao.getCreatescriptRowModified();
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
	 * Performs the /post steps, but body is taken from the multipart part named body through
	 * Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataCreatescript(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		CreatescriptDao dao = new CreatescriptDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postCreatescriptContainer();
			rows = dao.getCreatescriptRowModified();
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
