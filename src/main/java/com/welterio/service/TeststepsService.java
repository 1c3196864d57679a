/*
 * Serves test-step data as XML under /teststeps: rows, filtered rows, summaries, a form
 * definition, single records, updates, deletes and posted changes. Each handler builds a fresh
 * TeststepsDao from the current request's UriInfo and HttpHeaders and makes one DAO call, or three
 * in order for posts. It then returns the resulting Rows or Items. No state is shared between
 * requests except the static logger. Caught failures become a TemplateUtility failure object of
 * the handler's return type, so clients get an XML body of the usual shape instead of an error
 * status.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.TeststepsDao;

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
 * Every endpoint builds a new TeststepsDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/teststeps")
public class TeststepsService {

	/**
	 * One static logger serves every instance. Only the general-exception branches write to it, at
	 * info level.
	 */
	static Log logger = LogFactory.getLog(TeststepsService.class);
	/**
	 * Injected for each request. Through it the DAO sees the path, including any {id} segment, and
	 * the query string.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTeststepsRows() {
    	Rows rows = null;
        try {
			// The DAO is built inside the try, so a constructor failure is caught by the same
			// branches as a failure in the query.
			rows = new TeststepsDao(uriInfo,header).getTeststepsRows();
		} catch (AuthenticationException ae) {
			// Authentication failures also become a failure Rows. Unlike the general branch, they
			// are not written to the logger, only printed as a stack trace.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTeststepsRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getTeststepsForm(){
		Items items = null;
		try {
			// Form failures go through getFailedItemMessage so the response stays an Items.
			items = new TeststepsDao(uriInfo,header).getTeststepsForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTeststepsRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTeststepsRecord() {
    	Rows rows = null;
        try {
			// Calls the same DAO method as /rows. This method reads no id, so the {id} segment
			// reaches the DAO only through uriInfo.
			rows = new TeststepsDao(uriInfo,header).getTeststepsRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTeststepsRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTeststepsUpdate() {
    	Rows rows = null;
        try {
			// An update over GET with no body read here, so the DAO can only take the change from
			// the URI and headers.
			rows = new TeststepsDao(uriInfo,header).getTeststepsRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTeststepsUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTeststepsRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // No parameters, so filter criteria reach the DAO only through uriInfo, for example
			  // its query string.
			  rows = new TeststepsDao(uriInfo,header).getTeststepsByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTeststepsRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTeststepsSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new TeststepsDao(uriInfo,header).getTeststepsSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTeststepsRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTeststepsRowDeleted() {
    	Rows rows = null;
        try {
			// Deletion is triggered by a GET, and the target is identified only through the
			// UriInfo given to the DAO.
			rows = new TeststepsDao(uriInfo,header).getTeststepsRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTeststepsRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postTeststeps(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		TeststepsDao dao = new TeststepsDao(info, headers);
			// A form without a body field leaves body null. trim() then throws a
			// NullPointerException that neither catch below handles.
			dao.setPostXml(body.trim());
			// The calls run in this order on one DAO instance: the XML is set, then posted, then
			// the modified rows are read back and returned.
			dao.postTeststepsContainer();
			rows = dao.getTeststepsRowModified();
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
	 * Multipart twin of /post. It makes the same three calls, with body read from the form-data
	 * part named body.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataTeststeps(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		TeststepsDao dao = new TeststepsDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postTeststepsContainer();
			rows = dao.getTeststepsRowModified();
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
