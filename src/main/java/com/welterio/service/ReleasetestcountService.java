/*
 * Publishes release test counts at /releasetestcount. The GET routes cover rows, a form, a record
 * by id, an update, a filter, a summary and a delete, and the /post and /formdata POST routes
 * accept XML in a form field. Input flows straight from the request to a new ReleasetestcountDao.
 * Output is whatever that DAO returns, or, on a caught exception, a failure Rows or Items built by
 * TemplateUtility from the exception message. Besides the injected request context, the only
 * class-level state is a static logger.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ReleasetestcountDao;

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
 * Every endpoint builds a new ReleasetestcountDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/releasetestcount")
public class ReleasetestcountService {

	/**
	 * Static logger that receives info entries only from the general catch blocks of the GET
	 * routes.
	 */
	static Log logger = LogFactory.getLog(ReleasetestcountService.class);
	@Context	UriInfo uriInfo;
	/**
	 * Injected request headers, given with uriInfo to each GET route's DAO.
	 */
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getReleasetestcountRows() {
    	Rows rows = null;
        try {
			// Constructor and query both run inside the try, so a failure in either lands in the
			// same catch blocks.
			rows = new ReleasetestcountDao(uriInfo,header).getReleasetestcountRows();
		} catch (AuthenticationException ae) {
			// Authentication failures are reported to the client as failure rows from the
			// exception message and printed to standard error, but not logged.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getReleasetestcountRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getReleasetestcountForm(){
		Items items = null;
		try {
			// Returns Items, so failures here use getFailedItemMessage to match the return type.
			items = new ReleasetestcountDao(uriInfo,header).getReleasetestcountForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getReleasetestcountRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getReleasetestcountRecord() {
    	Rows rows = null;
        try {
			// The record route reuses the /rows DAO call; the {id} is only visible to the DAO
			// through uriInfo.
			rows = new ReleasetestcountDao(uriInfo,header).getReleasetestcountRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getReleasetestcountRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getReleasetestcountUpdate() {
    	Rows rows = null;
        try {
			// Update by GET: no body is read, so the DAO has only the URI and headers to work
			// from.
			rows = new ReleasetestcountDao(uriInfo,header).getReleasetestcountRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getReleasetestcountUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getReleasetestcountRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // No query parameters are bound here; the filter's inputs stay in uriInfo for the
			  // DAO.
			  rows = new ReleasetestcountDao(uriInfo,header).getReleasetestcountByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getReleasetestcountRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getReleasetestcountSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ReleasetestcountDao(uriInfo,header).getReleasetestcountSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getReleasetestcountRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getReleasetestcountRowDeleted() {
    	Rows rows = null;
        try {
			// Delete route: the reply is the DAO's Rows, or a failure message if an exception is
			// caught.
			rows = new ReleasetestcountDao(uriInfo,header).getReleasetestcountRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getReleasetestcountRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postReleasetestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		ReleasetestcountDao dao = new ReleasetestcountDao(info, headers);
			// The body field is required, as trim() is called without a null check; trimming keeps
			// surrounding whitespace out of the XML handed to the DAO.
			dao.setPostXml(body.trim());
			dao.postReleasetestcountContainer();
			// Read from the same dao after posting, so the three calls stay on one instance in
			// this order.
			rows = dao.getReleasetestcountRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			// Other than authentication failures, only DaoException is converted, and neither
			// catch writes to the logger.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Multipart variant of /post, with the body part bound by Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataReleasetestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		ReleasetestcountDao dao = new ReleasetestcountDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postReleasetestcountContainer();
			rows = dao.getReleasetestcountRowModified();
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
