/*
 * Exposes the URLs under /testcount, each forwarding to a single TestcountDao method whose Rows or
 * Items result is returned as the XML response. The read-style GET routes pass the injected
 * uriInfo and header fields straight into a new DAO. The POST routes take those context objects as
 * parameters, feed the posted body to the DAO and then ask it for the modified rows. The two POST
 * routes are identical except for how the body field is decoded. Caught exceptions are converted
 * into a TemplateUtility failure payload and returned as an ordinary result.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.TestcountDao;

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
 * Every endpoint builds a new TestcountDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/testcount")
public class TestcountService {

	/**
	 * Shared static logger. It only records GET failures that are not AuthenticationException, at
	 * info level.
	 */
	static Log logger = LogFactory.getLog(TestcountService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * AuthenticationException is caught before Exception, and the first matching clause wins, so
	 * authentication failures print a stack trace without an info log entry. Other exceptions log
	 * the text with the message appended directly, e.g. Error calling getTestcountRows()denied for
	 * a message of denied. Both paths return a failure Rows built from the message.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestcountRows() {
    	Rows rows = null;
        try {
			rows = new TestcountDao(uriInfo,header).getTestcountRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestcountRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Builds Items rather than Rows, so failures go through getFailedItemMessage to match the
	 * return type.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getTestcountForm(){
		Items items = null;
		try {
			items = new TestcountDao(uriInfo,header).getTestcountForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestcountRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Delegates to getTestcountRows, the same call as /rows. The {id} segment is never read here
	 * and reaches the DAO only as part of uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestcountRecord() {
    	Rows rows = null;
        try {
			rows = new TestcountDao(uriInfo,header).getTestcountRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestcountRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * getTestcountRowUpdated is handed only uriInfo and header, so nothing from this method shapes
	 * the update beyond the request context.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestcountUpdate() {
    	Rows rows = null;
        try {
			rows = new TestcountDao(uriInfo,header).getTestcountRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestcountUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No filter parameters are bound, so query values reach getTestcountByFilter only through
	 * uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTestcountRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new TestcountDao(uriInfo,header).getTestcountByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTestcountRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTestcountSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new TestcountDao(uriInfo,header).getTestcountSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTestcountRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * getTestcountRowDeleted receives only the request context. Even on failure the caller gets a
	 * normal Rows body carrying the message.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestcountRowDeleted() {
    	Rows rows = null;
        try {
			rows = new TestcountDao(uriInfo,header).getTestcountRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestcountRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The three calls must stay in this order on the same TestcountDao: the trimmed body is stored
	 * first, postTestcountContainer runs next, and getTestcountRowModified reads the outcome last.
	 * Only AuthenticationException and DaoException are handled. If the body field is absent, body
	 * is null and trim() throws NullPointerException, which, with any other unchecked exception,
	 * propagates to the JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postTestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		TestcountDao dao = new TestcountDao(info, headers);
			// Leading and trailing whitespace is stripped, e.g. a tab plus <x/> plus a newline
			// becomes <x/>.
			dao.setPostXml(body.trim());
			dao.postTestcountContainer();
			rows = dao.getTestcountRowModified();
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
	 * Identical to postTestcount except that body comes from a multipart/form-data part via
	 * Jersey's FormDataParam rather than a URL-encoded field.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataTestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		TestcountDao dao = new TestcountDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postTestcountContainer();
			rows = dao.getTestcountRowModified();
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
