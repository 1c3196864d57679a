/*
 * Routes each HTTP call under /steprun to one SteprunDao method and returns the Rows, or Items for
 * the form, that it yields as the XML body. The GET endpoints hand the injected uriInfo and header
 * fields to the DAO. The two POST endpoints get the same context objects as method parameters and
 * differ only in whether the body field arrives URL-encoded or as multipart form data. Apart from
 * those context objects and a static logger the class keeps no state. A caught failure becomes a
 * TemplateUtility failure payload that is returned like a normal result rather than as an HTTP
 * error status.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.SteprunDao;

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
 * Every endpoint builds a new SteprunDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/steprun")
public class SteprunService {

	/**
	 * A single static logger shared by every instance; only the GET endpoints write to it, and
	 * only for failures that are not AuthenticationException.
	 */
	static Log logger = LogFactory.getLog(SteprunService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * The AuthenticationException clause sits before the catch-all, so it is matched first.
	 * Authentication failures are only printed to standard error. Any other exception is also
	 * logged at info with its message joined straight onto the text: a message of timeout logs
	 * Error calling getSteprunRows()timeout, and a null message logs null at the end.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSteprunRows() {
    	Rows rows = null;
        try {
			rows = new SteprunDao(uriInfo,header).getSteprunRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSteprunRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns Items, not Rows, so both failure paths use getFailedItemMessage to keep the declared
	 * response type.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getSteprunForm(){
		Items items = null;
		try {
			items = new SteprunDao(uriInfo,header).getSteprunForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSteprunRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls the same getSteprunRows as /rows. This method never reads {id}, so the id reaches the
	 * DAO only inside uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSteprunRecord() {
    	Rows rows = null;
        try {
			rows = new SteprunDao(uriInfo,header).getSteprunRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSteprunRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSteprunUpdate() {
    	Rows rows = null;
        try {
			rows = new SteprunDao(uriInfo,header).getSteprunRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSteprunUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No query parameters are declared, so any filter values travel to getSteprunByFilter only
	 * inside uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getSteprunRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new SteprunDao(uriInfo,header).getSteprunByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getSteprunRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getSteprunSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new SteprunDao(uriInfo,header).getSteprunSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getSteprunRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSteprunRowDeleted() {
    	Rows rows = null;
        try {
			rows = new SteprunDao(uriInfo,header).getSteprunRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSteprunRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Uses one SteprunDao for three steps in order: store the trimmed body, post it, then read the
	 * modified rows, so the read runs only after the post. Only AuthenticationException and
	 * DaoException are caught. Without a body field, body is null and trim() throws
	 * NullPointerException, which, like any other unchecked exception, escapes to the JAX-RS
	 * runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postSteprun(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		SteprunDao dao = new SteprunDao(info, headers);
			// trim() drops leading and trailing whitespace, so a body of two spaces, <x/> and a
			// newline reaches the DAO as <x/>.
			dao.setPostXml(body.trim());
			dao.postSteprunContainer();
			rows = dao.getSteprunRowModified();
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
	 * Same steps and error handling as postSteprun. Only the source of body differs: a
	 * multipart/form-data part read through Jersey's FormDataParam instead of a URL-encoded field.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataSteprun(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		SteprunDao dao = new SteprunDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postSteprunContainer();
			rows = dao.getSteprunRowModified();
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
