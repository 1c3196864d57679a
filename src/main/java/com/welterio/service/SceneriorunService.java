/*
 * Answers requests under /sceneriorun in XML by delegating each one to a SceneriorunDao created
 * for that call from the request's URI and headers. The handlers hold no data of their own beyond
 * those injected objects. Reads, the form, update, summary and delete are all GET routes. Writes
 * come in through two POST routes that differ only in how the body field is encoded. Failures are
 * returned as payloads built by TemplateUtility, though the POST routes convert only
 * authentication and DAO exceptions.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.SceneriorunDao;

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
 * Every endpoint builds a new SceneriorunDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/sceneriorun")
public class SceneriorunService {

	/**
	 * Static, so it is shared across requests. Only the general-exception branches write to it,
	 * and they log at info level.
	 */
	static Log logger = LogFactory.getLog(SceneriorunService.class);
	/**
	 * Injected per request. The POST handlers receive the same request's UriInfo and HttpHeaders
	 * as method parameters instead of using these fields.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSceneriorunRows() {
    	Rows rows = null;
        try {
			rows = new SceneriorunDao(uriInfo,header).getSceneriorunRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSceneriorunRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns Items rather than Rows, so both failure branches use getFailedItemMessage to keep
	 * the reply the same type as a success.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getSceneriorunForm(){
		Items items = null;
		try {
			items = new SceneriorunDao(uriInfo,header).getSceneriorunForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSceneriorunRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Delegates to getSceneriorunRows exactly as /rows does. The {id} value is never read in this
	 * class.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSceneriorunRecord() {
    	Rows rows = null;
        try {
			rows = new SceneriorunDao(uriInfo,header).getSceneriorunRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSceneriorunRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Served on GET, so whatever getSceneriorunRowUpdated does runs on a plain read of this URL.
	 * Error handling matches /rows.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSceneriorunUpdate() {
    	Rows rows = null;
        try {
			rows = new SceneriorunDao(uriInfo,header).getSceneriorunRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSceneriorunUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getSceneriorunRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new SceneriorunDao(uriInfo,header).getSceneriorunByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getSceneriorunRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getSceneriorunSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new SceneriorunDao(uriInfo,header).getSceneriorunSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getSceneriorunRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Delete is exposed on GET too, and a failure comes back as a failure Rows, not as an HTTP
	 * error status.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSceneriorunRowDeleted() {
    	Rows rows = null;
        try {
			rows = new SceneriorunDao(uriInfo,header).getSceneriorunRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSceneriorunRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Only AuthenticationException and DaoException are caught here. A NullPointerException or any
	 * other unchecked exception escapes to the JAX-RS runtime instead of becoming a failure Rows.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postSceneriorun(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		SceneriorunDao dao = new SceneriorunDao(info, headers);
			// A missing body field makes body null, and trim then throws. Trimming strips leading
			// and trailing whitespace before the DAO stores the text.
			dao.setPostXml(body.trim());
			// The order matters: the post acts on the XML held by this dao, and
			// getSceneriorunRowModified is read afterwards from the same instance.
			dao.postSceneriorunContainer();
			rows = dao.getSceneriorunRowModified();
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
	 * Same flow as /post, but the body arrives as a multipart field bound by Jersey's
	 * FormDataParam. Clients can send either encoding and get the same result.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataSceneriorun(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		SceneriorunDao dao = new SceneriorunDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postSceneriorunContainer();
			rows = dao.getSceneriorunRowModified();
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
