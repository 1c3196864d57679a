/*
 * Serves backlog data under /backlog. Every endpoint constructs its own BacklogDao from the
 * request's UriInfo and HttpHeaders, calls a single DAO method and returns its Rows or Items as
 * XML. Identifiers and filters are not method parameters, so the DAO gets them only from the
 * UriInfo. Failures in the GET endpoints of any kind become a failure message from
 * TemplateUtility. The POST endpoints handle only authentication and DAO errors, and they call the
 * DAO in order: set the XML, post the container, fetch the modified row.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.BacklogDao;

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
 * Every endpoint builds a new BacklogDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/backlog")
public class BacklogService {

	/**
	 * One static logger shared by all instances; authentication failures are never logged through
	 * it.
	 */
	static Log logger = LogFactory.getLog(BacklogService.class);
	@Context	UriInfo uriInfo;
	/**
	 * Injected by JAX-RS per request and passed unchanged to each DAO the GET endpoints create.
	 */
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBacklogRows() {
    	// Starts null, but every path assigns it: the DAO result on success, a failure message in
    	// either catch.
    	Rows rows = null;
        try {
			rows = new BacklogDao(uriInfo,header).getBacklogRows();
		} catch (AuthenticationException ae) {
			// The failure message is built from the exception's own text, so a null message
			// reaches TemplateUtility as null.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Concatenated with no separator: a message "bad filter" gives "Error calling
			// getBacklogRows()bad filter".
			logger.info("Error calling getBacklogRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getBacklogForm(){
		Items items = null;
		try {
			items = new BacklogDao(uriInfo,header).getBacklogForm();
		} catch (AuthenticationException ae) {
			// Items, not Rows, so the item form of the failure message keeps the return type.
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBacklogRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBacklogRecord() {
    	Rows rows = null;
        try {
			// The record endpoint repeats the /rows DAO call; {id} is read only by whatever the
			// DAO takes from uriInfo.
			rows = new BacklogDao(uriInfo,header).getBacklogRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBacklogRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBacklogUpdate() {
    	Rows rows = null;
        try {
			// GET triggers the update, and the DAO receives only the URI and headers from this
			// method.
			rows = new BacklogDao(uriInfo,header).getBacklogRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBacklogUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getBacklogRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // No filter values are read here; the DAO is handed the URI and headers as for every
			  // other GET.
			  rows = new BacklogDao(uriInfo,header).getBacklogByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getBacklogRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getBacklogSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  // Summary rows for the {id} in the path, again reached only through uriInfo.
			  rows = new BacklogDao(uriInfo,header).getBacklogSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getBacklogRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBacklogRowDeleted() {
    	Rows rows = null;
        try {
			rows = new BacklogDao(uriInfo,header).getBacklogRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBacklogRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postBacklog(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		BacklogDao dao = new BacklogDao(info, headers);
			// A null body field makes trim throw a NullPointerException, which neither catch
			// handles, so it escapes to the JAX-RS runtime; otherwise the trimmed XML is set
			// before the container is posted.
			dao.setPostXml(body.trim());
			dao.postBacklogContainer();
			rows = dao.getBacklogRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataBacklog(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		BacklogDao dao = new BacklogDao(info, headers);
			// Multipart twin of /post, with the body taken from the part named body by Jersey's
			// FormDataParam.
			dao.setPostXml(body.trim());
			dao.postBacklogContainer();
			rows = dao.getBacklogRowModified();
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
