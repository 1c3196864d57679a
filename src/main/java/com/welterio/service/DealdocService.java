/*
 * Serves deal-document data under /dealdoc, with six GET endpoints for rows, form, record, update,
 * filter and summary, plus two POST endpoints. Each request creates its own DealdocDao from the
 * injected UriInfo and HttpHeaders, makes a single DAO call, and returns its XML Rows or Items.
 * Failures become a TemplateUtility failure message of the same return type. The POST endpoints
 * store the trimmed body on the DAO, post it, and then read back the modified rows from that same
 * DAO.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.DealdocDao;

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

@Path("/dealdoc")
public class DealdocService {

	/**
	 * The logger is used only by the generic-Exception branches. Authentication failures and POST
	 * errors are printed as stack traces instead.
	 */
	static Log logger = LogFactory.getLog(DealdocService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getDealdocRows() {
    	// Every path through the try and catches assigns this variable, so null is never returned
    	// unless the DAO or TemplateUtility returns null.
    	Rows rows = null;
        try {
			rows = new DealdocDao(uriInfo,header).getDealdocRows();
		} catch (AuthenticationException ae) {
			// The authentication branch skips logging but still answers with a failure Rows
			// carrying the exception message.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// The exception text is concatenated with no space. For example, "bad id" logs as
			// "Error calling getDealdocRows()bad id".
			logger.info("Error calling getDealdocRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getDealdocForm(){
		// Form requests return Items, so both failure branches use getFailedItemMessage instead of
		// getFailedMessage.
		Items items = null;
		try {
			items = new DealdocDao(uriInfo,header).getDealdocForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getDealdocRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getDealdocRecord() {
    	Rows rows = null;
        try {
			// This makes the same DAO call as /rows; the DAO reads {id} from uriInfo.
			rows = new DealdocDao(uriInfo,header).getDealdocRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getDealdocRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getDealdocUpdate() {
    	Rows rows = null;
        try {
			// The update is triggered by a GET request. Whatever {id} the path holds reaches the
			// DAO only through uriInfo.
			rows = new DealdocDao(uriInfo,header).getDealdocRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getDealdocUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getDealdocRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // The filter has no declared parameters, so the DAO must take its criteria from the
			  // request context it was given.
			  rows = new DealdocDao(uriInfo,header).getDealdocByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getDealdocRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getDealdocSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  // The {id} path segment is not bound here. The summary call reads its request data
			  // through the DAO built from uriInfo.
			  rows = new DealdocDao(uriInfo,header).getDealdocSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getDealdocRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postDealdoc(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		// Only AuthenticationException and DaoException are converted into a failure Rows. Any
		// other exception escapes to the JAX-RS runtime.
		Rows rows = null;
    	try {
    		DealdocDao dao = new DealdocDao(info, headers);
			// A missing "body" field cannot be handled here, because trim() runs on the value
			// directly. Leading and trailing whitespace is dropped, so "\n<rows/> " becomes
			// "<rows/>".
			dao.setPostXml(body.trim());
			// The three calls share one DAO instance, in this order. The posted text is stored,
			// then posted, and then the response rows are read from the same object.
			dao.postDealdocContainer();
			rows = dao.getDealdocRowModified();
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
    public Rows postFormDataDealdoc(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		DealdocDao dao = new DealdocDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postDealdocContainer();
			rows = dao.getDealdocRowModified();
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
