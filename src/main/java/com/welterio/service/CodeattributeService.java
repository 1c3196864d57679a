/*
 * Exposes code-attribute data over HTTP under /codeattribute, returning every result as XML built
 * from the cms.service.dhtmlx Rows or Items types. Each handler builds a new CodeattributeDao from
 * the request's UriInfo and HttpHeaders and makes one DAO call. If that call fails, the handler
 * turns the exception message into a failure reply through TemplateUtility instead of throwing.
 * The two POST endpoints differ only in how the "body" field is read (URL-encoded form or
 * multipart). Each one hands the trimmed text to the DAO, runs the post, and then asks the same
 * DAO for the modified rows.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.CodeattributeDao;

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

@Path("/codeattribute")
public class CodeattributeService {

	/**
	 * This static logger is shared by all instances. It is written only in the generic-Exception
	 * branches of the GET handlers, so authentication failures and POST errors reach the console
	 * through printStackTrace but never this log.
	 */
	static Log logger = LogFactory.getLog(CodeattributeService.class);
	@Context	UriInfo uriInfo;
	/**
	 * The GET handlers that use the injected fields pass this together with uriInfo into each DAO
	 * constructor. Building or calling the DAO is where an AuthenticationException can arise.
	 */
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCodeattributeRows() {
    	// This starts as null and always ends as either the DAO result or a failure Rows. Because
    	// the last catch takes any Exception, the method returns normally instead of propagating
    	// an error.
    	Rows rows = null;
        try {
			// A fresh DAO is created on every call, so this class holds no data between requests.
			rows = new CodeattributeDao(uriInfo,header).getCodeattributeRows();
		} catch (AuthenticationException ae) {
			// The AuthenticationException branch comes first, so an authentication failure is not
			// logged. It still gets a failure Rows built from its message.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// The message is appended with no separator. For example, an exception message
			// "timeout" logs as "Error calling getCodeattributeRows()timeout".
			logger.info("Error calling getCodeattributeRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getCodeattributeForm(){
		// This endpoint returns Items rather than Rows, so its failures go through
		// getFailedItemMessage to keep the reply the same type.
		Items items = null;
		try {
			items = new CodeattributeDao(uriInfo,header).getCodeattributeForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCodeattributeRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCodeattributeRecord() {
    	Rows rows = null;
        try {
			// This makes the same DAO call as /rows; the DAO reads {id} from uriInfo and selects
			// that record.
			rows = new CodeattributeDao(uriInfo,header).getCodeattributeRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCodeattributeRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCodeattributeUpdate() {
    	Rows rows = null;
        try {
			// The update runs on an HTTP GET. The DAO's result is returned as the response rows.
			rows = new CodeattributeDao(uriInfo,header).getCodeattributeRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCodeattributeUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCodeattributeRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // No query parameters are declared here, so any filter criteria can reach the DAO
			  // only through uriInfo.
			  rows = new CodeattributeDao(uriInfo,header).getCodeattributeByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCodeattributeRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCodeattributeSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  // The {id} in the path is not read here. The summary DAO call gets it through
			  // uriInfo like the other handlers.
			  rows = new CodeattributeDao(uriInfo,header).getCodeattributeSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCodeattributeRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCodeattributeRowDeleted() {
    	Rows rows = null;
        try {
			// Deletion is also a GET. Success returns whatever Rows the DAO produces, and failure
			// returns the usual failure Rows.
			rows = new CodeattributeDao(uriInfo,header).getCodeattributeRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCodeattributeRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/genericcode")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getGenericcodeRows(
			@Context UriInfo info, @Context HttpHeaders headers) {
		Rows rows = null;
		try {
			rows = new CodeattributeDao(info, headers)
					.getGenericcodeRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (Exception e) {
			// This branch logs and builds the failure reply but prints no stack trace.
			logger.info("Error calling getGenericcodeRows()" + e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
		}
		return rows;
	}

	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postCodeattribute(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		// Only AuthenticationException and DaoException are caught below. Any other exception
		// thrown in the try block propagates to the JAX-RS runtime instead of becoming a failure
		// Rows.
		Rows rows = null;
    	try {
    		CodeattributeDao dao = new CodeattributeDao(info, headers);
			// The form must carry a "body" field because trim() is called on it directly.
			// Surrounding whitespace is removed, so " <rows/>\n" is passed as "<rows/>".
			dao.setPostXml(body.trim());
			// These calls run in this order on one DAO instance. The text stored by setPostXml is
			// therefore held by the object that performs the post and then builds the returned
			// rows.
			dao.postCodeattributeContainer();
			rows = dao.getCodeattributeRowModified();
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
    public Rows postFormDataCodeattribute(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		CodeattributeDao dao = new CodeattributeDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postCodeattributeContainer();
			rows = dao.getCodeattributeRowModified();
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
