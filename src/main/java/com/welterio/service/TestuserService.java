/*
 * Answers REST requests under /testuser with XML, covering row lists, filters, summaries, the form
 * definition, single records, updates, deletes and posted changes. A handler creates a new
 * TestuserDao from the request's UriInfo and HttpHeaders and delegates to a single DAO method. For
 * posts it calls setPostXml, postTestuserContainer and getTestuserRowModified instead, and either
 * way it returns the Rows or Items produced. The only shared state is the static logger. Caught
 * exceptions are replaced by a TemplateUtility failure result of the same type, so an error still
 * arrives as a normal-looking XML body.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.TestuserDao;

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
 * Every endpoint builds a new TestuserDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/testuser")
public class TestuserService {

	/**
	 * Shared by every instance and written only by the general catch branches.
	 */
	static Log logger = LogFactory.getLog(TestuserService.class);
	/**
	 * Field injection supplies the current request's URI, which each GET handler hands straight to
	 * the DAO.
	 */
	@Context	UriInfo uriInfo;
	/**
	 * The request headers, passed to the DAO constructor together with uriInfo.
	 */
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestuserRows() {
    	Rows rows = null;
        try {
			// A new DAO is created for each call, so nothing carries over from earlier requests.
			rows = new TestuserDao(uriInfo,header).getTestuserRows();
		} catch (AuthenticationException ae) {
			// Authentication failures are reported in the response but only printed as a stack
			// trace, not sent to the logger.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Every other exception, runtime ones included, is logged and converted, so DAO errors
			// do not escape this handler.
			logger.info("Error calling getTestuserRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getTestuserForm(){
		Items items = null;
		try {
			// Returns Items rather than Rows, so both branches use the item variant of the failure
			// message.
			items = new TestuserDao(uriInfo,header).getTestuserForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestuserRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestuserRecord() {
    	Rows rows = null;
        try {
			// Makes the same DAO call as /rows. The handler ignores the {id} path value, which the
			// DAO can read only from uriInfo.
			rows = new TestuserDao(uriInfo,header).getTestuserRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestuserRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestuserUpdate() {
    	Rows rows = null;
        try {
			// No request body is read, so an update over GET depends entirely on what the DAO
			// takes from the URI and headers.
			rows = new TestuserDao(uriInfo,header).getTestuserRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestuserUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTestuserRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // The empty parameter list means filter values are available to the DAO only through
			  // uriInfo.
			  rows = new TestuserDao(uriInfo,header).getTestuserByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTestuserRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTestuserSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  // Summary for an {id}; as in the other handlers, the id travels to the DAO inside
			  // uriInfo.
			  rows = new TestuserDao(uriInfo,header).getTestuserSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTestuserRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestuserRowDeleted() {
    	Rows rows = null;
        try {
			// A GET that deletes; the DAO decides which row from uriInfo.
			rows = new TestuserDao(uriInfo,header).getTestuserRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestuserRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postTestuser(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		TestuserDao dao = new TestuserDao(info, headers);
			// trim() strips surrounding whitespace before the DAO sees the XML. A missing body
			// field makes body null, and this call then throws a NullPointerException that is not
			// caught.
			dao.setPostXml(body.trim());
			// Posting follows setPostXml on the same instance, and the modified rows are read from
			// that instance afterwards.
			dao.postTestuserContainer();
			rows = dao.getTestuserRowModified();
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
	 * Multipart variant of /post with the same steps; body comes from the part named body.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataTestuser(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		TestuserDao dao = new TestuserDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postTestuserContainer();
			rows = dao.getTestuserRowModified();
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
